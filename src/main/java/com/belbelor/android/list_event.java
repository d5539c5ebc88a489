/*
 * Builds a time-ordered list of calendar event occurrences for a time window, and writes and
 * deletes event rows through eng_entry. EventRange holds sema_ev while it stores the window and
 * options, reads every event row and drops those that fail the visibility test. It then rounds
 * all-day times to day boundaries and expands recurring rows occurrence by occurrence, skipping
 * occurrences replaced by exceptions. In reminder mode an event with several reminders is cloned
 * once per reminder, and the list is trimmed to the window and toward nMax reminders before the
 * final sort. Sorting uses a static mode on elem_event guarded by sema_sort, and the write methods
 * can take sema_ev so they do not interleave with a list build.
 */
package com.belbelor.android;

import com.belbelor.Entry;
import com.belbelor.STR;
import com.belbelor.custom;
import com.belbelor.dat_inUse;
import com.belbelor.engine_glue;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class list_event extends list_util<elem_event> {
	/**
	 * Both semaphores are static, so the locks are shared by every list_event instance.
	 */
	private static Semaphore sema_ev   = Init();
	private static Semaphore sema_sort = Init();
	
	private engine_glue engine;
	private eng_entry eve;
	private boolean dbg;
	
	// special setup by assign() below
	private long    lBEG = 0;
	/**
	 * The window is half-open, lEND excluded, in the same millisecond scale as mBEG and mEND.
	 */
	private long    lEND = 0;
	private boolean rmd_req = false;
	private int     nMax    = 0;
	private char    dMode   = ' ';
	private list_rmd rL     = null;
	
	private String TAG_S (String n1) { return TAG_Cl (this, n1); }
	public list_event () { assign (null, null); }
	public list_event (engine_glue eng) { assign (null, eng); }
	/**
	 * The copy shares L2's eve and engine objects rather than creating new ones.
	 */
	public list_event (list_event L2) { assign (L2); }
	public void assign (long lBEG, long lEND, boolean rmd_req, int nMax, char dMode, boolean dbg) {
		this.lBEG = lBEG; this.lEND = lEND; this.rmd_req = rmd_req;
		this.nMax = nMax; this.dMode = dMode; this.dbg = dbg; assign (null, false);
	}
	private void assign (list_event L2) {
		assign (L2.eve, L2.engine);
		assign (L2.lBEG, L2.lEND, L2.rmd_req, L2.nMax, L2.dMode, L2.dbg);
	}
	
	private eng_entry get_eng_entry (engine_glue engine) {
		return hidden.eventTest ?
			new event_entry_dat_test (engine) :
			new event_entry_dat      (engine);
	}
	/**
	 * Falls back to uiapp.du, and if that is null too, to a new engine with debug output off; eve
	 * is created from whichever engine was chosen.
	 */
	private void assign (eng_entry eve, engine_glue engine) {
		if (null == engine) engine = uiapp.du;
		if (null == engine) { engine = new engine_glue(""); engine.fDBG = false; engine.fCB.dbgFlags = 0; }
		if (null == eve) eve = get_eng_entry (engine);
		this.eve = eve;
		eve.fill (2);
		eve.fill (3);
		eve.fill (4);
		this.engine = engine;
	}
	/**
	 * sort_mode is a static field read during comparison, so sema_sort keeps concurrent sorts from
	 * changing it mid-sort; it is reset to 0 afterwards.
	 */
	private void sort (int mode) {
		P (sema_sort);
		elem_event.sort_mode = mode;
		Collections.sort (li); elem_event.sort_mode = 0;
		start(); V (sema_sort);
	}
	
	public  list_STR list_evt () { return new list_STR (eng_entry.fU_evt); }
	/**
	 * Collects non-recurring rows with the same calendar id and uid, then keeps only those whose
	 * original time mORG lies inside the window.
	 */
	private void CreateExceptions (int cID, String uid) {
		if (empty (uid)) return;
		
		// non-recurring events of the same calendar and uid are the exceptions of the recurring event
		list_STR L_ev = list_evt();
		for (Iterator <STR> it = L_ev.li.iterator(); it.hasNext(); ) { STR r = it.next();
			if (cID != elem_event.get_cID (r)) continue;
			if (!eq (uid, elem_event.get_uid (r))) continue;
			if (!empty (elem_event.get_rrule (r))) continue;
			insert (new elem_event (r));
		}
		// remove_future only strips from the head of the list, so this sort must first bring the
		// entries to drop to the front; the same holds for sort 3 with remove_past.
		sort (4);
		remove_future (true);
		
		sort (3);
		remove_past (true);
		
		int i = 0; if (dbg) { for (elem_event ev : li) {
			i++; Log_t (Ass ("i", i)+" EXC",
				Ass ("stat", ev.status) + " " + ev.ORG_Replace() + " / " + Apo (ev.sum));
		}}
	}
	/**
	 * Removes the matching exception, so each exception masks at most one occurrence; the match is
	 * exact equality of the occurrence begin and the exception's mORG.
	 */
	private boolean IsException (elem_event ev) {
		start();
		while (hasNext()) {
			elem_event ev2 = next();
			if (ev.mBEG !=  ev2.mORG) continue;
			if (dbg) Log_t ("IsException",
				"MASK " + util_time.Time8601 (ev.mBEG, "") + " / " + Apo (ev.sum) + " <=> " + Apo (ev2.sum));
			remove(); return true;
		}
		return false;
	}
	/**
	 * In reminder mode, an element is kept only if at least one reminder in rL fires inside the
	 * window; otherwise every element is kept.
	 */
	private void insert_rL (elem_event ev) { if (!rmd_req || list_rmd.n_in_range (rL, ev.mBEG, lBEG, lEND) > 0) insert (ev); }
	private void insert_single_inRange (elem_event ev) {
		// Without reminders, the event is dropped only when both its begin is outside [lBEG, lEND)
		// and its end is outside (lBEG, lEND]; for example, with window 100..200, an event from 50
		// to 150 is kept because it ends inside.
		boolean insert = null == rL ? !((ev.mBEG < lBEG || ev.mBEG >= lEND) && (ev.mEND <= lBEG || ev.mEND > lEND)) : 
			          rL.n_in_range (     ev.mBEG, lBEG, lEND) > 0;
		if (insert) insert_single (ev);
	}
	private void insert_single (elem_event ev) {
		ev.attL = list_att.get_atts (ev.iID);
		// In reminder mode rL was already loaded by insert_elems, so it is reused here rather than
		// reloaded.
		if (!rmd_req) rL    = list_rmd.get_rmds (ev.iID);
		int nReminders = list_rmd.size (rL);
		// Each clone carries exactly one reminder, so every reminder sorts and is trimmed on its
		// own.
		if (  rmd_req && nReminders  > 1) {
			rL.start();
			while (rL.hasNext()) { elem_rmd rmd_single = rL.next();
				elem_event ev_rmd = new elem_event (ev); ev_rmd.rmdL = new list_rmd(); ev_rmd.rmdL.insert (rmd_single);
				ev_rmd.attL = ev.attL;
				insert_rL (ev_rmd);
			}
		} else { ev.rmdL = rL; insert_rL (ev); }
	}
	
	private void insert_rrule (elem_event ev) {
		String dI = "insert_rrule " + dMode; engine.Time_BEGIN (dI);
		String tzName = ev.allDay ? "DATE" : ev.eventTZ;
		tzTime tzt = new tzTime (ev.mBEG, tzName); syTime dTIM = tzt.GetTime (true);
		long   dur = ev.mEND - ev.mBEG;
		// The window end is widened by the longest reminder lead plus one minute; a 30-minute
		// maximum gives 31 × 60000 = 1,860,000 ms.
		long extras = 0; if (null != rL) extras = rL.rMax()+1; extras *= 60*1000;
		tzTime high = new tzTime (lBEG           , "system");
		tzTime  low = new tzTime (lEND + extras, "system");
		rrule_entry rr = new rrule_entry (tzt, ev.rrule);
		
		// When the rule has no weekday or month-day masks, mode 8 fills the weekday and mode 9
		// fills the month day from the first start.
		int mode = util_rrule.RR_mode (ev.rrule, dTIM, false);
		switch (mode) {
			default: break;
			case 8:  if (rr.empty_masks()) rr.wd = dTIM.weekDay(); break;
			case 9:  if (rr.empty_masks()) rr.md = dTIM.time().monthDay;  break;
		}
		if (dbg) Log_t (dI, Ass ("mode", mode) + " " + Apo ("rrule", ev.rrule));
		
		// The exception list is built on a copy, so it gets the same window without touching this
		// list.
		list_event exL = new list_event (this); exL.CreateExceptions (ev.cID, ev.uID);
		
		int nReminders = 0;
		// RR_next advances dTIM in place; the first call passes false so the start itself is
		// accepted. The loop ends when RR is empty, after an element with rrw_mode set, or once
		// the counted reminders reach nMax.
		for (int i = 0; ; i++) { // accept first occurence
			String dII = "RR_next " + Bo (i > 0); engine.Time_BEGIN (dII); String RR = util_rrule.RR_next (mode, dTIM, tzName, dur, high, low, rr, i > 0); engine.Time_END (dII); if (empty (RR)) break;
			long ms = dTIM.toMillis();
			elem_event ev2 = new elem_event (ev, ms, ms + dur);
			// rrw_mode is only considered when there is at least one reminder, the interval is at
			// most 1 and there are no exceptions. For a null rL, n_in_range gives 0 while size
			// gives -1, so all_in_range is false.
			if (     rmd_req && rr.interval <= 1 && exL.empty()) do {
				boolean all_in_range = list_rmd.n_in_range (rL, ev2.mBEG, lBEG, lEND) == list_rmd.size (rL);
				boolean until_later  = rr.tUNT.newerThan (low);
				if (!all_in_range || !until_later) break;
				if (dbg) Log_t (dI, "rrw possible: " + Ass ("mode", mode) + " " + Apo (ev.sum));
				ev2.rrw_mode = rr.SpecialMode (mode, dTIM);
			} while (false);
			
			if (exL.IsException (ev2)) continue;
			insert_single (ev2); if (ev2.rrw_mode > 0) break; if (!rmd_req) continue; if (rL == null) continue;
			int ev_nReminders = ev2.n_rmd();
			nReminders += ev_nReminders;
			if (nReminders >= nMax) break;
		}
		engine.Time_END (dI);
	}
	private int  n_rmd () { int n = 0; for (elem_event ev : li) n += ev.n_rmd(); return n; }
	private long cmpTIM (elem_event ev, boolean use_ORG) { return use_ORG ? ev.mORG : ev.rTIM
			(); }
	/**
	 * Both removals stop at the first element that is in range, so they depend on the sort order
	 * that precedes them.
	 */
	private void remove_past   (boolean use_ORG) {
		start(); while (hasNext() && (cmpTIM (next(), use_ORG)) <= lBEG) remove();
	}
	private void remove_future (boolean use_ORG) {
		start(); while (hasNext() && (cmpTIM (next(), use_ORG)) >= lEND) remove();
	}
	/**
	 * Drops up to n elements from the head; each element counts as one, whatever its reminder
	 * count.
	 */
	private void remove_nElems  (int n) { start(); for (int i = 0; i < n; i++) { if (!hasNext()) break; next(); remove(); }}
	private void ev_sort () {
		String dI = "ev_sort " + dMode; engine.Time_BEGIN (dI); if (rmd_req) {
			sort (1);
			remove_past (false);
			sort (2);
			remove_future (false);
			// For example, 55 reminders with nMax 50 removes the first 5 elements in sort-2 order.
			int n = n_rmd(); if (n > nMax) { remove_nElems (n - nMax); }
			sort (1);
		} else sort (0);
		engine.Time_END (dI);
	}
	/**
	 * Rounds to the nearest multiple of a day. For example, 90,000,000 (25 h) becomes 133,200,000
	 * after adding half a day, then 1 × 86,400,000. Negative values round symmetrically because
	 * integer division truncates toward zero.
	 */
	private long Adjust (long t) {
		long ONE_DAY = 24*60*60*1000; if (0 == t %      ONE_DAY    ) return t; // already on a day boundary
		long dT   = t > 0 ? t + ONE_DAY / 2 : t - ONE_DAY / 2;
		long TRN  =         dT / ONE_DAY * ONE_DAY;                   // nearest day boundary
		return TRN;
	}
	
	/**
	 * Fixed one-hour events; rL is cleared so insert_single_inRange uses the time-overlap test.
	 */
	private void insert_elem (int cID, long mBEG, String sum, String loc, String dsc) {
		elem_event ev = new elem_event();
		ev.cID = cID; ev.mBEG = mBEG; ev.mEND = mBEG + 60*60*1000; ev.sum = sum; ev.loc = loc; ev.dsc = dsc;
		rL = null; insert_single_inRange (ev);
	}
	/**
	 * The three sample events are placed at the next full hour, seven days after the current hour,
	 * and at 11:00 UTC of the current day (midnight plus half a day minus one hour).
	 */
	private void insert_for_shot (dat_inUse inUse) {
		int cID = dat_inUse.first_active_cID (inUse);
		long now = Now(), now_h = now / (60*60*1000), DAY = 24*60*60*1000,
		t = (1+now_h) * (60*60*1000); insert_elem (cID, t, "Software Release", "Head Office", PVersionStr (setup.prgVersion, true) );
		t =     now_h  * (60*60*1000); t = t + 7*DAY; insert_elem (cID, t, "Holiday trip", "Lucerne", "Concert in KKL");
		t =     now    /      DAY * DAY; t = t +   DAY/2 - 60*60*1000;
		                                insert_elem (cID, t, "Lunch with Peter", "Japanese restaurant", "");
	}
	private void 
	insert_elems (dat_inUse inUse) {
		for (Iterator<STR> it = list_evt().li.iterator(); it.hasNext(); ) { STR r = it.next();
			elem_event ev = new elem_event (r);
			if (!ev.visible (inUse, rmd_req)) continue;
			// In reminder mode, events without reminders are skipped before any expansion.
			rL = null; if (  rmd_req) { rL = list_rmd.get_rmds (ev.iID); if (!(list_rmd.size (rL) > 0)) continue; }

			if (ev.allDay) {
				ev.mBAS = Adjust (ev.mBAS); // -> nearest day boundary
				ev.mBEG = Adjust (ev.mBEG); // -> nearest day boundary
				ev.mEND = Adjust (ev.mEND); // -> nearest day boundary
			}
			if (empty (ev.rrule))
			     insert_single_inRange (ev);
			else insert_rrule          (ev);
		}
	}
	
	// ==== Public Methods ====
	public void GetReminders (dat_inUse inUse, boolean dbg) { GetReminders (365L*24*60*60*1000, inUse, 50, 'R',
		dbg); } public void GetReminders (long dT, dat_inUse inUse, int nMax, char sync_mode, boolean dbg) {
		// The short overload passes a 365-day window, 31,536,000,000 ms, which is beyond the int
		// range, hence the 365L literal; it also caps the list at 50 reminders.
		long now = Now(); EventRange (now, now + dT, inUse, true, nMax, sync_mode, dbg); } 
	public void EventRange (long lBEG, long lEND, dat_inUse inUse, boolean dbg) { EventRange (lBEG, lEND, inUse, false, 0, 'E',
		dbg); } public void EventRange (long lBEG, long lEND, dat_inUse inUse, boolean rmd_req, int nMax, char dMode,
		boolean dbg) {
		String dI = "EventRange " + dMode; engine.Time_BEGIN (dI); if (dbg)
			Log_t_BEGIN (dI, Ass ("lBEG", lBEG) +" / "+ Ass ("lEND", lEND));
		// Exceptions are caught and logged inside the lock, so V on sema_ev still runs.
		P (sema_ev); try { assign (lBEG, lEND, rmd_req, nMax, dMode, dbg); if (screenshot.active()) insert_for_shot (inUse); else
			insert_elems (inUse); ev_sort();
		} catch (Exception ex) { engine.DebugStack (dI, ex); } V (sema_ev);
		if (dbg) Log_t_END (dI);
		     engine. Time_END (dI);
	}
	
	/**
	 * Counts raw event rows that match the selector, without expanding recurrences and without
	 * taking sema_ev.
	 */
	public  int NCount (String selC) {
		engine.Time_BEGIN ("NCount");
		int n = 0; Entry[] sel = Selector (selC);
		for (Iterator <STR> it = list_evt().li.iterator(); it.hasNext(); ) { STR r = it.next();
			if (!Selected (elem_event.keys, r.arr, sel, false)) continue; n++;
		}
		engine.Time_END ("NCount");
		return n;
	}
	public void disp (String pre) {
		String  dI  = TAG_S ("disp"); engine.Time_BEGIN (dI);
		int i = 0; for (elem_event ev : li) { i++; Log_t (pre, ic_(i) + ev.disp()); }
		engine.Time_END (dI);
	}
	
	public  short Insert (elem_event ev                  ) { return InsertW (ev, null); }
	public  short InsertW (elem_event ev, String wpID) { return UpdateSW (ev, wpID, true , true ); }
	public  short Update (elem_event ev                  ) { return UpdateW (ev, null); }
	public  short UpdateW (elem_event ev, String wpID) { return UpdateSW (ev, wpID, true , false); }
	public  short UpdateS (elem_event ev, boolean lock_onUI, boolean lock_onDB) { return UpdateSW (ev, null, lock_onUI, lock_onDB); }
	public  short UpdateSW
	( elem_event ev, String wpID, boolean lock_onUI, boolean lock_onDB )
	{
		// lID starts as null when the row is also locked in the data store, otherwise as the
		// event's current id; ToDat is given it, and on success ev.iID is taken from it.
		STR lID = Str (lock_onDB ? null : ev.iID);
		if (lock_onUI) P (sema_ev);
		
		short rc = 0;
		try {
			// A recurring event needs a uid so that its exceptions can be matched later.
			if (!empty (ev.rrule) && empty (ev.uID)) ev.uID = CreateNewUID ("_cal");
			if (ev.allDay) ev.eventTZ = "GMT";
			eve.wpID = wpID;
			String uri = "" + util.EVENTS_URI ();
			// Reminders and attachments are written only when the main row returns 0; any
			// exception maps to 404.
			rc = eve.ToDat (uri, lID, elem_event.keys, ev.assign().arr, lock_onDB);
			if (rc == 0) {
				ev.iID = lID.v;
				list_rmd.update (ev.rmdL, eve, ev.iID);
				list_att.update (ev.attL, eve, ev.iID);
			}
		} catch (Exception ex) { engine.DebugStack ("UpdateSW", ex); rc = 404; }
		
		// unlock in any case
		
		eve.EndU (lID.v, false);
		if (lock_onUI) V (sema_ev);
		return rc;
	}
	
	/**
	 * Deletes by uid with two selectors, one on the custom column and one on _sync_id; either
	 * succeeding gives 0, and a null event or empty uid gives 404 without touching the data.
	 */
	public  short Delete_uid (elem_event ev) {
		boolean fUID = ev != null && !empty (ev.uID);
		if (!fUID) return 404;
		
		String selC1 = sel_AND (Apo ("calendar_id", ev.cID), Apo (custom.DAT_oev (), ev.uID));
		String selC2 = sel_AND (Apo ("calendar_id", ev.cID), Apo ("_sync_id", ev.uID));
		short rc1 = Delete (null, selC1);
		short rc2 = Delete (null, selC2);
		return rc1 == 0 || rc2 == 0 ? (short) 0 : (short) 404;
	}
	
	public  short Delete (elem_event ev) { return DeleteSW (ev, null, true , null); }
	public  short Delete (elem_event ev, String selE) { return DeleteSW (ev, null, true , selE); }
	public  short DeleteSW (elem_event ev, String selE, boolean lock_onUI) { return DeleteSW (ev, null, lock_onUI, selE); }
	public  short DeleteSW
	( elem_event ev, String wpID, boolean lock_onUI, String selE )
	{
		if (lock_onUI) P (sema_ev);
		int nDel = 0;
		try {
			eve.wpID = wpID;
			String uri = "" + util.EVENTS_URI ();
			nDel = eve.Del (uri, null == ev ? null : ev.iID, selE);
		} catch (Exception ex) { engine.DebugStack ("DeleteSW", ex); nDel = 0; }
		if (lock_onUI) V (sema_ev);
		// Returns 0 when at least one row was deleted; zero rows or an exception gives 404.
		return nDel != 0 ? (short) 0 : (short) 404;
	}
}
