/*
 * Counts rows in content providers and applies profile settings that depend on those counts.
 * NCount is the shared path: it opens a cur_util over a URI, projection and selection, reads the
 * count, and then either closes the cursor or logs every row. The contact, calendar and task
 * counters each build a selection and call NCount. The optional task and notes providers are
 * probed through methods that return -2 when skipped, -1 on an exception, or the row count
 * otherwise. SetProfile_byID loads a profile, re-probes those providers, writes the flags back
 * when they changed, and then saves the data stores and profile.
 */
package com.belbelor.android;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.elrirex.R;
import com.belbelor.INT;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.dat_arr;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class util_divers {

	public static final String CUSTOM_label = "CUSTOM";

//	Tasks
	public static final String TASKS_PROJ[] = 
		new String[] {
			"_id",
			"title",
			"location",
			"description",

			"due",
			"dueTimezone",
			"start",
			"startTimezone",

			"end",
			"endTimezone",
			"priority",
			"status",

			"visibility",
			"geoLat",
			"geoLong",
			"uid",

			"rrule",
			"orig",
			"origTimezone",

			"alarmMinutes",
			"percentComplete",
			"categories",

			"account_name",
			"account_type",

			"modified",
			"aID",
			"keep_no_group"
		};

	/**
	 * The projection for the alternate tasks provider; TasksProj returns it when pi is true and
	 * TASKS_PROJ otherwise.
	 */
	public static final String PI_TASKS_PROJ[] = 
		new String[] {
			"_id",
			"deleted",
			"_sync_id",

			"title",
			"note",

			"startDate",
			"endDate",
			"startDateWithTime",
			"endDateWithTime",

			"parentId",
			"sensitivity",
			"has_alarm",
			"completed",

			"importance",
			"progress",
			"rrule",
			"calendar_id",
		};


	public static final String NOTES_PROJ[] = new String[] {
		"_id",

		"subject",
		"text",

		"aID",
		"account_name",
		"account_type",

		"modified",
	};

	
	public static String SyncMode_MainSw(datastore kon) {
		// With kon enabled the switch label uses sw_off, otherwise sw_on, and RTitle combines it
		// with the datastore's display name.
		String fit = util_base.RS(kon.is_enabled ? R.string.sw_off : R.string.sw_on);
		return util_base.RTitle(fit, util_base.disp_Nm(kon, true));
	}
	
	public static boolean is_inUse(int i, cur_util cu, boolean warn) {
		return inUse_index(i, cu, warn) >= 0;
	}

	public static int inUse_index(int i, cur_util cu, boolean warn) {
		// A null cu falls back to an empty account. The lookup goes to the fDBi entry at index i,
		// so i must be a valid index into it. is_inUse counts any non-negative result as in use.
		account acc = cu == null ? new account() : cu.DatAcc();
		return db_info.fDBi[i].inUse_index(acc, warn);
	}

	public static void NextTime() {
		// The settings-screen part runs only while settings_fA is set, but the log-screen line is
		// updated on every call.
		String timeStr = util_tsync.NextTimeStr(true, true);

		Activity a = util_base.settings_fA;
		if (a != null) {
			// Sync Daten beim Sync Settings Screen anzeigen
			
			for (int i = 0; i < 16; i++) { 
				datastore kon = datastore.dsN(i);

				util.DispSyncMode(kon);
			}

			View t = util_base.V_(a, R.id.tsync_time);
			int fontSize = util_base.UnDip(
					util_base.GetTxtWidth_px(timeStr, util_base.getTxtSize_px(t), false));

			// The text width in pixels is converted back through UnDip. When it exceeds 205, the
			// ":  " separator is replaced with a line break so the text wraps onto two lines.
			if (fontSize > 205) {
				timeStr = util_base.Replace(timeStr, ":  ", ":\n");
			}

			// The title is drawn in DuringRed only when timed sync is both switched on and
			// available. The time text is grayed out when timed sync is unavailable.
			util_disp.ActiveCol(a, R.id.tsync_time_title, profile.tsync.t_on && enabled.tsync_avail,
					util.DuringRed());
			util.ActiveTextCol(t, timeStr, enabled.tsync_avail);

			util_base.SyncIcon(a);
		}

		View t = util_base.V_(util_base.log_fA, setup.tsync_time_next);
		util_base.setTxt(t, util.NxsLog());
	}

	
	public static int NCount_Contacts(String sel) {
		int cnt = NCount(util.CC_RAW_URI(), util_base.ACC_PROJ, util.QD0(sel), false);
		
		util_base.Log_t("NCount_Contacts", util_base.Apo("sel", sel) + " / " + util_base.n_(cnt));
		
		return cnt;
	}
	
	public static int NCount_Calendar_cID(int cID) {
		String sel = util.QD0_CAL(cID);
		return NCount(util.EVENTS_URI(), util_base.ID_PROJ, sel, false);
	}

	/**
	 * Both calls go through the private overload, which maps calCharID to a calendar id using row
	 * 0 of dat_arr.dEnt. The first call passes -1, so it counts with no status filter.
	 */
	public static int NCount_Calendar(int cID) {
	
		// all events minus the cancelled ones (status 2)
		return NCount_Calendar(cID, -1) - NCount_Calendar(cID, 2);
	}

	/**
	 * An iStatus below 0 means no status filter, and a cID of 0 or less means all calendars. For
	 * example, cID 5 with iStatus 2 gives the eventStatus term ANDed with the calendar_id term.
	 * With neither term, selStr stays null until QD0 handles it.
	 */
	public static int NCount_CalID(int cID, int iStatus) {
		String selStr = iStatus >= 0 ? util_base.Ass("eventStatus", iStatus) : null;
		
		if (cID > 0) {
			selStr = util_base.sel_AND(selStr, util_base.SelStr("calendar_id", "" + cID));
		}
		
		return NCount(util.EVENTS_URI(), util_base.ID_PROJ, util.QD0(selStr), false);
	}

	private static int NCount_Calendar(int calCharID, int iStatus) {
		return NCount_CalID(util_base.IntOf(dat_arr.dEnt.get(0, calCharID)), iStatus);
	}

	
	public static Uri TasksUri(boolean pi) { 	
		return pi ? util.PI_TASKS_URI() : util.TASKS_URI(); 
	}
	
	public static String[] TasksProj(boolean pi) { 	
		return pi ? PI_TASKS_PROJ : TASKS_PROJ; 
	}
	
	
	public static int NCount_Tasks(String sel, boolean pi) {
		return NCount(TasksUri(pi), TasksProj(pi), sel, false);
	}


	/**
	 * Returns 0 when the query throws, and Max turns a negative cursor count into 0. With Err_E
	 * set, each row's id, account, title summary and category is logged, followed by the total.
	 * Otherwise the cursor is closed right away.
	 */
	public static int NCount(Uri uri, String[] proj, String sel, boolean Err_E) {
		int cnt = 0;

		try {
			cur_util cu	= new cur_util(uri, proj, sel);
			cnt = util_base.Max(cu.cnt, 0);

			if (Err_E) {
				while(cu.CStep()) {
					util_base.Log_t("NCount", util_base.n_(cu.n) + " " + util_base.Ass("id", cu.DatI(0)) + " " + cu.DatAcc().disp() + " / " + util_base.sum_(cu.Dat("title")) + " / " + util_base.Apo("cat", cu.DatCat()));
				}
				util_base.Log_t("NCount", util_base.Ass("cnt", cnt) + " / " + util_base.Apo("sel", sel));
				
			} else cu.CClose();

		} catch (Exception e) {
			util_base.Log_t("NCount", "can't get counter");			
		}
		
		return cnt;
	}

	
	/**
	 * The result is -2 when access is not allowed or the cursor reports a negative count, -1 when
	 * the query throws, and the row count otherwise. NEW selects which URI variant is queried.
	 */
	private static int AstridCount(boolean NEW) {
		int nType = -2;
		
		if (enabled.astridAllowed) { try {
			Uri uri = util.AstridPure_URI(NEW);
			 
			util_base.Log_t("AstridCount", util.url_(uri) + " / " + util_base.Bo("isNEW", NEW));
			
			cur_util cu = new cur_util(uri, util_base.ID_PROJ, util.QD0());
			int cnt = cu.cnt;
			cu.CClose();
			
			nType = cnt < 0 ? nType : cnt;
			
		} catch (Exception e) { 
			nType = -1;
		}}
		
		return nType;
	}

	/**
	 * Uses the same -2, -1 or count convention as AstridCount. fScheme selects the URI variant,
	 * and the query passes no projection and no selection.
	 */
	private static int PICount(int fScheme) {
		int nType = -2;
		
		if (enabled.piTasksAllowed) { try {
			Uri uri = util.PI_TASKS_URI(fScheme);
			util_base.Log_t("PICount", util.url_(uri));
			
			cur_util cu	= new cur_util(uri, (String[])null, null);
			int cnt = cu.cnt;
			cu.CClose();
			
			nType = cnt < 0 ? nType : cnt;
			
		} catch (Exception e) {
			nType = -1;
		}}
		
		return nType;
	}

	/**
	 * The no-argument form discards the three holders. PI_N forces All and returns only the third
	 * count.
	 */
	public static int Astrid_PI_N() { return Astrid_PI_N(util_base.Int(), util_base.Int(), util_base.Int(), false); }
	public static int PI_N() { INT merk = util_base.Int(); Astrid_PI_N(util_base.Int(), util_base.Int(), merk, true); return merk.i; }
	
	/**
	 * All runs every probe regardless of the profile flags. The second variant is probed only when
	 * the first returned a negative value, or when All is set. n1 always ends up with the non-NEW
	 * variant and n2 with the NEW one; for example, with astridNEW true, nType1 is the NEW count
	 * and goes to n2.
	 */
	public static int Astrid_PI_N(INT n1, INT n2, INT n3, boolean All) {
		String plugin = datastore.ds_TSK.pluginName;
		
		util_base.Log_t("Astrid_PI_N", "before " + util_base.Bo("astridNEW", profile.astridNEW));
		
		int nType1 = -2;
		int nType2 = -2;
		int nType3 = -2;

		if (profile.astridTasks || All) {
			nType1 = AstridCount(profile.astridNEW);
			util_base.Log_t("Astrid_PI_N", util_base.Ass("n1", nType1) + " / " + util_base.Bo("all", All));
			
			if (nType1 < 0 || All) nType2 = AstridCount(!profile.astridNEW);
			util_base.Log_t("Astrid_PI_N", util_base.Ass("n2", nType2));
		}
		
		if (profile.pi_Tasks || All) {
			// URI schemes are tried from 2 down to 0, stopping at the first non-negative count.
			nType3 = PICount(2);
			if (nType3 < 0) nType3 = PICount(1);
			if (nType3 < 0) nType3 = PICount(0);
			
			util_base.Log_t("Astrid_PI_N", util_base.Ass("n3", nType3) + " / " + util_base.Ass("piMode", profile.piMode));
		}
		
		n1.i = profile.astridNEW ? nType2 : nType1;
		n2.i = profile.astridNEW ? nType1 : nType2;
		n3.i = nType3;

		boolean chk = (n1.i >= 0 || n2.i >= 0) && profile.astridTasks;
		boolean chg = (chk && (profile.astridNEW ? n2.i < 0 : n1.i < 0)) || chk != profile.astridTasks;
		
		util_base.Log_t("Astrid_PI_N", util_base.Parans(util_base.Ass("plugin", plugin)) + " / " + util_base.Bo("chk", chk) + " " + util_base.Bo("chg", chg) + " ***************************************************");

		// Returns the third count when pi_Tasks is set, otherwise the count of the variant that
		// astridNEW selects.
		return profile.pi_Tasks ? n3.i : (profile.astridNEW ? n2.i : n1.i);
	}

	public static int OI_Notes_N() {
		// fVal starts as the profile flag ANDed with the permission and is cleared when the query
		// throws. fVal and chg feed the closing log line, and the return value follows the -2, -1
		// or count convention.
		boolean fVal = profile.oi_Notes && enabled.oiNotesAllowed, chg = false;
		int nType = -2;
		String comment = "OI Notes ";

		if (enabled.oiNotesAllowed) { try {
			Uri uri = util.OI_NOTES_URI(); 
			util_base.Log_t("OI_Notes_N", util.url_(uri));
			
			cur_util cu = new cur_util(uri, util_base.ID_PROJ, null);
			int cnt = cu.cnt;
			cu.CClose();
			
			nType = cnt < 0 ? nType : cnt;
			comment = "OI Notes " + (nType >= 0 ? util_base.Ass("cnt", nType) : " not available");
			
		} catch (Exception e) {
			nType = -1;
			comment = "OI Notes " + " access problems";
			fVal = false;
		}}

		if (fVal != profile.oi_Notes) chg = true;
		
		util_base.Log_t("OI_Notes_N", comment + " " + util_base.Parans(util_base.Ass("plugin", datastore.ds_NOTES.pluginName)) + " / " + util_base.Bo("chk", fVal) + " " + util_base.Bo("chg", chg) + " ***************************************************");

		return nType;
	}

	public static void SetProfile_byName(String name, boolean Mirror) {
		int pID = profile.ProfileID(name);
		SetProfile_byID(pID, Mirror);
	}

	public static void SetProfile_byID(int pID, boolean Mirror) {
		int n3 = -2, n4 = -2, n5 = -2;
		util_base.Log_t("SetProfile_byID", util_base.Ass("pID", pID) + " / " + util_base.Bo("mkCopy", Mirror));

		// The sequence is: write counters, snapshot the in-use objects, load the profile,
		// optionally restore the snapshot, re-probe providers, persist changed flags, load or save
		// data stores, save the profile, and finally clear error counters.
		actives.Cnt_Write();

		// The snapshot must be taken before GetProfile so that, with Mirror set, the loaded
		// profile keeps the current contacts, events and tasks in-use objects.
		dat_inUse konU = datastore.ds_CON.u;
		dat_inUse evtU = datastore.ds_EVENTS.u;
		dat_inUse taskU = datastore.ds_TSK.u;
		
		profile.GetProfile(pID, true);
		boolean chg = true;

		if (Mirror) {
			datastore.ds_CON.u = konU;
			datastore.ds_EVENTS.u = evtU;
			datastore.ds_TSK.u = taskU;
		}

		boolean astridUsed = profile.astridTasks, pi_used = profile.pi_Tasks, oi_used = profile.oi_Notes;

		// Each optional provider stays enabled only if its probe returns a non-negative count. A
		// flag that was already off is not probed and stays off with -2.
		n3 = profile.astridTasks ? Astrid_PI_N() : -2;
		
		profile.astridTasks = n3 >= 0;  							// aktuelle Werte setzen

		n4 = profile.pi_Tasks ? Astrid_PI_N() : -2; 
		profile.pi_Tasks = n4 >= 0;
		
		n5 = profile.oi_Notes ? OI_Notes_N() : -2;
		profile.oi_Notes = (n5 >= 0);

		// chg == true ==> Aktiv-Feld im Profil neu schreiben
		chg = astridUsed != profile.astridTasks || pi_used != profile.pi_Tasks || oi_used != profile.oi_Notes;
		
		// When any of the three flags changed, all five flags are written to their files and the
		// profile is updated.
		if (chg) {
			util_base.VA_WriteBo("ast.txt", profile.astridTasks);
			util_base.VA_WriteBo("asn.txt", profile.astridNEW);
			util_base.VA_WriteBo("pit.txt", profile.pi_Tasks);
			util_base.VA_WriteBo("oin.txt", profile.oi_Notes);
			util_base.VA_WriteBo("pin.txt", profile.pi_Notes);
			profile.UpdateProfile();
		}
		
		util_base.Log_t("SetProfile_byID", util_base.Bo("chg", chg) + " / " + util_base.Bo("astrid", profile.astridTasks) + " " + util_base.Bo("isNEW", profile.astridNEW)  + " " + util_base.Ass("astN", n3) + " / " + util_base.Bo("pi", profile.pi_Tasks) + " " + util_base.Ass("pi_N", n4) + " / " + util_base.Bo("oiNotes", profile.oi_Notes) + " " + util_base.Ass("oi_N", n5));

		// Without Mirror, the data stores are reloaded from uiapp.du before they are saved.
		if (!Mirror) actives.LoadDS(uiapp.du);
		
		actives.SaveDS(Mirror, false);
		profile.Save_CurProfile();
		
		// Resets the error counter of all 16 datastores.
		for (int i = 0; i < 16; i++) datastore.dsN(i).dsErr = 0;
	}
	
	public static Cursor CC_Cursor(account acc, String aID, boolean with_x) {
		Cursor ret = null;
		String warn = "";
	    String sel = "";

	    try {
			// With an account, rows are selected by the account's selection; without one, by
			// raw_contact_id equal to aID. Rows are sorted by raw contact, then mimetype, then id.
			if (acc != null) {
			   	sel = acc.selI();
			} else {
		    	sel = util_base.Ass("raw_contact_id", aID);
			}
			
			Cursor cur = util_base.appResolver.query(util.CC_URI(), CC.PROJ, sel, 
					null, "raw_contact_id ASC, mimetype ASC, _id ASC");

			// When acc is given or with_x is set, an empty cursor is closed and null is returned.
			// Otherwise, even an empty cursor is returned. An exception yields null, and its
			// message is kept for the debug log.
			if (acc != null || with_x) {
				// cur.size == 0: moveToFirst() == false: no datarows
				if (cur != null && !cur.moveToFirst()) {
					cur.close();
				} else ret = cur;
			} else ret = cur;
			
		} catch (Exception e) {
			warn = e.getMessage();
	    }

		if (uiapp.du.fDBG) {
			String log = ret == null ? "cur==null: " + util_base.aID_(aID) + " " + warn : util_base.n_(ret.getCount()) + " / " + util_base.Apo("sel", sel);
			uiapp.du.DebugDB("CC_Cursor", log);
		}
		
	    return ret;
	}

	public static boolean is_HOME(String it) {
		return util_base.eqIgnore(it, "HOME");
	}

	public static boolean is_WORK(String it) {
		return util_base.eqIgnore(it, "WORK");
	}

	public static boolean is_OTHER(String it) {
		return util_base.eqIgnore(it, "OTHER");
	}	

	public static boolean is_MOBILE(String it) {
		return util_base.eqIgnore(it, "MOBILE");
	}	
	
	public static int GetPostalType(String type0, STR strTyp) {
		// type0 is read as bit flags in which home (bit 1) wins over work (bit 2), so "3" gives
		// TYPE_HOME. With neither bit set the type is TYPE_OTHER. Only when flags is 0 or less
		// does the label text decide between HOME and WORK. strTyp.v survives only in that case,
		// when the label matches neither; otherwise a non-null label is cleared to empty.
		int flags = util_base.atoi(type0);
		int Type;
		boolean ok = false; // true ==> keep the label

		boolean fW = (flags & 2) != 0; // work flag
		boolean fH = (flags & 1) != 0; // home flag
		
		if (fH) {	
			Type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
		}
		
		else if (fW) {	
			Type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
		}
		
		else {
			Type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
			
			if (flags <= 0) {
				if (is_HOME(strTyp.v)) Type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
				else if (is_WORK(strTyp.v)) Type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
				else ok = true;
			}
		}
		
		if (!ok && strTyp.v != null) strTyp.v = "";
		return Type;
	}
	
	/**
	 * Combined types add up their parts: FAX/WORK is 34, which is WORK's 2 plus 32, and WORK/CELL
	 * is 18, CELL's 16 plus 2. Unlisted types fall to OTHER with 4.
	 */
	public static int GetTelFlags(int type, STR strTyp, boolean useCustom) {
		String label;
		int flags = 0;

		// see: ContactsContract.CommonDataKinds.Phone

		switch (type) {
			
	        case Phone.TYPE_CUSTOM:	label = "CUSTOM"; break;
	        case Phone.TYPE_HOME:	label = "HOME"; flags = 1; break;
	        case Phone.TYPE_WORK:	label = "WORK"; flags = 2; break;

	        case Phone.TYPE_MOBILE:	label = "CELL"; flags = 16; break;

	        case Phone.TYPE_FAX_WORK:label = "FAX/WORK"; flags = 34; break; 
	        case Phone.TYPE_FAX_HOME:label = "FAX/HOME"; flags = 33; break; 
	        case Phone.TYPE_PAGER:	 label = "PAGER"; flags = 64; break; 
	        case Phone.TYPE_CALLBACK:label = "CALLBACK"; break; 
	        case Phone.TYPE_CAR:	 label = "CAR"; break; 
	        case Phone.TYPE_COMPANY_MAIN: label = "COMPANY_MAIN"; break;
	        case Phone.TYPE_ISDN:label = "ISDN"; break; 
	        case Phone.TYPE_MAIN:label = "MAIN"; break; 
	        case Phone.TYPE_OTHER_FAX:label = "FAX/OTHER"; flags = 36; break;
	        case Phone.TYPE_RADIO:	 label = "RADIO"; break; 
	        case Phone.TYPE_TELEX:	 label = "TELEX"; break; 
	        case Phone.TYPE_TTY_TDD: label = "TTY_TDD"; break; 
	        case Phone.TYPE_WORK_MOBILE: label = "WORK/CELL"; flags = 18; break;
	        case Phone.TYPE_WORK_PAGER:	label = "WORK/PAGER"; flags = 66; break; 

	        case Phone.TYPE_ASSISTANT: label = "ASSISTANT"; break;

	        case Phone.TYPE_MMS: label = "MMS"; break;

	        default:	 label = "OTHER"; flags = 4; break; 

		}

        // The label is kept when the type carries no flags or when useCustom is set, and is
        // emptied otherwise. For example, TYPE_CAR gives 0 with label CAR, while TYPE_HOME gives 1
        // with an empty label unless useCustom is set.
        strTyp.v = flags == 0 || useCustom ? label : "";
        return flags;
	}
	
}
