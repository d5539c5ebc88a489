/*
 * Syncs tasks and their tag metadata between a content provider and the sync engine's fields.
 * StartR loads every "tags-tag" metadata row into the shared static list astrid_meta.hd, opens the
 * task cursor and loads hash records for ast_account. Reads go through ReadFields, which fills a
 * tasks_entry from the cursor and hands its values to the engine. Writes go through UpdateFields,
 * which does the reverse and then rewrites the task's tag rows. CurID flags metadata whose task is
 * still present, so EndW can delete the rest after a successful run and save the hashes.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.VAR_String;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.ListIterator;

public class astrid_ops extends ds_hif {
	private static final String TAG_C = "astrid_ops";

	/**
	 * Prefixes a method name with the class tag for debug output, e.g. "astrid_ops.assign".
	 */
	private static String TAG_S(String str) { return TAG_C + "." + str; }

	private account ast_account = new account ("astrid", "");
	/**
	 * Mode of the last UpdateFields call, 'I' for insert or 'U' for update, and 0 before any
	 * write; ReadFields passes it to SameHash while durW is set.
	 */
	private char fLast = 0;

	public astrid_ops(VAR_module pp)
		{ super(pp); }

	/**
	 * Takes the task ID from column 0 of the current row and sets fnd on every metadata entry for
	 * that task. Entries still unflagged when EndW runs are treated as orphans. The result is the
	 * ID as a decimal string.
	 */
	protected String CurID()
	{
		int iID_1 = DatI (0);
		for (astrid_meta meta : astrid_meta.hd)
		{
			if (iID_1 == meta.taskID) meta.fnd = true;
		}

		if (fDBG) {
			String name = Dat (1) ;
			DebugBlock ("CurID", iID_(iID_1) + " " + Apo(name)) ;
			for(int i = 0; i < Len(util_tasks.Astrid_PROJ); i++)
				{ DebugExotic(i_(i), Apo(Dat(i))); }
			DebugEndBlock ("CurID");
		}
		return "" + iID_1;
	}

	public short StartR(String fn, String sHnd)
	{
		// Resets counters and state before metadata is reloaded, so entries from an earlier run
		// cannot linger in astrid_meta.hd.
		ReportTot (-1);
		ds_reset();

		//	Load Metadata
		astrid_meta.hd = new ArrayList<astrid_meta>() ;
		if (fDBG) util.DispDBFields (util.AstridMeta_URI(), null, false );
		cur_util cM = new cur_util (util.AstridMeta_URI(), util_tasks.AstridMeta_PROJ, Apo("key", "tags-tag")) ;
		while (cM.CStep()) {
			astrid_meta meta = new astrid_meta(cM) ;
			astrid_meta.hd.add (meta) ;
		}
		if (fDBG) {
			astrid_meta.disp_all("StartDataRead");
			util.DispDBFields (util.Astrid_URI(), null, false );
		}

		fCur = util_base.appResolver.query (util.Astrid_URI(), util_tasks.Astrid_PROJ, util.QD0(), null, null) ;
		// A null cursor is counted as zero tasks rather than failing here.
		dsTot = (fCur==null) ? 0 : fCur.getCount ();

		short rslt = 0 ;
		account[] acc = { ast_account } ;
		// A non-null badAcc means hash loading failed for the account, reported as 20054; the run
		// still continues to the count check.
		fDS.badAcc = LoadHIF (acc, (short) 12) ;
		if (fDS.badAcc != null) rslt = 20054 ;

		disp_dsTot () ;
		// An empty task table on a normal sync returns 20070 plus the database number, which takes
		// precedence over 20054.
		if (dsTot == 0 && fDS.normalSync()) return ((short)(20070+fDS.dbN)) ;

		return rslt ;
	}

	//	Goal: Find orphan metadata - and delete it!
	public short EndW (boolean ok, VAR_String pFN)
	{
		if (ok) {
			if (fDBG) astrid_meta.disp_all("EndDataWrite");

			int tDel = 0 ;
			ListIterator<astrid_meta> it = astrid_meta.hd.listIterator() ;
			while (it.hasNext()) {
				astrid_meta meta = it.next() ;
				// Entries flagged by CurID belong to live tasks and are kept.
				if (meta.fnd) continue ;
				Uri uri = Uri.withAppendedPath(util.AstridMeta_URI(), "" + meta.iID) ;
				int nDel = util_base.appResolver.delete (uri, null, null);
				if (fDBG) DebugDB ("EndDataWrite", meta.disp() + " / " + Ass("nDel", nDel)) ;
				// An entry leaves the in-memory list only when the provider reports rows deleted;
				// on a failed delete it stays for the next run.
				if (nDel > 0) { tDel += nDel ; it.remove() ; }
			}
			if (fDBG && tDel > 0) astrid_meta.disp_all("EndDataWrite");
			DispHIF_Changes () ;
             
			// FoundDups may alter the hash records, so changes are shown a second time before
			// saving.
			if (FoundDups()) DispHIF_Changes () ;
			SaveHIF (false) ;
		}
		return super.EndW (ok, pFN) ;
	}

	/**
	 * Builds a task's tag list from memory, without a provider query: each value whose taskID
	 * matches is joined with ",". For example, task 7 with tags "home" and "urgent" gives
	 * "home,urgent".
	 */
	private String AstridLists (ItemID ID)
	{
		Time_BEGIN ("AstridLists");
		int iID_1 = atoi (ID.item);

		String tags = "" ;
		for (astrid_meta meta : astrid_meta.hd)
		{
			if (iID_1 == meta.taskID) tags = Combine (tags, ",", meta.value) ;
		}

		Time_END ("AstridLists");
		return tags ;
	}

	/**
	 * Removes a task's tags from both the shared list and the provider, selecting rows by key
	 * "tags-tag" and the task ID. The result is the provider's delete count, so 0 means no rows
	 * were matched.
	 */
	private int del_meta (ItemID ID)
	{
		int iID_1 = atoi (ID.item);

		ListIterator<astrid_meta> it = astrid_meta.hd.listIterator() ;
		while (it.hasNext()) {
			astrid_meta meta = it.next() ;
			if (iID_1 != meta.taskID) continue ;
			DebugExotic ("del_meta", meta.disp() + " removed");
			it.remove() ;
		}
		String WH = sel_AND (Apo("key","tags-tag"), Apo("task",ID.item));
		int nDel = util_base.appResolver.delete (util.AstridMeta_URI(), WH, null);
		DebugDB ("del_meta", ID.PairInfo() + " " + Ass("nDel", nDel));
		return nDel ;
	}
	/**
	 * Replaces all of a task's tags: it clears the old rows first, then inserts one row per
	 * comma-separated token after trimming spaces. Only inserts that return a URI are added to
	 * astrid_meta.hd, with the row ID taken from the URI's last segment.
	 */
	private void ToDatCat (
		ItemID ID,			//	Key and Parent
		String VAT)		//	Comma separated String
	{
		del_meta (ID) ;
		tokens tk = new tokens (VAT, ",");
		while (tk.NextToken()) {
			String tag = CutSP (tk.token) ;

			ContentValues values = new ContentValues() ;
			ToDat(values, "key","tags-tag") ;
			ToDat(values, "task", ID.item) ;
			ToDat(values, "value", tag) ;

			Uri rslt = util_base.appResolver.insert(util.AstridMeta_URI(), values) ;
			DebugDB ("ToDatCat", "rslt=" + rslt + " " + Apo(tag));
			if (rslt != null) {
				int rID = atoi (rslt.getLastPathSegment()) ;
				astrid_meta meta = new astrid_meta (rID, atoi(ID.item), tag) ;
				astrid_meta.hd.add (meta) ;
			}
		}
	}

	//	return CSV of all bits
	private String EngCat ()
	{
		// Joins the engine's CATEGORIES array with ", ". ToDatCat splits on "," and trims each
		// token, so ["a","b"] becomes "a, b" and then the tags "a" and "b".
		int vID = GetValueID ("CATEGORIES");
		int nAr = GetArrSize (vID);

		String VAT = "" ;
		for (int i=0; i<nAr; i++) {
			String v = Eng (vID, i);
			DebugDB ("EngCat", "i=" + i + " " + Apo("v", v)) ;
			VAT = Combine (VAT, ", ", v) ;
		}
		DebugDB ("EngCat", Apo("cat", VAT) + " " + len_(nAr));
		return VAT ;
	}

	//	This routine does more than simple compare - it Updates the Hash
	public boolean SameHash (
		char cLast,
		tasks_entry te)
	{
		// The local BOOL named fDS shadows the field of the same name inside this method, and it
		// receives whether the stored hash matched.
		String My = TAG_S ("SameHash");
		long h1 = te.GetHash ("h1", null, true, false) ;

		LONG hOLD = Long() ;
		BOOL fDS = Bool() ;

		// Passes the recurrence rule and due time as hash parameters, so a change in either is
		// treated as a change to the task.
		haParams hp = haParams.haP_rr (te.rrule.get());
		hp.sBEG = te.due;
		boolean fnd = UpdateHIF (cLast, te.iID, null, ast_account, h1, 0, hOLD, te.title, hp, false, fDS, false, false) ;
		if (fDBG) DebugDB (My, sum_(te.title) + " / " + Apo("mode",cLast) + " / " + Bo("fnd",fnd) + " / " + Ass ("hNEW", h1, "hOLD", hOLD.l) + " / " + Bo("same", fDS));
		return fDS.flag ;
	}

	//	Return ret=1 if fOut Match, but do not return Item Detail unless we have to!!!!
	//	this is called ReadFields -- but it is a compare only in ALL cases!
	protected int cmp_elems (
		account   smSrc, 
		HIF_elem  c1, 
		HIF_elem  c2)
	{
		Time_BEGIN ("cmp_elems") ;
		if (fDBG) DebugDB ("cmp_elems", iID_(c1.iID) + " / " + Apo(c2.iID));
		INT ret = Int(0) ;
		// A record with an empty title never matches, so the result is 0.
		if (empty(c1.title))	ret.i= 0;
		else if (c1.h == c2.h) {
			if (fDBG) DebugDB ("cmp_elems", "=h= " + c1.h + " " + Ass("c1.iID", c1.iID) + " / " + Ass("c2.iID", c2.iID) + " " + Apo(c1.title) + " " + Apo(c1.ha.org));
			ret.i= 1 ;
		}
		else {
			// The hashes differ, so both tasks are read in full and compared field by field. If
			// either read fails, ret stays 0 and the pair counts as different.
			tasks_entry te1 = new tasks_entry (this);
			tasks_entry te2 = new tasks_entry (this);

			//	If that Read fails - we don't want to perturb any prior error....
			short rslt = ReadFields (new ItemID(c1.iID), te1) ;
			if (rslt==0) {
				rslt = ReadFields (new ItemID(c2.iID), te2) ;
				if (rslt==0) {
					boolean fEQ = te1.eq_te(null, te2, ret) ;
					// eq_te may have set ret itself; a false result forces it back to 0.
					if (!fEQ) ret.i= 0;
					if (fDBG) DebugDB ("cmp_elems", Bo("eq",fEQ));
				}
			}
		}
		if (fDBG) DebugDB ("cmp_elems", Ass ("rslt", ret));

		Time_END("cmp_elems");
		return ret.i;
	}

	protected int del_elem (
		account   smSrc,
		HIF_elem  c1)
	{
		// Deletes with mode 'e' and no key, and returns 1 only when the delete reported 0.
		short rslt = DeleteFields (new ItemID(c1.iID), null, 'e') ;
		DebugDB ("del_elem", smSrc.disp() + " / " + iID_(c1.iID) + " " + Apo(c1.title) + " / " + E(rslt));
		return (rslt == 0) ? 1 : 0;
	}

	protected void get_elem (
		account   smSrc,
		HIF_elem  c1,
		int       rKey)
	{
	}

	protected int tch_elem (
		account   smSrc,
		HIF_elem  c1)
	{
		// Always reports success and touches nothing.
		DebugDB ("tch_elem", smSrc.disp() + " / " + iID_(c1.iID));
		return 1;
	}

	/**
	 * Maps te.prio to the value stored in "importance", and PrioS reverses it for values 0 to 9.
	 * Under scheme_1_5_9 a fixed table is used, e.g. 5 becomes 1 and 9 becomes 2. Otherwise 1 to 9
	 * shift down by one except 3 becomes 2 and 4 becomes 9, e.g. 6 becomes 5. Any out-of-range
	 * input gives 3.
	 */
	private static int PrioA (int pASTRID)
	{
		int outlookPrio ;

		if (profile.scheme_1_5_9) {
			switch (pASTRID)
			{
			case 1  : outlookPrio = 0;
				break;
			case 2  : outlookPrio = 4;
				break;
			case 3  : outlookPrio = 5;
				break;
			case 4  : outlookPrio = 6;
				break;
			case 5  : outlookPrio = 1;
				break;
			case 6  : outlookPrio = 7;
				break;
			case 7  : outlookPrio = 8;
				break;
			case 8  : outlookPrio = 9;
				break;
			case 9  : outlookPrio = 2;
				break;
			default : outlookPrio = 3;
				break;
			}
		} else {
			if (pASTRID <= 0 || pASTRID > 9) outlookPrio = 3 ;
			else if (pASTRID == 4)	outlookPrio = 9 ;
			else if (pASTRID == 3)	outlookPrio = 2 ;
			else					outlookPrio = pASTRID - 1 ;
		}
		return (outlookPrio) ;
	}

	/**
	 * Maps a stored "importance" value back to te.prio and inverts PrioA for inputs 0 to 9.
	 * Without scheme_1_5_9, 9 becomes 4 and 2 becomes 3. Under either scheme 3 and out-of-range
	 * values give 0.
	 */
	private static int PrioS (int outlookPrio)
	{
		int pASTRID ;

		if (profile.scheme_1_5_9) {
			switch (outlookPrio)
			{
			case 0  : pASTRID = 1;
				break;
			case 2  : pASTRID = 9;
				break;
			case 4  : pASTRID = 2;
				break;
			case 5  : pASTRID = 3;
				break;
			case 6  : pASTRID = 4;
				break;
			case 1  : pASTRID = 5;
				break;
			case 7  : pASTRID = 6;
				break;
			case 8  : pASTRID = 7;
				break;
			case 9  : pASTRID = 8;
				break;
			default : pASTRID = 0;
				break;
			}
		} else {
			if (outlookPrio == 3 || outlookPrio < 0 || outlookPrio > 9) pASTRID = 0 ;
			else if (outlookPrio == 9)										pASTRID = 4 ;
			else															pASTRID = 1 + outlookPrio ;
		}
		return (pASTRID) ;
	}

	public void assign (cur_util cOUT, tasks_entry te)
	{
		String My = TAG_S ("assign");
		boolean fDBG_1 = fDBG;

		int i=0 ;
		// The columns are read in the order of util_tasks.Astrid_PROJ, and i advances once per
		// column, so this order must match that projection.
		te.iID				= cOUT.Dat(i++) ;
		te.title			= cOUT.Dat(i++) ;
		te.loc_dsc		(cOUT.Dat(i++));

		long due = cOUT.DatL(i++) ;
		te.due.assign (due, "system") ;
		te.prio			= PrioS (cOUT.DatI(i++)) ;
		long compl = cOUT.DatL(i++) ;
		te.compl.assign (compl, "system") ;
		long dele = cOUT.DatL(i++) ;
		te.dele.assign (dele, "system") ;
		// A deletion time takes precedence over completion: deleted gives 3, completed gives 0,
		// otherwise 2.
		te.status = (dele != 0) ? 3 : (compl != 0) ? 0 : 2 ;

		// The stored rule carries an "RRULE:" prefix, which UpdateFields adds back on write.
		String rrule = CutBegin (cOUT.Dat(i++),"RRULE:") ;
		te.rrule.set (rrule) ;

		long snooze = cOUT.DatL(i++) ;
		if (fDBG_1)  DebugExotic(My, Ass("due", due) + " / " + Ass("snooze",snooze));
		// The alarm counts as set only when both times are non-zero and snooze comes before due.
		// The offset is whole minutes, truncated: due minus snooze of 900000 ms gives 15.
		te.hasAlarm = (due != 0 && snooze != 0 && due > snooze) ;
		te.alarm = (te.hasAlarm) ? (int) ((due - snooze)/60000) : -1 ;
		if (fDBG_1)  DebugExotic(My, Ass("alarm",te.alarm) + " / " + new tzTime(snooze,"system").disp() );
	}

	public short ReadFields (
		ItemID	ID,				//	Key and Parent
		tasks_entry te)
	{
		short rslt = 404 ;

		// An empty ID returns 0 without filling te. A null cursor sets the break and memory flags
		// and returns 420, and a missing row leaves 404.
		if (empty(ID)) { rslt=0 ; }
		else {
			Uri uri = Uri.withAppendedPath (util.Astrid_URI(), ID.item) ;
			fCur = util_base.appResolver.query (uri, util_tasks.Astrid_PROJ, null, null, null) ;
			if (fCur==null) { uiapp.fBreak = true ; uiapp.fMem = true ; return (420) ; }

			if (fCur.moveToFirst()) {
				cur_util cOUT = new cur_util (fCur) ;
				assign (cOUT, te) ;
				te.categories	= AstridLists (ID) ;
				rslt=0 ;
			}
			fCur.close();
		}
		return (rslt) ;
	}

	public short ReadFields (ItemID ID, boolean fST_EN)
	{
		tasks_entry te = new tasks_entry (this) ;
		short rslt = ReadFields (ID, te) ;

		if (rslt==0 && fST_EN) {
			if (fDBG) DebugBlock ("ReadFields", iID_(te.iID) + " " + Apo(te.title));

			boolean fNoTime = te.is_date() ;
			// The rule is sent only when the due time is valid; otherwise an empty rule goes to
			// the engine.
			String  rrule = (te.due.is_valid()) ? te.rrule.get() : "" ;
			boolean fUserZO = !fNoTime && profile.tsk_userZone && !enabled.javaZoneOut ;
			String tz = (enabled.javaZoneOut) ? util_time.SystemTZ() : te.due.tz;

			ToEng ("ISEVENT", "0") ;
			ToEng ("USERZONE", fUserZO) ;
			ToEng ("DTZ", util_time.tzInfo (tz)) ;

			tzTime dt = new tzTime(te.start);
			if (fNoTime) dt.tz = util_time.SystemTZ() ;
			ToEngTZ ("DTSTART_UZO", dt, true) ;
			ToEng	("SUMMARY",			te.title		);
			ToEng	("LOCATION",		te.loc			);
			ToEng	("DESCRIPTION",	te.dsc			);
			ToEngTZ ("DUE", te.due, true)			;
			ToEng	("PRIORITY",		te.prio			);
			ToEngTZ ("COMPLETED", te.compl, true)		;
			ToEng	("STATUS",		te.status		);
			ToEng	("RRULE_INT", util_rrule.RR_extended(rrule, te.start_due().TimeMilli(), 0, te.rrule.tUNT.TimeMilli(), fNoTime)) ;

			int vID = GetValueID ("CATEGORIES") ;
			int i = 0 ;

			tokens tk = new tokens (te.categories, ",");
			while (tk.NextToken()) {
				String tag = CutSP (tk.token) ;
				// Empty tokens are skipped and i advances only for real tags, so "a,,b" fills
				// indexes 0 and 1 with no gap.
				if (empty(tag)) {
					DebugExotic ("ReadFields", Ass("arr", i) + " / " + Apo("v", tag));
				} else {
					ToEng (vID, i++, tag) ;
				}
			}

			if (te.hasAlarm) {
				tzTime atz = new tzTime (te.due) ;
				if (atz.is_date()) atz.tz = util_time.SystemTZ() ;
				long fStart = atz.TimeMilli() ;

				atz.tz = util_time.tzInfo (atz.tz) ;
				// The alarm is sent as an absolute time: a due time of 10:00 with a 15-minute
				// alarm gives 09:45. A date-only due time is first placed in the system zone.
				long sBEG = fStart - te.alarm * 60000L ;
				atz.time = util_time.Time8601 (sBEG, atz.tz) ;
				ToEngTZ ("ALARM_TIME", atz, false) ;
			}

			// With durW set, the hash is updated under the last write mode. Otherwise it is
			// read-mode 'R', and a changed hash is marked 'c' for this task.
			if (durW)	SameHash (fLast, te) ;
			else {
				if (!SameHash ('R',te)) {
					haParams hp = haParams.haZ() ;
					hp.sBEG = te.due ;
					MarkHash ('c', ID, 0, ast_account, te.title, hp) ;
				}
			}
			if (fDBG) DebugEndBlock ("ReadFields");
		}
		return (rslt) ;
	}

	public short UpdateFields 
	(
		ItemID		ID,
		boolean		fInsert,
		tasks_entry te	
	) 
	{
		// An item that already has an ID but no UID gets a new UID first.
		if (empty(te.uid) && !empty(ID))	CreateNewUID (ID.item) ;

		// Date-only values are converted with an empty zone instead of their own zone.
		String tzAst = te.due.is_date() ? "" : te.due.tz ;
		long due = util_time.TimeMilli (te.due.time, tzAst);
		tzAst = te.compl.is_date() ? "" : te.compl.tz ;
		long compl = util_time.TimeMilli (te.compl.time, tzAst);
		tzAst = te.dele.is_date() ? "" : te.dele.tz ;
		long dele = util_time.TimeMilli (te.dele.time, tzAst);

		// Writes the snooze time back from the alarm offset, e.g. a 15-minute alarm gives due
		// minus 900000 ms. It is written only when hasAlarm is set.
		long snooze = due - ((long)te.alarm * 60000);

		switch (te.status) {
		case 0:  //Completed
			// Completed status needs a completion time, so Now() is used if none was given;
			// InProgress always clears it.
			if (compl==0)		compl = Now();
			break;

		case 2:  //InProgress
			compl = 0 ;
			break;

		case 3:  //Deleted
			if (dele==0)		dele = Now();
			break;
		}
		String rrule = te.rrule.get();
		if (!empty(rrule)) rrule = "RRULE:" + rrule ;
		// The location is kept in angle brackets ahead of the description, separated by a line
		// feed.
		String notes = CombineLF(empty(te.loc) ? "" : "<" + te.loc + ">", te.dsc) ;

		fCV = new ContentValues();
		ToDat	("title",		te.title)		; //  summary
		ToDat	("notes",		notes )		; //  description
		ToDatTA	("dueDate",		due, false)	 ; //  dtDue
		ToDatL	("importance",	PrioA(te.prio)) ;
		ToDatTA	("completed",	compl,false)	 ; //  completed
		ToDat ("recurrence",	rrule)	;

		if (te.hasAlarm) {
			ToDatTA	("snoozeTime",	snooze,false)	;
		}

		if (fInsert) {
			Uri rslt = util_base.appResolver.insert (util.Astrid_URI(), fCV) ;
			if (rslt == null) return (404) ;

			// A new item takes its ID from the inserted row's URI and has no parent.
			ID.item	  = rslt.getLastPathSegment() ;
			ID.parent = "" ;
		} else {
			Uri itemUri = Uri.withAppendedPath (util.Astrid_URI(), ID.item) ;
			int count = util_base.appResolver.update (itemUri, fCV, null, null) ;
			if (count <= 0) return (404) ;
		}
		// Tags are rewritten only after the task write succeeds. A failed insert or update returns
		// 404 before this point, so the old tags remain.
		ToDatCat (ID, te.categories) ;

		DebugDB ("UpdateFields", ID.PairInfo() + " " + Bo("ins",fInsert) + ": " + Apo(te.title));
		fLast = (fInsert) ? 'I' : 'U' ;
		return (0) ;
	}

	public short UpdateFields 
	(
		ItemID ID,
		boolean fInsert,
		boolean fST_EN
	)
	{
		tasks_entry te = new tasks_entry(this) ;
		te.title			= Eng	("SUMMARY")		;
		te.loc				= Eng	("LOCATION")	;
		te.dsc				= Eng	("DESCRIPTION")	;
		te.due				= EngTZTime ("DUE") ;
		te.start			= EngTZTime("DTSTART") ;
		te.end				= EngTZTime("DTEND") ;
		te.prio				= EngI("PRIORITY")	;
		te.status			= EngI ("STATUS") ;
		EngI ("CLASS", te.vis) ;
		Eng	("GEO_LAT",		te.geo_lat)		;
		Eng	("GEO_LONG",		te.geo_long)		;
		te.uid			= Eng ("UID");
		te.rrule.set	(Eng ("RRULE_INT"));
		te.orig			= EngTZTime("ORIGSTART") ;
		Eng	("PERCENT-COMPLETE",  te.percent) ;
		te.compl		= EngTZTime("COMPLETED") ;
		te.categories	= EngCat() ;
		te.alarm = -1 ;
		te.hasAlarm = false ;

		// The due time is the reference for the alarm, and a date-only due time is taken in the
		// system zone.
		tzTime atz = new tzTime(te.due);
		if (atz.is_date()) atz.tz = util_time.SystemTZ() ;
		long fStart = atz.TimeMilli() ;

		String alarmStr = Eng ("ALARM_TIME") ;
		if (empty(alarmStr)) {
			if (fDBG) DebugExotic ("UpdateFields", "no alarm");
		} else {
			String zone = EngTZ ("ALARM_TIME") ;
			long tAlarm = util_time.TimeMilli (alarmStr, zone);
			long lDIFF = (fStart - tAlarm);
			if (fDBG) {
				DebugDB ("UpdateFields", Apo("tAlarmS", alarmStr) + " " + Parans(zone)) ;
				DebugDB ("UpdateFields", Ass("tAlarm", TD(tAlarm)) + " / " + Ass("fStart", TD(fStart)) + " " + Bo("before", tAlarm <= fStart));
			}
			// The offset is rounded to the nearest minute by adding 30 seconds before dividing: an
			// alarm 899 seconds before due gives (899000+30000)/60000 = 15 minutes.
			te.alarm =  (int) ((lDIFF + 30000)/60000) ;
			te.hasAlarm = true;

			if (fDBG) {
				double dHours = (double) (te.alarm) ;
				dHours = dHours / 60 ;
				DebugDB ("UpdateFields", alarmStr + " => " + tAlarm);
				DebugDB ("UpdateFields", Ass("mins", te.alarm) + " / " + Ass("hours", dHours) + " " + Parans(((lDIFF + 30000) < 0) ? "after" : "before"));
			}
		}
		return (UpdateFields (ID, fInsert, te)) ;
	}

	public short DeleteFields (ItemID ID)
		{ return DeleteFields (ID, "", 'D') ; }

	public short DeleteFields (
		ItemID ID,
		String lKey,
		char   mode)
	{
		// An empty ID is a successful no-op and marks no hash.
		if (empty(ID)) return (0) ;

		DebugDB ("DeleteFields", ID.PairInfo());
		short rslt = 0 ;

		Uri itemUri = Uri.withAppendedPath (util.Astrid_URI(), ID.item) ;
		int nDel = util_base.appResolver.delete (itemUri, null, null);
		// When the task row is not found the result is 404 and its tags are kept. The hash is
		// still marked with the given mode.
		if (nDel <= 0)  rslt = 404;
		else {
			int mRslt = del_meta (ID) ;
			DebugDB ("DeleteFields", "delete: " + ID.PairInfo() + " / " + Ass("mRslt", mRslt)) ;
		}

		MarkHash (mode, ID, 0, ast_account, lKey) ;
		DebugDB ("DeleteFields", "delete: " + ID.PairInfo(rslt) + " / " + Ass ("rslt", nDel)) ;
		return (rslt) ;
	}
}
