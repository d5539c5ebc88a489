/*
 * Holds the reminders of one event and syncs them with stored reminder rows. get_rmds scans all
 * reminder rows and keeps those whose event id matches. n_in_range and rMax measure when reminders
 * fire relative to a start time. update aligns the wanted list with the stored rows, deletes
 * leftovers, then writes the rest, inserting rows without an id.
 */
package com.belbelor.android;

import com.belbelor.STR;
import com.belbelor.list_STR;

import java.util.Iterator;

public class list_rmd extends list_x {
	@Override public elem_rmd next() { return (elem_rmd) super.next(); }
	@Override protected boolean TestSet (list_x cL, list_x xL) { return false; }
	
	/**
	 * The cursor is reset so callers can iterate at once; no matches gives an empty list, not
	 * null.
	 */
	public static          list_rmd get_rmds  (String sID) { // reminders belonging to the given event
		list_rmd L_rmd = new list_rmd(); list_STR L_rmd_org = new list_STR (eng_entry.fU_rmd);
		for (Iterator<STR> it = L_rmd_org.li.iterator(); it.hasNext(); ) { STR r = it.next();
			if (!eq (elem_rmd.get_eventID (r), sID)) continue;
			L_rmd.insert (new elem_rmd (r));
		}
		L_rmd.start(); return L_rmd;
	}
	public          void insert (String iID, String eventID, int minutes, int method) { insert (new elem_rmd (iID, eventID, minutes, method)); }
	public static   int n_in_range (list_rmd L, long st, long lBEG, long lEND) { return null == L ? 0 : L.n_in_range (st, lBEG, lEND); }
	/**
	 * Counts reminders whose fire time for start st lies in [lBEG, lEND).
	 */
	public           int n_in_range (long st, long lBEG, long lEND) {
		int n = 0; for (elem_x ex : li) { elem_rmd rmd = (elem_rmd) ex;
			long ms = rmd.rTIM (st);
			if ((ms < lBEG || ms >= lEND)) continue; // skip reminders outside of the range
			       n++; }
		return n;
	}
	/**
	 * Returns 0 for an empty list.
	 */
	public            long rMax () { long R = 0; for (elem_x ex : li) R = Max (R, ((elem_rmd) ex).minutes); return R; }
	
	public static void update (list_rmd rL, eng_entry eve, String iID) {
		String uri = "" + util.RMD_URI ();
		list_rmd rL_org = get_rmds (iID);
		// After align, rL_org holds only stored rows with no counterpart; when rL is null, align
		// returns early and every stored row is deleted.
		new list_rmd().align (rL, rL_org, false);
		
		// delete from query result those that were not filtered out
		
		for (elem_x ex : rL_org.li) {
				if (!empty (ex.iID))   eve.Del (uri, ex.iID, null); }
		if (null == rL) return;
		
		// newly updated and inserted records below ..
		
		STR lID = Str();
		for (elem_x rmd : rL.li) {
			rmd.eventID = iID; boolean ins = empty (rmd.iID);
			// Rows whose id was recycled by align are updated in place rather than inserted.
			lID.v = rmd.iID; eve.ToDat (uri, lID, elem_rmd.keys, rmd.assignA(), ins);
			if (ins) rmd.iID = lID.v;
		}
	}
}
