/*
 * Connects the sync engine to a task content provider. StartR builds one cursor per in-use account
 * calendar ID, or one cursor for the configured task calendar, and then loads the HIF state.
 * ReadFields queries one task row by ID, maps its columns into a tasks_entry, hands the fields to
 * the engine and checks the row's hash. UpdateFields goes the other way, turning engine fields
 * into ContentValues for an insert or an update. The helper stores pi_loc, pi_uid, pi_cat and
 * pi_rmd are kept in step with each write and delete, and EndW finishes by linking parents,
 * handling duplicates and saving the HIF state.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.VAR_String;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.profile;
import com.belbelor.tokens;
import com.belbelor.uiapp;

public class pi_ops extends ds_hif {


	//*******************************************************************************************************
	private static final String TAG_C = "pi_ops";

	/**
	 * Builds a qualified log tag, e.g. TAG_S("SameHash") gives "pi_ops.SameHash".
	 */
	private static String TAG_S(String name) {
		return TAG_C + "." + name;
	}


	//*******************************************************************************************************
	private char fLast = 0;
	/**
	 * Calendar ID used when per-account IDs are off. StartR replaces the default "1" with the
	 * "taskCalendarId" setting, and PrepCursors and UpdateFields parse it with atoi.
	 */
	private String tasks_calID = "1";

	/**
	 * Returns column 0 of the current row as text. With fDBG set it also logs column 3 and every
	 * column named in PI_TASKS_PROJ.
	 */
	@Override
	protected String CurID() { //override
		int id_           = DatI(0);

		if (fDBG) {
			String title  = Dat(3);
			DebugBlock("CurID", iID_(id_) + " " + Apo(title));

			for (int i = 0, len = Len(util_divers.PI_TASKS_PROJ); i < len; ++i) {
				DebugExotic(i_(i) + " " + util_divers.PI_TASKS_PROJ[i], Apo(Dat(i)));
			}
			DebugEndBlock("CurID");
		}

		return "" + (id_);
	}


	//*******************************************************************************************************
	public pi_ops(VAR_module ops_) {
		super(ops_);
	}

	//******************************************************************************************
	public pi_ops() {
		// Registers this adapter under the name "pi" with datastore.ds_TSK.
		super("pi", datastore.ds_TSK);
	}


	//*******************************************************************************************************
	private Cursor vr_query(int pID, String sID) { //reg ID
		// pID picks the task URI variant, and sID goes in unchanged as the selection, so a null
		// sID queries every row. A null cursor from the provider makes assign_Cursor try the next
		// variant.
		Uri         uri_  = util.PI_TASKS_URI(pID);
		String     whereC = sID;
		Cursor      cur_  = util_base.appResolver.query(uri_, util_divers.PI_TASKS_PROJ, whereC, null, null);
		return      cur_;
	}


	//----------------------------------------------------------------------
	private void assign_Cursor(int dsiID, int cID, String sID, boolean inUse) {
		Cursor cur_ = null;

		// try the task URI variants 2, 1 and 0 in turn until one yields a cursor
		if (inUse && cID > 0) {
			cur_ = vr_query(2, sID);
			if (cur_ == null) {
				cur_ = vr_query(1, sID);
			}
			if (cur_ == null) {
				cur_ = vr_query(0, sID);
			}
		}

		// A slot with no cursor counts as 0 rows but is still stored as null, so fRN_Array stays
		// aligned with the account index. dsTot adds up the counts over all slots.
		int tot = (cur_ != null) ? cur_.getCount() : 0;
		dsTot += tot;
		fRN_Array[dsiID] = cur_;
	}


	//*********************************************************************************************
	private void PrepCursors() {
		ds_reset();
		int len1 = fDSi.d_len();
		int len2 = fDS.accs.cntN();
		// Only indices present in both fDSi and fDS.accs are walked. For example, 3 entries and 2
		// accounts give len 2, and the third cursor slot keeps its null default.
		int len  = Min(len1, len2);

		Log_t("PrepCursors", Ass("len1", len1) + " / " + Ass("len2", len2) + " / " + Ass("len", len));

		//************************************************
		if (!hidden.use_piTsk_calID) {
			// Single-calendar mode fills only slot 0, which StartR sized for. The selection is
			// null, so the query is unfiltered. If tasks_calID parses to 0 or less, no query runs
			// and the total stays 0.
			assign_Cursor(0, atoi(tasks_calID), null, true);
			return;
		}


		//************************************************

		for (int i = 0; i < len; ++i) {
			boolean inUse  = fDSi.inUse(i);
			int     cID    = atoi(fDS.accs.get(0, i));
			// The raw ID is kept even for unused accounts. cID_active holds 0 for them, which
			// makes assign_Cursor skip the query.
			fDSi.cID_orig  [i] = cID;
			int     cID_act = inUse ? cID : 0;
			fDSi.cID_active[i] = cID_act;

			// The selection comes from util.QD0_CAL for the active ID, so each cursor holds only
			// that calendar's rows.
			assign_Cursor(i, cID_act, util.QD0_CAL(cID_act), inUse);
		}
	}


	//*******************************************************************************************************
	@Override
	public short StartR(String gen_, String sID) { //override
		int  err_   = 0;

		ReportTot(-1);
		fDSi.dbN_ext = 16;

		//--------------
		int len;
		// The ID must be read before PrepCursors, which parses it in the single-calendar path.
		tasks_calID = util.get_calID("taskCalendarId");
		DebugDB("StartDataRead", Apo("tasks_calID", tasks_calID));

		if (hidden.use_piTsk_calID) {
			fDSi.update();
			len = fDSi.d_len();
		} else {
			len = 1;
		}

		// All three arrays share one length: d_len() after fDSi.update() with per-account IDs,
		// otherwise 1. PrepCursors fills them by the same index.
		fDSi.cID_orig   = new int [len];
		fDSi.cID_active = new int [len];
		fRN_Array       = new Cursor [len];

		PrepCursors();

		//--------------
		pi_loc.init();
		pi_uid.init();
		pi_tag.init();
		pi_cat.init();
		pi_rmd.init();

		//--------------
		account []fDS_accs = null;
		{
			// Snapshots one account object per entry of fDS.accs for LoadHIF.
			int len_ = fDS.accs.cntN();
			fDS_accs = new account [len_];

			for (int i = 0; i < len_; ++i) {
				fDS_accs[i] = fDSi.acc(i);
			}
		}

		fDBn_ext = 16;
		fDS_ext  = datastore.dsN(fDBn_ext);
		int s_part2 = 12;

		//--------------
		fDS.badAcc = LoadHIF(fDS_accs, null, s_part2);

		// A non-null badAcc from LoadHIF becomes 20054, but the empty-source check below can still
		// overwrite it.
		if (fDS.badAcc != null) err_ = 20054;

		disp_dsTot();

		// An empty source during a normal sync gives 20070 plus the datastore number, e.g. dbN 5
		// gives 20075. This check runs last, so its code replaces 20054.
		if (dsTot == 0 && fDS.normalSync()) err_ = 20000 + 70 + fDS.dbN;

		return                                (short)err_;
	}


	//*******************************************************************************************************
	@Override
	public short EndW(boolean all_ok, VAR_String commRest_) { //override
		// Parent info, change display, duplicate handling and the HIF save run only when the
		// engine reports success.
		if (all_ok) {
		try {
			//***************
			pi_uid.fill_parent_info();


			//***************
			DispHIF_Changes();

			// The display is repeated only when FoundDups reports duplicates, so it also shows
			// what that step changed.
			if (FoundDups()) DispHIF_Changes();

			SaveHIF(false);

		} catch (Exception ex) {
			// A failure is logged and reported to the engine as 510.
			DebugStack("EndDataWrite", ex);
			// The base EndW still runs, with all_ok false, so it sees the failure. Its result is
			// discarded in favour of 510.
			super.EndW(false, commRest_);
			return 510;
		}


		}
		return super.EndW(all_ok, commRest_);
	}


	//*******************************************************************************************************
	private String EngCat() {
		// Joins the engine's CATEGORIES array elements with Combine using ", " as separator. With
		// no elements the result stays "".
		int base_ = GetValueID("CATEGORIES");
		int len   = GetArrSize(base_);

		String rslt = "";

		for (int i = 0; i < len; ++i) {
			String _v = Eng(base_, i);

			if (fDBG) DebugDB("EngCat", Ass("i", i) + " " + Apo("v", _v));

			rslt = Combine(rslt, ", ", _v);
		}

		if (fDBG) DebugDB("EngCat", Apo("cat", rslt) + " " + Ass("len", len));

		return rslt;
	}


	//*******************************************************************************************************
	public boolean SameHash(char cR_, tasks_entry entr_) {
		String method_ = TAG_S("SameHash");

		// The entry's current h1 hash goes to UpdateHIF with its row ID, account, title as key,
		// and the due time plus recurrence rule as params. The result is bEqual as that call
		// leaves it, and h1_org receives the stored hash for the log. cR_ is 'R' on plain reads
		// and fLast during writes.
		long h1_current = entr_.GetHash("h1", null, true, false);

		LONG h1_org       = Long();
		String key_      = entr_.title; //without uid
		BOOL bEqual      = Bool();

		haParams parms   = haParams.haP_rr(entr_.rrule.get());
		                   parms.sBEG = entr_.due;
		boolean err_     = UpdateHIF(cR_, entr_.iID, null, entr_.acc, h1_current, 0, h1_org, key_, parms, false, bEqual, false, false);

		if (fDBG) DebugDB(  method_, sum_(entr_.title) + " / " + mode_(cR_)
				      + " / " + Bo("fnd", err_)
					  + " / " + Ass("hNEW", h1_current, "hOLD", h1_org.l)
					  + " / " + Bo("same", bEqual));

		return                                   bEqual.flag;
	}


	//*******************************************************************************************************
	@Override
	protected int cmp_elems(account acc_, HIF_elem elem, HIF_elem c1) { //override
		Time_BEGIN("cmp_elems");
		if (fDBG) DebugDB("cmp_elems", iID_(elem.iID) + " / " + Apo(c1.iID));

		// The result is 1 for equal and 0 for different. An empty title always counts as
		// different, and equal hashes count as equal without reading rows. Otherwise both rows are
		// read and compared with eq_te, which may set rslt itself.
		INT rslt = Int(0);

		if (empty(elem.title)) rslt.i = 0;
		else
		if (elem.h == c1.h) {
			if (fDBG) DebugDB("cmp_elems", "=h= " + elem.h + " c1." + elem.iID_() + " / c2." + c1.iID_() + " " + Apo(elem.title) + " " + Apo(elem.ha.org));
			rslt.i = 1; //equal
		} else {
			tasks_entry entr1 = new tasks_entry(this);
			tasks_entry entr2 = new tasks_entry(this);
			short err1        = ReadFields(new ItemID(elem.iID), entr1);
			// The second row is read only if the first read succeeded. If either read fails, rslt
			// keeps its initial 0.
			short err_        = (err1 == 0) ? ReadFields(new ItemID(c1.iID), entr2) : err1;

			if (err_ == 0) {
				boolean eq = entr1.eq_te(null, entr2, rslt);

				if (!eq) rslt.i = 0;

				if (fDBG) DebugDB("cmp_elems", Bo("eq", eq));
			}
		}

		if (fDBG) DebugDB("cmp_elems", Ass("rslt", rslt));

		Time_END("cmp_elems");
		                           return      rslt.i;
	}


	//*******************************************************************************************************
	@Override
	protected int del_elem(account acc_, HIF_elem elem) { //override
		         // Deletes the row with mode 'e' and a null gen. Returns 1 on success and 0 when
		         // the provider removed nothing.
		         short err_ = DeleteFields(new ItemID(elem.iID), null, 'e');

		DebugDB("del_elem", acc_.disp() + " / " + iID_(elem.iID) + " " + Apo(elem.title) + " / " + E(err_));

		return (err_ == 0) ? 1 : 0;
	}


	//******************************************************************************************
	@Override
	protected int tch_elem(account acc_, HIF_elem elem) { //override
		DebugDB("tch_elem", acc_.disp() + " / " + iID_(elem.iID));

		// Reports success without touching the row; it only writes the log line.
		return      1;
	}


	//*******************************************************************************************************
	private static int PrioD(int s_prio) {
		// Converts tasks_entry.prio into the provider's "importance" value. PrioS is its exact
		// inverse on 1..9, so a priority survives a round trip. Under scheme_1_5_9, entry values
		// 1, 5 and 9 map to 4, 2 and 1, and the rest fill 3 and 5..9. Otherwise only 1 and 3 swap,
		// while 2 and 4..9 stay the same. Anything outside 1..9, 0 included, becomes 0.
		int d_prio = 0;


		if (profile.scheme_1_5_9) {
			switch (s_prio) {
				case 1:  d_prio = 4; break; //high
				case 2:  d_prio = 3; break;
				case 3:  d_prio = 5; break;
				case 4:  d_prio = 6; break;
				case 5:  d_prio = 2; break; //normal
				case 6:  d_prio = 7; break;
				case 7:  d_prio = 8; break;
				case 8:  d_prio = 9; break;
				case 9:  d_prio = 1; break; //low
				default: d_prio = 0;
			}

			return d_prio;
		}

		switch (s_prio) {
			case 1:  d_prio = 3; break; //high
			case 2:  d_prio = 2; break;
			case 3:  d_prio = 1; break; //normal
			case 4:  d_prio = 4; break;
			case 5:  d_prio = 5; break;
			case 6:  d_prio = 6; break;
			case 7:  d_prio = 7; break;
			case 8:  d_prio = 8; break;
			case 9:  d_prio = 9; break; //low
			default: d_prio = 0;
		}

		return   d_prio;
	}


	//*******************************************************************************************************
	private static int PrioS(int d_prio) {
		// Converts the importance column read in assign back into tasks_entry.prio, undoing PrioD.
		// For example, under scheme_1_5_9 importance 4 gives 1 and 2 gives 5; without it, 1 gives
		// 3. Out-of-range values give 0.
		int s_prio = 0;


		if (profile.scheme_1_5_9) {
			switch (d_prio) {
				case 1:  s_prio = 9; break;
				case 2:  s_prio = 5; break;
				case 3:  s_prio = 2; break;
				case 4:  s_prio = 1; break; //high
				case 5:  s_prio = 3; break;
				case 6:  s_prio = 4; break;
				case 7:  s_prio = 6; break;
				case 8:  s_prio = 7; break;
				case 9:  s_prio = 8; break;
				default: s_prio = 0;
			}

			return s_prio;
		}

		switch (d_prio) {
			case 1:  s_prio = 3; break;
			case 2:  s_prio = 2; break;
			case 3:  s_prio = 1; break;
			case 4:  s_prio = 4; break;
			case 5:  s_prio = 5; break;
			case 6:  s_prio = 6; break;
			case 7:  s_prio = 7; break;
			case 8:  s_prio = 8; break;
			case 9:  s_prio = 9; break;
			default: s_prio = 0;
		}

		return   s_prio;
	}


	//******************************************************************************************
	public void assign(cur_util cu, tasks_entry entr_) {
		String method_ = TAG_S("assign");

		// Copies one cursor row into entr_ by fixed column index, so these indices must stay in
		// step with util_divers.PI_TASKS_PROJ.
		entr_.iID          =cu.Dat(0);
		entr_.uid          =cu.Dat(2);
		entr_.title        =cu.Dat(3);
		entr_.dsc          =cu.Dat(4);

		// Location and coordinates come from the pi_loc store keyed by row ID, not from the
		// cursor. The coordinate holders are passed to pi_loc.get.
		entr_.loc          = pi_loc.get(entr_.iID, entr_.geo_lat, entr_.geo_long);

		if (fDBG) DebugExotic(method_, Apo("loc", entr_.loc) + " / " + Apo("lat", entr_.geo_lat) + " / " + Apo("long", entr_.geo_long));


		long start_ms      =cu.DatL(5);
		long due_ms        =cu.DatL(6);
		// A 0 in column 7 or column 8 changes the zone tzTime.tz_sys returns for start or due.
		boolean start_0    =is_0(cu.DatI(7));
		entr_.start.assign(start_ms, tzTime.tz_sys(start_0));
		boolean due_0      =is_0(cu.DatI(8));
		entr_.due.assign(due_ms,   tzTime.tz_sys(due_0));

		// Column 9 holds a parent reference that pi_uid turns into the parent's UID. UpdateFields
		// does the reverse with pi_uid.get_id.
		entr_.uid_parent   = pi_uid.get(cu.Dat(9));

		entr_.vis.assign(      ClassS(cu.DatI(10)    ));



		entr_.hasAlarm = is_1(cu.Dat       (11));
		// pi_rmd is consulted only when column 11 flags an alarm; otherwise alarm_ms is 0.
		entr_.alarm_ms = entr_.hasAlarm ? pi_rmd.get(entr_.iID) : 0;

		if (fDBG) DebugExotic(method_, Bo("hasAlarm", entr_.hasAlarm) + " / " + entr_.alarm_ms);

		// notPercent is true only when column 14 is exactly "0". So, without a completion time,
		// progress "0" gives status 1 while "40" or an empty value gives 2. Any non-zero
		// completion time gives 0.
		boolean notPercent  =eq(cu.Dat       (14), "0");
		long  compl_ms      =   cu.DatL      (12);

		entr_.compl.assign(compl_ms, "system");

		// completed -> 0, otherwise 1 without progress, 2 with progress
		entr_.status        =   ((compl_ms!=0) ? 0
		                                       : notPercent ? 1 : 2);

		entr_.prio         =PrioS(cu.DatI(13));
		entr_.percent.assign(cu.Dat       (14));

		// UpdateFields stores the rule with an "RRULE:" prefix, which is cut here so entr_.rrule
		// holds the bare rule.
		String rrule       =CutBegin(cu.Dat(15), "RRULE:");
		entr_.rrule.set(rrule);

		entr_.categories = pi_cat.get(entr_.iID);

		if (fDBG) DebugExotic(method_, Apo("categories", entr_.categories));
	}


	//******************************************************************************************
	private short ReadFields(ItemID glRec, tasks_entry entr_) { //private
		// Returns 0 with entr_ untouched for an empty ID, and 420 when the provider returns no
		// cursor, which also raises uiapp.fBreak and uiapp.fMem. It returns 404 when the row is
		// missing, and 0 once assign has filled entr_ from the first row.
		short err_ = 404;

		if (empty(glRec)) {
			err_          = 0;
		} else {
			Uri       uri_= Uri.withAppendedPath(util.PI_TASKS_URI(), glRec.item);

			fCur          = util_base.appResolver.query(uri_, util_divers.PI_TASKS_PROJ, null, null, null);

			if (fCur == null) {
				err_      = 420;
				uiapp.fBreak = true; uiapp.fMem = true;
			} else {
				if (fCur.moveToFirst()) {
					cur_util cu = new cur_util(fCur);
					assign(cu, entr_);
					err_      = 0;
				}

				// Reached whether or not a row was found, so the cursor is closed on both paths.
				fCur.close();
			}
		}

		return       err_;
	}


	//*******************************************************************************************************
	@Override
	public short ReadFields(ItemID glRec, boolean ok_Eng) { //override
		// Reads the row and, when ok_Eng is set, pushes its fields to the engine and then checks
		// or records its hash. With ok_Eng false, only the read's error code comes back.
		tasks_entry entr_ = new tasks_entry(this);

		short err_      = ReadFields(glRec, entr_);

		if (err_ == 0) {
			if (ok_Eng) {
				if (fDBG) DebugBlock("ReadFields", iID_(entr_.iID) + " " + Apo(entr_.title));

				int isEvent = 0;

				boolean is_date = entr_.is_date();
				// The recurrence rule is passed on only when the due time is valid; otherwise
				// RRULE_INT is built from an empty rule.
				String   rrule  = (entr_.due.is_valid()) ? entr_.rrule.get() : "";

				// USERZONE is true only for timed entries, and only when profile.tsk_userZone is
				// on and javaZoneOut is off.
				boolean userZone
				      = !is_date && profile.tsk_userZone && !enabled.javaZoneOut;

				// With javaZoneOut set, the system zone replaces the due zone, both for DTZ and
				// for the alarm time below.
				String tz_tasks
				      = enabled.javaZoneOut ? util_time.SystemTZ() : entr_.due.tz;


				ToEng("ISEVENT",    isEvent);
				ToEng("USERZONE",   userZone);
				ToEng("DTZ",        util_time.tzInfo(tz_tasks));

				tzTime start = new tzTime(entr_.start);
				// A copy is changed, so date-only entries send DTSTART_UZO in the system zone
				// while DTSTART below keeps entr_.start's own zone.
				if (is_date) start.tz = util_time.SystemTZ();
				ToEngTZ("DTSTART_UZO", start, true);

				ToEng(  "SUMMARY",     entr_.title);
				ToEng(  "LOCATION",    entr_.loc);
				ToEng(  "DESCRIPTION", entr_.dsc);

				ToEngTZ("DUE",         entr_.due,   true);
				ToEngTZ("DTSTART",     entr_.start, true);
				ToEng("PRIORITY",      entr_.prio);
				ToEngTZ("COMPLETED",   entr_.compl, true);
				ToEng("STATUS",        entr_.status);
				ToEng("CLASS",         entr_.vis);

				if (fDBG) DebugExotic("ReadFields", Apo("lat", entr_.geo_lat) + " / " + Apo("long", entr_.geo_long));

				ToEng("GEO_LAT",       entr_.geo_lat);
				ToEng("GEO_LONG",      entr_.geo_long);

				ToEng("UID",           entr_.uid);
				ToEng("PARENT_UID",    entr_.uid_parent);

				// The extended rule is built from start_due()'s time, a zero value for un_ms and
				// the time of rrule.tUNT.
				long due_ms = entr_.start_due().TimeMilli();
				long un_ms  = 0;
				long rUNT_ms= entr_.rrule.tUNT.TimeMilli();
				String RR   = util_rrule.RR_extended(rrule, due_ms, un_ms, rUNT_ms, is_date);

				ToEng("RRULE_INT",     RR);

				// PERCENT-COMPLETE is sent only when PercentRange yields a non-empty value.
				String percent_ = PercentRange(entr_.percent.v);

				if (!empty(percent_)) ToEng("PERCENT-COMPLETE", percent_);


				int base_ = GetValueID("CATEGORIES");
				tokens toks = new tokens(entr_.categories, ",");

				// i advances only when a value is written, so empty tokens leave no gaps in the
				// CATEGORIES array.
				for (int i = 0; toks.NextToken(); ) {
					String _v = toks.cutSP();

					if (fDBG) DebugDB("ReadFields", Ass("arr", i) + " / " + Apo("v", _v));

					if (empty(_v)) continue;
					ToEng(base_, i, _v);
					++i;
				}


				//***
				if (entr_.hasAlarm) {
					// The alarm time is built in tz_tasks, and its zone then passes through tzInfo
					// before ALARM_TIME is sent.
					tzTime tAlarm = new tzTime(entr_.alarm_ms, tz_tasks);
						   tAlarm.tz = util_time.tzInfo(tAlarm.tz);

					if (fDBG) DebugDB("ReadFields", tAlarm.disp("alarm"));

					ToEngTZ("ALARM_TIME", tAlarm, false);
				}


				//*******************************************************************
				if (durW) SameHash(fLast, entr_);
				else
				if (!SameHash('R', entr_)) {
					// During a write (durW), the hash is refreshed under fLast, the mode of the
					// last write. On a plain read, a hash that differs marks the row with 'c',
					// with the due time as parameter.
					haParams parms  = haParams.haZ();
						parms.sBEG  = entr_.due;
					MarkHash('c', glRec, 0, entr_.acc, entr_.title, parms);
				}

				if (fDBG) DebugEndBlock("ReadFields");
			}
		}

		return err_;
	}


	//*******************************************************************************************************
	@Override
	protected void get_elem(account acc_, HIF_elem elem, int dbID) { //override
	}


	//*******************************************************************************************************
	private short UpdateFields(ItemID glRec, boolean ins, tasks_entry entr_) { //private
		// An insert with per-account IDs goes to the account at fDS.u.noMatchIndex. It fails with
		// 404 if that index is out of range or its ID is not positive. Every other case uses
		// tasks_calID.
		int      cID_to;

		if (ins && hidden.use_piTsk_calID) {
			int i   = fDS.u.noMatchIndex;

			cID_to  = (fDS.accs.cnt_range (i)) ? fDSi.cID_ (i) : 0;

			if (cID_to <= 0) return 404;
		} else {
			cID_to  = atoi(tasks_calID);
		}

		DebugDB("UpdateFields", cID_(cID_to) + " " + PIU_(ins));

		String uid_    = entr_.uid;

		// A missing UID is created from glRec.item only when the ID is set; otherwise uid_ stays
		// empty.
		if (empty(uid_) && !empty(glRec)) uid_ = CreateNewUID(glRec.item);

		String rrule_  = entr_.rrule.get();

		// The prefix added here is the one assign cuts off when reading.
		if (!empty(rrule_)) rrule_ = "RRULE:" + rrule_;



		//*****************************************************
		fCV           = new ContentValues();

		// calendar_id is written on inserts, and on every write in single-calendar mode. Updates
		// with per-account IDs leave the row's calendar unchanged.
		if (ins || !hidden.use_piTsk_calID) ToDatL("calendar_id", cID_to);
		ToDatL("deleted",   0);

		ToDat("_sync_id",   uid_);
		ToDat("title",      entr_.title);
		ToDat("note",       entr_.dsc);

		boolean start_is_date, due_is_date;
		long  due_ms_;
		{
			long s_ = entr_.start.TimeMilli();
			          start_is_date = entr_.start.is_date();
			ToDatTA("startDate", s_,      start_is_date);

			      due_ms_ = entr_.due.TimeMilli();
							  due_is_date = entr_.due.is_date();
			ToDatTA("endDate",   due_ms_, due_is_date);
			// The with-time flags are the inverse of each value's is_date, so they always match
			// the written dates.
			ToDatBo("startDateWithTime", !start_is_date);
			ToDatBo("endDateWithTime",   !due_is_date);

		}

		// The parent UID goes back to a row ID through pi_uid, and atoi of that ID becomes
		// parentId.
		int parent_ID = atoi(pi_uid.get_id(entr_.uid_parent));

		if (fDBG) DebugExotic("UpdateFields", Ass("pID", parent_ID));

		ToDatL("parentId", parent_ID);
		ToDatL("sensitivity", ClassD(entr_.vis.i));

		ToDatBo("has_alarm", entr_.hasAlarm);

		long compl_ms    = entr_.compl.TimeMilli();
		boolean compl_is_date = entr_.compl.is_date();

		// A done or cancelled task with no completion time takes the due time and its date flag.
		// For example, a done task with due 0 writes completed as 86400000, date-only.
		if (compl_ms == 0 && (entr_.done() || entr_.cancel())) {
			compl_ms = due_ms_; compl_is_date = due_is_date;

			// no due date: fall back to a fixed completion time
			if        (compl_ms == 0) {compl_ms = 86400000; compl_is_date = true;}
		}

		ToDatTA("completed",           compl_ms,   compl_is_date);

		ToDatL("importance",           PrioD(entr_.prio));

		// An empty progress value is not written, so the column keeps whatever the row already
		// holds on update.
		if (!empty(entr_.percent.v)) ToDat("progress",   entr_.percent.v);

		ToDat("rrule", rrule_);



		//*****************************************************
		if (ins) {
			// The new row ID is the last segment of the returned URI. It is stored back into glRec
			// for the side stores and the caller. A null URI fails with 404.
			Uri uri_      = util_base.appResolver.insert(util.PI_TASKS_URI(), fCV);

			if (uri_ == null) return 404;

			String i_      = uri_.getLastPathSegment();
			glRec.item  = i_;
			glRec.parent="";
		} else {
			Uri    uri_   = Uri.withAppendedPath(util.PI_TASKS_URI(), glRec.item);
			int    noUpdated = util_base.appResolver.update(uri_, fCV, null, null);

			// An update that matched no row is an error.
			if (noUpdated <= 0) return 404;
		}


		//*****************************************************
		if (fDBG) DebugDB("UpdateFields", glRec.PairInfo() + " " + Bo("ins", ins) + ": " + Apo(entr_.title));

		// The side stores change only after the provider write succeeded. fLast keeps 'I' or 'U'
		// for the SameHash call in ReadFields during writes.
		pi_rmd.set      (glRec.item, entr_.alarm_ms);
		pi_loc.set      (glRec.item, entr_.loc, entr_.geo_lat, entr_.geo_long);
		pi_uid.set      (glRec.item, uid_, entr_.title, "" + parent_ID, entr_.uid_parent);
		pi_cat.set      (glRec.item, entr_.categories);
		fLast = ins ? 'I' : 'U';

		return 0;
	}


	//*******************************************************************************************************
	@Override
	public short UpdateFields(ItemID glRec, boolean ins, boolean ok_) { //override
		// Gathers the engine fields into a fresh tasks_entry and then delegates the write. An
		// exception there is logged, and 500 is returned because err_ keeps its initial value.
		tasks_entry   entr_      = new tasks_entry(this);
		entr_.title              = Eng("SUMMARY");

		if (fDBG) DebugBlock("UpdateFields", iID_(glRec.item) + " " + Apo(entr_.title));

		entr_.loc                = Eng("LOCATION");
		entr_.dsc                = Eng("DESCRIPTION");

		entr_.due                = EngTZTime("DUE");
		entr_.start              = EngTZTime("DTSTART");
		entr_.end                = EngTZTime("DTEND");

		entr_.prio               = EngI("PRIORITY");
		entr_.status             = EngI("STATUS");
		EngI(  "CLASS", entr_.vis);

		Eng("GEO_LAT",           entr_.geo_lat);
		Eng("GEO_LONG",          entr_.geo_long);
		entr_.uid                = Eng("UID");
		entr_.uid_parent         = Eng("PARENT_UID");

		entr_.rrule.set(         Eng("RRULE_INT"));
		entr_.orig               = EngTZTime("ORIGSTART");

		Eng( "PERCENT-COMPLETE", entr_.percent);

		entr_.compl              = EngTZTime("COMPLETED");

		entr_.categories         = EngCat();

		// The alarm is cleared first and set only when ALARM_TIME is non-empty. It is converted to
		// milliseconds with the zone the engine gives for that field.
		entr_.alarm_ms           = 0;
		entr_.hasAlarm           = false;

		{
		String tAlarmS = Eng  ("ALARM_TIME");
		        boolean has_alarm = !empty(tAlarmS);
		if (has_alarm) {
			String  tz = EngTZ("ALARM_TIME");
			      long aMS = util_time.TimeMilli(tAlarmS, tz);

			DebugDB("UpdateFields", Apo("tAlarmS", tAlarmS) + " " + Parans(tz));
			DebugDB("UpdateFields", "tAlarm=" + TD(aMS));

			entr_.hasAlarm = true;
			entr_.alarm_ms = aMS;

			String x = tAlarmS + " => " + aMS;
			DebugDB("UpdateFields", x);
		}
		}

		short err_ = 500;

		try {
			err_ = UpdateFields(glRec, ins, entr_);
		} catch (Exception ex) {DebugStack("UpdateFields", ex);}

		if (fDBG) DebugEndBlock("UpdateFields");

		return    err_;
	}


	//*******************************************************************************************************
	@Override
	public short DeleteFields(ItemID glRec) { //override
		// Public deletes use mode 'D' and an empty gen, while del_elem uses 'e'.
		return DeleteFields(glRec, "", 'D');
	}


	//*******************************************************************************************************
	private short DeleteFields(ItemID glRec, String gen, char c_) { //private
		// An empty ID returns 0 without touching the provider or the hash.
		if (empty(glRec)) return 0;

		DebugDB("DeleteFields", glRec.PairInfo());

		short err_ = 0;

		Uri    uri_= Uri.withAppendedPath(util.PI_TASKS_URI(), glRec.item);
		int rslt   = util_base.appResolver.delete(uri_, null, null);

		// The side stores are cleared only when the provider removed a row. MarkHash below runs
		// either way, so the hash entry is marked even when the delete returns 404.
		if (rslt <= 0) err_ = 404;
		else   {
			pi_rmd.set(glRec.item, 0);
			pi_loc.set(glRec.item, "", null, null); //LOCATION, GEO
			pi_uid.set(glRec.item, null, null, null, null); //UID
			pi_cat.set(glRec.item, null); //CATEGORIES
		}

		MarkHash(c_, glRec, 0, null, gen);
		DebugDB("DeleteFields", "delete: " + glRec.PairInfo(err_) + " / " +  Ass("rslt", rslt));

		return err_;
	}


	//*******************************************************************************************************
	private static int ClassD(int s_class) {
		// Maps entry visibility to the provider's sensitivity column: 1 gives 3, 2 gives 2, and
		// anything else gives 0.
		switch (s_class) {
			case 1:  return 3;
			case 2:  return 2;
			default: return 0;
		}
	}


	//*******************************************************************************************************
	private static int ClassS(int d_class) {
					// Maps sensitivity back: 3 gives 1, 1 or 2 give 2, and anything else, 0
					// included, gives 3. A round trip through ClassD keeps 1 and 2, but entry
					// values 0 and 3 both come back as 3.
					switch (d_class) {
						case 1:
						case 2:  return 2;
						case 3:  return 1;
						default: return 3;
					}
	}


	//*******************************************************************************************************
}
