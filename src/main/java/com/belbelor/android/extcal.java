/*
 * Mirrors one external calendar into memory and reconciles it against app data. In mode 'C', init
 * first creates the accounts and calendar when no id is set. It then loads every event of fCalID
 * into fXC, attaches reminder minutes, and runs updateAll and/or finalize depending on mode.
 * Subclasses supply CalID and updateAll. Entries start with fnd false, and finalize permanently
 * deletes those still false. delete removes one or all entries, either at once through a
 * sync-adapter URI or by clearing fnd for a later finalize.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.DB_Callback;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.setup;

import java.util.LinkedList;
import java.util.ListIterator;

public abstract class extcal extends util_debug {
	private String TAG_C = "extcal";
	protected String TAG_S(String s) { return TAG_C + "." + s; }

	/**
	 * Column order fixes the cursor indexes read in init: 0 id, 1 title, 5 dtstart, 7 sync id, 8
	 * original instance time, 9 original all-day.
	 */
	private final String[] PROJ_EXTCAL = { "_id", "title", "eventLocation", "description", "rrule", "dtstart", "duration", "_sync_id", "originalInstanceTime", "originalAllDay" };

	public boolean with_extcal = false;

	protected account fAcc;
	protected int fCalID = 0;

	protected LinkedList<extcal_entry> fXC;

	protected boolean fgmail = false, ftoCal = false;
	protected int fColor = 0;

	protected String fCalName = "";
	protected String fTitle = "";

	protected Uri evURI  = util.EVENTS_URI();
	protected Uri rmdURI = util.RMD_URI();

	public extcal(datastore ds) { super("direct", new DB_Callback(), ds); assign(); }

	public extcal(String sDB, DB_Callback cb, datastore ds) { super(sDB, cb, ds); assign(); }

	private void assign() {
		// Fallback/Std-Account: setup.auth w/o "com.", setup.pkgName
		fAcc = new account(setup.auth.replace("com.", ""), setup.pkgName);
	}

	protected abstract int  CalID();

	protected void init(char mode, boolean fWithDebug) {
		final String tag = TAG_S("init"), tag2 = tag + " " + mode;
		// The local flag widens debug output for this call only; the object's fDBG stays as it is.
		boolean fDBG = this.fDBG || fWithDebug;

		if (fDBG) DebugDB(tag, Ass(fCalName, fCalID) + " / " + mode_(mode), fWithDebug);

		// Only mode 'C' may create accounts. When fCalID is still 0 it creates a contact account
		// and a calendar account of the converted type, then asks the subclass for the new id
		// through CalID().
		if (mode == 'C') {
			final datastore ds = datastore.ds_EVENTS; ds.ai.Update(ds);

			if (fCalID == 0) {
				String type_con = account.Ty_2(fAcc.type);
				account con_acc = new account(fAcc.name, type_con);
				account cal_acc = new account(fAcc.name, type_con, fCalName); cal_acc.col = fColor;
				if (fDBG) { DebugDB(tag, Apo("aCon", con_acc.disp_ext()), fWithDebug); DebugDB(tag, Apo("aCal", cal_acc.disp_ext()), fWithDebug); }

				// create std.conAcc
				datastore.ds_CON.ai.CreateAccount(ds, con_acc, true, true, true);

				// create cal conAcc
				ds.ai.CreateAccount(ds, cal_acc, true, true, true);

				fCalID = CalID();
			}
		}

		// Loading needs both ftoCal and a positive calendar id; for example, ftoCal true with
		// fCalID still 0 returns here and leaves fXC as it was.
		with_extcal = ftoCal && fCalID > 0; if (fDBG) DebugDB(tag, Bo("with_extcal", with_extcal) + " " + Bo("fWithTC", ftoCal) + " " + Ass("fCalID", fCalID), fWithDebug);

		if (!with_extcal) return;

		Time_BEGIN_blk(tag, fCalName);
		String sel = util.QD0_CAL(fCalID);
		if (fDBG) DebugDB(tag, Apo("sel", sel), fWithDebug);

		fXC = new LinkedList<extcal_entry>();
		final cur_util cu = new cur_util(evURI, PROJ_EXTCAL, sel); if (fDBG) DebugDB(tag, Ass("cu.cnt", cu.cnt), fWithDebug);
		while (cu.CStep()) {
			// uid is derived from the sync id by CutOrigTime; the debug line shows syncid
			// separately only when the two differ.
			String sTitle = cu.Dat(1), syncid = cu.Dat(7), uid = util.CutOrigTime(syncid);
			long lStart = cu.DatL(5), lOrigTime = cu.DatL(8);
			boolean fOrigAllDay = is_1(cu.Dat(9));
			// An all-day original instance is marked by setting the zone to "DATE".
			tzTime org_tim = new tzTime(lOrigTime); if (fOrigAllDay) org_tim.tz = "DATE";
			if (this.fDBG) {
				String all = ""; if (!eq(syncid, uid)) all += Ass("syncid", syncid) + " / ";
				DebugDB(tag, Apo(sTitle) + " / " + util_time.Time8601(lStart, false) + " " + all + Apo("uid", uid) + " " + lOrigTime + " " + org_tim.disp());
			}

			// Each entry starts with status 2 and fnd false; the duration is kept both as text and
			// as milliseconds.
			fXC.add(new extcal_entry(cu.Dat(0), sTitle, cu.Dat(2), cu.Dat(3), 2, cu.Dat(4), lStart, cu.Dat(6), DurationMilli(fCB_ref, cu.Dat(6)), uid, lOrigTime, fOrigAllDay));
		}

		// attach reminders to their events
		final cur_util cru = new cur_util(rmdURI, RMD_FIELDS, null);
		while (cru.CStep()) {
			String cal_id = cru.Dat(3); int mins = cru.DatI(0);
			for (extcal_entry e : fXC) if (eq(e.cal_id, cal_id)) { e.alarm = true; e.alarm_mins = mins; break; }
		}

		if (fDBG) {
			int i = 0;
			for (extcal_entry e : fXC) { DebugExotic(tag, e.disp(i, false), fWithDebug); DebugExotic(tag, e.disp_t(i, false), fWithDebug); i++; }
		}
		Time_END_blk(tag);

		Time_BEGIN_blk(tag2);
		// 'U' reconciles and then deletes unmatched entries, 'C' only reconciles, and 'D' only
		// deletes; with no updateAll run, 'D' removes every loaded event, since none is marked
		// fnd.
		switch (mode) {
			case 'U': updateAll(); finalize('U');
			break;

			case 'C': updateAll();
			break;

  			case 'D': finalize('D');
			break;
		}

		Time_END_blk(tag2);
	}

	/**
	 * Deletes one event by id through a sync-adapter URI for fAcc; returns the deleted row count,
	 * or 0 when an exception is caught and logged.
	 */
	private int delete_permanently(String id) {
		int nDel = 0; Uri uri = null;
		try {
			uri = Uri.withAppendedPath(evURI, id);
			uri = util.SyncAdapterUri(uri, fAcc, true);
			nDel = util_base.appResolver.delete(uri, null, null); if (fDBG) DebugDB("delete_permanently", uri + " / " + Ass("nDel", nDel));
		} catch (Exception e) { DebugDB("delete_permanently", util.url_(uri) + " / " + e.getMessage()); DebugStack("delete_permanently", e); }

		return nDel;
	}

	public void delete(String dbOId, boolean perm) {
		final String id = aID_(dbOId) + " ";
		if (fDBG) DebugDB("delete", id + Bo("withExtCal", with_extcal));

		if (!with_extcal) return;
		// A null dbOId means every entry. With perm and a non-empty list, the calendar is first
		// bulk-deleted, and fXC is cleared only if at least size rows went away; for example, 5
		// entries with nDel 4 keeps the list for the per-entry loop below.
		final boolean all = dbOId == null;
		final String sID = all ? "" : id;

		int size = fXC.size();
		if (all && perm && size > 0) { // bulk-delete all events of the calendar
			int nDel = setup.std.DeleteEvents(fAcc, fCalID);
			if (fDBG || enabled.aDBG) DebugDB("delete", Bo("perm", perm) + " " + Ass("size", size) + " " + Ass("nDel", nDel), enabled.aDBG);
			if (nDel >= size) fXC = new LinkedList<extcal_entry>();
		}

		ListIterator<extcal_entry> iter = fXC.listIterator();
		while (iter.hasNext()) {
			extcal_entry e = iter.next(); if (!all && !eq(e.dbO_id, dbOId)) continue;

			// perm deletes the event now and drops it from the list; otherwise clearing fnd leaves
			// the deletion to finalize.
			if (perm) { delete_permanently(e.cal_id); iter.remove(); } else e.fnd = false;
			if (fDBG || enabled.aDBG) DebugDB("delete", sID + Bo("perm", perm) + " " + Apo("fn", e.title), enabled.aDBG);
			// For a single id, only the first matching entry is handled.
			if (!all) break;
		}
	}

	protected abstract void updateAll();

	/**
	 * Permanently deletes every entry whose fnd is false, summing deleted rows in iiDel; entries
	 * stay in fXC afterwards.
	 */
	public void finalize(char mode) {
		if (fDBG) DebugDB("finalize", Bo("with_extcal", with_extcal) + " " + mode);

		if (!with_extcal) return;
		if (fDBG) DebugBlock("finalize", fCalName);

		int i = 0, iiDel = 0;
		int nDel = 0;
		for (extcal_entry e : fXC) {
			if (fDBG) { DebugExotic("finalize", e.disp(i, true)); DebugExotic("finalize", e.disp_t(i, true) + (e.fnd ? "" : " => delete")); }
			// i is advanced before the skip, so the debug total counts every entry, found or not.
			i++; if (e.fnd) continue;

			nDel = delete_permanently(e.cal_id); iiDel += nDel;
			if (fDBG) DebugDB("finalize", ic_(i) + Ass("id", e.cal_id) + " / " + Ass("nDel", nDel) + " / " + Apo("tit", e.title) + " " + Ass("status", e.status));
		}

		if (fDBG) { DebugDB("finalize", Ass("iTot", i) + " / " + Ass("iDel", iiDel)); DebugEndBlock("finalize"); }
	}
}
