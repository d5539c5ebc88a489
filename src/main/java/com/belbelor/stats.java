/*
 * Holds one direction's insert, update and delete counters for a sync, formats them as text, and
 * corrects them for rejected and deleted items through assign.
 */
package com.belbelor;

public class stats extends SDK_util {

	  private boolean with0 = true;
	  public
	  stats(boolean _with0) {
		  init();
		  with0 = _with0;
		  }

	  public void init() {
	    added    = 0;
	    updated  = 0;
	    deleted  = 0;
	    rejected = 0;
	    rejected_ins = 0;
	    rejected_upd = 0;
		bytesSent = 0;
		bytesBLOB = 0;
		total = 0;
	  }

	  public boolean no_changes() {
	    boolean r = ((added == 0) && (updated == 0) && (deleted == 0));
	    return r;
	  }

	  public int total_new() {
	    // For example, total 10, added 3 and deleted 2 give 11.
	    int r = total + added - deleted;
	    return r;
	  }

	  public String disp() {
	    String r = Ass("ins", added)
	      + " " + Ass("upd", updated)
	      + " " + Ass("del", deleted);
	    return r;
	  }

	  private String tags(String token, int what) {
	    String r     = "";
	    // With with0 false, a zero count gives an empty string, so it drops out of the combined
	    // text.
	    if (with0 || (what > 0))
	      r = token + " " + what;
	    return r;
	  }

	  public String StatsString() {
	    String r = "-";
	    if (!no_changes()) {
	      String x = tags(setup.txt_ins, added);
	      String y = tags(setup.txt_upd, updated);
	      String z = tags(setup.txt_del, deleted);
	      r = CombineCo(x, y, z);
	      }
	    return r;
	  }

	  /**
	   * Rejections reported per kind reduce added and updated separately. A single rejected total
	   * reduces added first, and the rest comes off updated: added 5, updated 3 and rejected 7
	   * give added 0 and updated 1. Counts never drop below zero.
	   */
	  public void assign(datastore dS, boolean SentOrReceived) {
		stats dS_stats;
		if (SentOrReceived)
			dS_stats = dS.cli;
		else
			dS_stats = dS.srv;
		if (dS_stats.rejected_ins > 0 || dS_stats.rejected_upd > 0) {
			added = Max(added - dS_stats.rejected_ins, 0);
			updated = Max(updated - dS_stats.rejected_upd, 0);
			}
		else {
			if ((dS_stats.rejected > 0) && (dS_stats.rejected <= added))
				added = added - dS_stats.rejected;
			else if (dS_stats.rejected > 0 && (dS_stats.rejected > added)) {
				updated = Max(updated - (dS_stats.rejected - added), 0);
				added = 0;
				}
			}
		deleted  = Max(deleted - dS.delFARD, 0);
	  }

	  // attrs
	  public int added;
	  public int updated;
	  public int deleted;
	  public int rejected;
	  public int rejected_ins;
	  public int rejected_upd;
		public int bytesSent;
		public int bytesBLOB;
		public int total;
	}
