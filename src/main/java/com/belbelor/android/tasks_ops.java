/*
 * Connects a tasks content provider to a sync engine and a sync history: it reads provider rows
 * into tasks_entry objects, hashes them against the history to decide what changed, copies fields
 * into the engine, and writes engine data back as provider inserts, updates and deletes. CurID
 * runs once per cursor row, registers the entry in tasks_entry.tHd and decides whether it changed;
 * ReadFields later finds that entry again by id, keeps it in fte and copies it to the engine.
 * UpdateFields(ItemID, …) fills fte from engine values and writes it through
 * UpdateFields(tasks_entry, …). Recurring tasks keep their exception dates as extra provider rows
 * sharing the uid, which OrigList, UpdateExDates and CreateExDate maintain. HandleDups removes
 * duplicate items per in-use account under a one-minute limit. Writers share fCV, the
 * ContentValues being built, and reset it before filling it.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.STR;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.LinkedList;

public class tasks_ops extends ds_groups {

	static private String TAG_S(String r) {return TAG_Cl(tasks_ops.class, r);}

	/**
	 * Accounts indexed in parallel with fAccGrp; MyN and EngCat search it for an account's
	 * position so they can pick that account's group list.
	 */
	protected account[] fAccs = null;
	/**
	 * Per-account lists of account group names; ToEng_Cat always sends them first, and EngCat
	 * drops categories found in them.
	 */
	protected list_STR[] fAccGrp = null;
	/**
	 * Optional mirror of reads, writes and deletes; every use checks it for null first.
	 */
	public tasks_cal tsc = null;
	/**
	 * Mode ('I' or 'U') of the last engine-to-provider write; ReadFields passes it to SameHash
	 * while durW is set.
	 */
	private char fLastMode = 0;
	/**
	 * Account index used for the last rAcc load, so CurID reloads rAcc only when fRN_n moves to
	 * another account.
	 */
	protected int fRN_sv;
	protected Uri tskUri = util.TASKS_URI();

	/**
	 * Entry currently being read or written; ReadFields and UpdateFields set it, and ToEng_Cat,
	 * MyN and NowAlarm read it, so it must be set before they are called.
	 */
	private tasks_entry fte = null;

	/** modification time set on written entries */
	public long mNext = 0;
	/** time of the last sync, items modified later count as changed */
	public long mLast = 0;
	public long mResume = 0;

	/**
	 * Highest numeric aID seen; ToDatL_aID asks CreID for a number starting at high_aID + 1, and
	 * DupUpdate raises it before renumbering.
	 */
	protected int high_aID = 0;
	public eng_entry elt = null;
	/**
	 * Known rows (iID, aID, title) seen in this read pass; CheckDup uses it to detect two rows
	 * sharing one aID and requires it to be non-null.
	 */
	protected list_util<HIF_elem> aID_hd = null;

	public tasks_ops() {
		super(datastore.ds_TSK);
	}

	public tasks_ops(VAR_module u) {super(u);}

	private void tsc_update(tasks_entry te) {
		Time_BEGIN("tsc.update");
		tsc.update('R', -1, te);
		Time_END("tsc.update");
	}

	/**
	 * Takes a number from CreID starting at high_aID + 1, stores it in te.aID with an "x" prefix
	 * and puts the bare number in the "aID" column of fCV; e.g. high_aID 7 and CreID returning 8
	 * give aID "x8" and column value 8.
	 */
	private void ToDatL_aID(tasks_entry te) {
		int aID = CreID(high_aID+1);
		te.aID = "x" + aID;
		ToDatL("aID", aID);
	}
	/**
	 * Removes a leading "x" and parses the rest, so "x12" gives 12.
	 */
	private int Get_aID_int(String aID) {
		return atoi(CutBegin(aID, "x"));
	}

	/**
	 * Gives te a fresh aID and writes only that column to its provider row; high_aID is first
	 * raised to te's current number, so with te.aID "x5" and high_aID 3 the new number is
	 * requested from 6.
	 */
	protected void DupUpdate(tasks_entry te) {
		if (fDBG) DebugDB("DupUpdate", "*** dup *** " + iID_(te.iID) + " " + aID_(te.aID) + " / " + Apo("title", te.title));
		fCV = new ContentValues();
		high_aID = Max(high_aID, Get_aID_int(te.aID));
		ToDatL_aID(te);

		Uri retUri = Uri.withAppendedPath(tskUri, te.iID);
		int rslt = util_info.appResolver.update(retUri, fCV, null, null);
		if (fDBG) DebugDB("DupUpdate", "*** dup *** " + iID_(te.iID) + " " + aID_(te.aID) + " / " + Apo("title", te.title) + " / " + Ass("rslt", rslt));
	}

	/**
	 * Walks aID_hd: an element with te's iID means the row is already known, and any other element
	 * with the same aID means two rows share an aID, so te is renumbered. After DupUpdate, later
	 * comparisons in the loop use te's new aID.
	 */
	private void CheckDup(tasks_entry te) {
		HIF_elem x;
		boolean same = false;
		aID_hd.start(); while (aID_hd.hasNext()) {
			x = aID_hd.next(); if (eq(x.iID, te.iID)) {same = true; continue;}
			if (!eq(x.aID, te.aID)) continue;
			if (fDBG) DebugDB("CheckDup", aID_(te.aID) + ": "
							+ iID_(te.iID) + " / " + Apo(te.title) + " <=> "
							+ iID_(x.iID) + " / " + Apo(x.title)
			);

			// te duplicates x
			DupUpdate(te);
		}
		// Only rows not yet listed are added, carrying the aID they hold now, which may already be
		// renumbered.
		if (!same) {
			if (fDBG) DebugDB("CheckDup", aID_(te.aID) + ": " + iID_(te.iID) + " / " + Apo(te.title) + " *ADD*");

			x = new HIF_elem(fDS);
			x.iID = te.iID;
			x.aID = te.aID;
			x.title = te.title;
			aID_hd.insert(x);
		}
	}

	/** Deletes the task, or turns an exception with dates into a cancelled one */
	private void DoDel(tasks_entry te, boolean exc) {
		int rslt;

		// Callers pass the "has start or due" flag as exc; in that case an exception row is kept
		// but blanked (dates set to tz0, location and description emptied, status 3) instead of
		// being deleted by aID.
		if (te.orig.is_valid() && exc) {
			tzTime tzDel = tzTime.tz0();
			fCV = new ContentValues();
			ToDatTZ("due", tzDel);
			ToDatTZ("start", tzDel);
			ToDatTZ("end", tzDel);
			ToDat("location", ""); ToDat("description", "");
			ToDatL("status", 3L);

			Uri retUri = Uri.withAppendedPath(util.TASKS_URI(), te.iID);
			rslt = util_info.appResolver.update(retUri, fCV, null, null);
			if (fDBG) DebugDB("DoDel", "(convert to del) " + Ass("rslt", rslt));
		} else {
			DeleteFields(new ItemID(te.aID));
		}
	}

	/**
	 * Checks a task read from the provider for duplicates and compares it with the history.
	 * @param te task entry read from provider
	 * @param exc task is a cancelled exception
	 */
	private void Do_v(tasks_entry te, boolean exc) {
		Time_BEGIN("Do_V");
		if (fDBG) DebugDB("Do_V", "a) " + te.iID_() + " / " + te.aID_());

		// Groups are loaded before the duplicate check and hashing, so the hash is taken with the
		// entry's groups in place.
		te.GetGroups();
		CheckDup(te);

		// SameHash also records the result in the history, so this call changes history as well as
		// isChanged.
		isChanged = !SameHash('R', te, exc);

		// Insert into temp table for tasks_cal (Desktop View)
		if (tsc != null) tsc_update(te);

		if (fDBG) DebugDB("Do_V", "b) " + te.iID_() + " / " + te.aID_());
		Time_END("Do_V");
	}

	/**
	 * Builds a tasks_entry from the current cursor row and adds it to tHd, so ReadFields and
	 * DeleteFields can find it later by id. It returns the aID to keep the item, or "" for
	 * cancelled exceptions and deleted done tasks. Cases are tried in order: forced slow sync,
	 * done task, cancelled exception or engCRC, and finally the quick check of the modified time
	 * against mLast.
	 */
	@Override
	protected String CurID() {
		tasks_entry te = new tasks_entry(this);
		te.Dat_te(fCur, false, true, false, null, 'C');
		tasks_entry.tHd.insert(te);

		if (fRN_sv != fRN_n) {fRN_sv = fRN_n; rAcc.assign(fDSi.acc(fRN_n));}
		boolean due = (te.start.is_valid() || te.due.is_valid());
		// An exception row (orig valid) with neither start nor due that is cancelled; it is hashed
		// as an exception but not returned.
		boolean exc = te.orig.is_valid() && !due && te.cancel();
		boolean done = profile.del_done && te.done();

		if (fDBG) DebugBlock("CurID", iID_(te.iID) + " / " + aID_(te.aID) + " / " + Apo(te.title)
				+ (exc ? " (delExc)" :"") + (done ? " (delDone)" :""));

		// In forced slow mode, items that are neither cancelled exceptions nor done tasks are
		// recorded with hash 0 and their rrule, then checked fully by Do_v.
		if (fDS.lForceSlow && !exc && !done) {
			haParams p = haParams.haP_org(te.uid);
			p.rr = te.rrule.get();
			MarkHash('R', te.iID, te.aID, 0, rAcc, te.title, p);
		} else
		if (done) DoDel(te, due); else if (exc || fDS.engCRC) {
			// NOP
		} else if (mLast != 0) {
			// item counts as changed if modified since last sync
			long modified = DatL(24);
			// A modified value of 0 skips the quick path, so the row is compared by hash in Do_v;
			// e.g. mLast 1000 and modified 900 give isChanged false.
			if (modified != 0) {
				isChanged = (modified > mLast);
				if (fDBG) DebugDB("CurID", iID_(te.iID) + " " + aID_(te.aID) + " " + Bo("isChanged", isChanged)
				+ " " + util_time.LDateTime(modified, false) + " / " + Apo(te.title));

				// An unchanged item is still marked in the history and mirrored to tsc, then
				// returned early unless doCre_hif asks for the full path.
				if (!isChanged) {
					Time_BEGIN("CurID o");
					MarkHash_te('R', te);
					Time_END("CurID o");
					if (!doCre_hif) {
						if (tsc != null) tsc_update(te);
						if (fDBG) DebugEndBlock("CurID");
						return te.aID;
					}
				}
			}
		}

		// Done tasks never reach the hash comparison; cancelled exceptions do, with exc set.
		if (!done) Do_v(te, exc);

		if (fDBG) DebugEndBlock("CurID");

		return (exc || done) ? "" : te.aID;
	}

	/**
	 * Hashes the entry together with the original dates of its exception rows and records it under
	 * mode md. A recurring series without its own original start is recorded with orig -1 instead
	 * of an invalid time.
	 */
	private void MarkHash_te(char md, tasks_entry te) {
		String rrule = te.valid() ? te.rrule.get() : "";
		tzTime orig = new tzTime(te.orig); if (!orig.is_valid() && !empty(rrule)) orig.assign(-1L);
		long h1 = te.GetHash("h1", OrigList(te, false), true, true);
		if (fDBG) DebugExotic("MarkHash_te", iID_(te.iID) + " / " + aID_(te.aID) + " / " + Ass("h1", h1));
		haParams p = haParams.haP_org(te.uid);
		p.add_more(false, orig, te.start_due_dc(), null, te.rrule.get());
		MarkHash(md, te.iID, te.aID, h1, te.acc, te.title, p);
	}

	/**
	 * The lookup uses the STR built by Str(s, true) while the raw string is what gets stored;
	 * empty values are dropped.
	 */
	private void UniqueInsert(list_STR lst, String s) {
		STR sSTR = Str(s, true);
		if (!empty(sSTR) && !lst.fnd(sSTR)) lst.insert(s);
	}
	/**
	 * Adds s to lst2 only if it is found in neither list; ToEng_Cat uses it to keep categories
	 * that are not already account groups.
	 */
	private void UniqueInsert(list_STR lst1, list_STR lst2, String s) {
		STR sSTR = Str(s, true);
		if (!empty(sSTR) && !lst1.fnd(sSTR) && !lst2.fnd(sSTR)) lst2.insert(s);
	}

	/**
	 * Collects into lst the names of groups that belong to acc and pass IsACC, skipping
	 * duplicates; aN only appears in the trace.
	 */
	protected void AddAccGroups(list_STR lst, account acc, int aN) {
		// account groups
		String gr, gr2, gNam;
		int n = GroupN();
		for (int i=0; i<n; i++) {
			if (!util_groups.IsMyGroupAccount(fGrpArr, i, acc) || !IsACC(i)) continue;

			gNam=GroupName(i);

			if (fDBG) {
				gr=GroupTitle(i); gr2 = eq(gNam, gr) ? "" : SP___Apo("title", gr);
				DebugExotic("AddAccGroups", i_(i) + " " + Ass("aN", aN) + " " + acc.disp() + " / " + Ass("rowID", GroupID(i)) + " " + Apo("gNam", gNam)
				+ gr2
				+ " " + Apo("notes", GroupNotes(i))
				);
			}
			// avoid duplicates
			UniqueInsert(lst, gNam);
		}
	}

	/**
	* @return index of fte.acc in fAccs (0 or greater) or -1 on error
	*/
	private int MyN() {
		int n1 = fAccs.length;
		for (int n=0; n<n1; n++) {
			if (account.eq(fte.acc, fAccs[n])) return n;
		}
		// Without an exact match, index 0 is used only when there is one account, its any flag
		// differs from fte.acc's, and both accounts have null names and types; every other case
		// gives -1.
		account acc = fAccs[0];
		if (n1 > 1 || fte.acc.any == acc.any || !is_Null(fte.acc.name) || !is_Null(acc.name) || !is_Null(fte.acc.type) || !is_Null(acc.type))  // sorry, not handled here
				return -1;
		return 0;
	}

	/**
	 * Turns fte.categories (comma-separated) into the engine's CATEGORIES array. Numeric tokens
	 * above 0 are group row ids resolved to names through MyGroupIndex, and other tokens stay as
	 * text. The account's groups are written first, then the remaining names, with contiguous
	 * indices; e.g. account groups [A, B] and categories "Work" give A, B, Work at 0, 1, 2.
	 */
	private void ToEng_Cat() {
		int nn = MyN();
		int catID = GetValueID("CATEGORIES");
		if (fDBG) DebugDB("ToEng_Cat", Apo("cat", fte.categories) + " " + fte.acc.disp() + " " + Ass("nn", nn));

		String s;
		// grp2 is the shared per-account list, or an empty one when MyN fails; it is only read
		// here, because UniqueInsert adds to grp3.
		list_STR grp, grp2 = (nn >= 0) ? fAccGrp[nn] : new list_STR(), grp3 = new list_STR();
		tokens tok = new tokens(fte.categories, ",");

		while (tok.NextToken()) {
			s=CutSP(tok.token);
			int x = atoi(s);
			int gIdx = -1;

			if (x > 0) {
				gIdx = MyGroupIndex(x, fte.acc);
				if (gIdx >= 0) s = GroupName(gIdx);
			}
			if (fDBG) DebugExotic("ToEng_Cat", i_(gIdx) + " " + Ass("tI", x) + " " + Apo("gNam", s));

			// avoid duplicates
			UniqueInsert(grp2, grp3, s);
		}

		// compare per-entry groups with the collected ones (debug only)
		String aSt = list_STR.toStr(fte.groups, ","), b = Combine(grp2.toStr(","), ",", grp3.toStr(","));
		if (fDBG) DebugDB("ToEng_Cat", Apo("sA", aSt)); if (fDBG) DebugExotic("ToEng_Cat", Apo("sB", b)); if (fDBG) DebugDB("ToEng_Cat", Bo("eq", eq(aSt,b)));

		int i=0;
		grp = grp2; grp.start(); while (grp.hasNext()) {ToEng(catID, i++, ((STR) grp.next()).v);}
		grp = grp3; grp.start(); while (grp.hasNext()) {ToEng(catID, i++, ((STR) grp.next()).v);}

		if (fDBG) DebugDB("ToEng_Cat", "done");
	}

	/**
	 * Returns null when the entry has no rrule. Otherwise it queries every row with the same uid
	 * and returns the valid times of column 17, sorted; rows where that column is invalid are
	 * skipped. With setOrigHash, each counted row is also passed to tsc.
	 */
	private list_tzTime OrigList(tasks_entry te, boolean setOrigHash) {
		if (rrule_entry.empty(te.rrule)) return null;

		String sel = Apo("uid", te.uid);
		list_tzTime lst = new list_tzTime();
		cur_util cu = new cur_util(util.TASKS_URI(), util_divers.TASKS_PROJ, sel);
		while (cu.CStep()) {
			tzTime t = cu.Dat_tzTime(17);
			if (!t.is_valid()) continue; lst.insert(t);

			if (setOrigHash) {
				// also pass each exception to tsc
				tasks_entry te2 = new tasks_entry(this); te2.Dat_te(cu.cur, false, true, false, null, 'O');
				tasks_cal tsc = this.tsc;
				if (tsc != null) tsc.update('R', -1, te2);
			}
		} lst.sort(); return lst;
	}

	/**
	 * Writes each exception date into EXDATES at sub-indices counting up from 0, and passes each
	 * exception row to tsc through OrigList.
	 */
	private void ToEngEXDATES(tasks_entry te) {
		int subID = 0, exID = GetValueID("EXDATES");
		list_tzTime lst = OrigList(te, true); while (lst.hasNext()) {
			tzTime t = lst.next();
			ToEngTZ(exID,subID,t,true);
			if (fDBG) DebugDB("EXDATES", Ass("i", subID) + " " + t.disp());
			subID++;
		}
	}

	/**
	 * Copies the data of the task entry fte to the engine, if copyToEng is set.
	 */
	@Override
	protected short ReadFields(ItemID iID, boolean copyToEng) {
		// An empty id returns 0 without work; an id missing from tHd sets fBreak and fMem and
		// returns 420.
		if (empty(iID)) return 0;

		if ((fte = tasks_entry.te_of(iID)) == null) {uiapp.fBreak = true; uiapp.fMem = true; return 420;}

		Time_BEGIN("ReadFields");

		if (fDBG) DebugBlock("ReadFields", iID.PairInfo() + " " + Bo("copyToEng", copyToEng));
		if (fDBG) DebugDB("ReadFields", iID_(fte.iID) + " / " + aID_(fte.aID));

		// Any exception while copying is logged and the method still returns 0.
		if (copyToEng) try {
			if (fte.groups == null) fte.GetGroups();

			boolean is_date = fte.is_date();
			boolean valid = fte.valid();
			String rr = valid ? fte.rrule.get() : "";
			tzTime orig = valid ? fte.orig : tzTime.tz0();
			// The user-zone flag applies only to timed tasks, when the profile asks for it and
			// javaZoneOut is off.
			boolean userZone = !is_date && profile.tsk_userZone && !enabled.javaZoneOut;
			String tTrg = enabled.javaZoneOut ? util_time.SystemTZ() : fte.due.tz;

			ToEng("ISEVENT", "0");
			ToEng("USERZONE", userZone);
			ToEng("DTZ", util_time.tzInfo(tTrg));
			// An all-day start is given the system zone for DTSTART_UZO only; DTSTART keeps the
			// original value.
			tzTime dts = new tzTime(fte.start); if (is_date) dts.tz = util_time.SystemTZ();
			ToEngTZ("DTSTART_UZO", dts, true);
			ToEng("SUMMARY", fte.title);
			// The description is left out when it equals the title.
			if (!eq(fte.title, fte.dsc)) ToEng("DESCRIPTION", fte.dsc);
			ToEng("LOCATION", fte.loc);
			ToEngTZ("DUE", fte.due, true);
			ToEngTZ("DTSTART", fte.start, true);
			ToEngTZ("DTEND", fte.end, true);
			ToEng("PRIORITY", fte.prio);
			ToEng("STATUS", fte.status);
			ToEng("CLASS", fte.vis);
			ToEng("GEO_LAT", fte.geo_lat);
			ToEng("GEO_LONG", fte.geo_long);
			ToEng("UID", fte.uid);
			ToEngTZ("ORIGSTART", orig, false);
			ToEng("RRULE_INT", util_rrule.RR_extended(rr, fte.start_due().TimeMilli(), 0, fte.rrule.tUNT.TimeMilli(),
							is_date));
			String percent = PercentRange(fte.percent.v);
			if (!empty(percent)) ToEng("PERCENT-COMPLETE", percent);
			ToEng_Cat();

			if (fte.RR_base()) ToEngEXDATES(fte);
			// A negative alarm means none. Otherwise the alarm time is start_due minus alarm
			// minutes in the resolved zone; e.g. alarm 15 and start 10:00 give ALARM_TIME 09:45.
			fte.hasAlarm = fte.alarm >= 0; if (fte.hasAlarm) {
				tzTime tzAl = new tzTime(fte.start_due()); if (tzAl.is_valid()) {
					if (tzAl.is_date()) tzAl.tz = util_time.SystemTZ();
					tzAl.tz = util_time.tzInfo(tzAl.tz);
					tzAl.time = util_time.Time8601(tzAl.TimeMilli() - fte.alarm * 60000L,
						tzAl.tz
					);
					ToEngTZ("ALARM_TIME", tzAl, false);
				}
			}

			if (tsc != null) tsc.update('R', -1, fte);
			// The fields are already in the engine at this point; the recomputed copyToEng only
			// decides whether the history is marked with mode 'c'.
			if (fDS.engCRC) {
				if (durW) {
					SameHash(fLastMode, fte, false);
					copyToEng = false;
				} else {
					copyToEng = !SameHash('R', fte, false);
				}
			}
			if (copyToEng) {
				MarkHash_te('c', fte);
			}
		} catch (Exception e) {DebugStack("ReadFields", e);}

		if (fDBG) DebugEndBlock("ReadFields");
		Time_END("ReadFields");
		return 0;
	}

	// ########################## some HIF functions ###################################################

	public boolean SameHash(char md, tasks_entry te, boolean exc) {

		String TAGx = TAG_S("SameHash");
		Time_BEGIN(TAGx);

		list_tzTime orgs = OrigList(te, false);
		long hORG = Get_hORG(te.iID, te.acc);
		long h1 = te.GetHash("h1", orgs, true, true), h1c = (h1 == 0 || h1 == hORG) ? 0 : te.GetHash("h1c", orgs, true, false),
			hM = (!fUseH1 && (h1 == 0 || h1 != hORG) && (h1c == 0 || h1c != hORG))
			? te.GetHash("hM", orgs, false, false) : 0;

		// A recurring series without its own original start uses -1, matching MarkHash_te.
		tzTime orig = new tzTime(te.orig); if (!orig.is_valid() && !empty(te.rrule.get())) orig.assign(-1L);
		tzTime tDueStrt = te.start_due(), tNextD = tzTime.tz0();
		if (fDBG) DebugDB(TAGx, Apo("title", te.title) + " / " + Apo("loc", te.loc)
		+ " / " + orig.disp() + " / " + tDueStrt.disp());
		if (fDBG) DebugDB(TAGx, Apo("groups", list_STR.toStr(te.groups, ",")));

		// the hash that matches the history, else h1
		long hMatch = (h1c != 0 && h1c == hORG) ? h1c : (hM != 0 && hM == hORG) ? hM : h1;
		boolean sameX = (hM != 0 && hM == hORG) || (h1c != 0 && h1c == hORG);

		BOOL bSame = Bool(); // return 'same' in this parameter
		haParams p = haParams.haP_org(te.uid);
		p.add_more(false, orig, tDueStrt, tNextD, te.rrule.get());
		boolean fnd = UpdateHIF(md, te.iID, te.aID, te.acc, h1, h1c, Long(), te.title, p, exc, bSame, hMatch == hORG, sameX);
		if (fDBG) DebugDB(TAGx, sum_(te.title) + " / " + mode_(md) + " / " + Bo("fnd", fnd) + " / " + Bo("same", bSame) + " / " + Bo("eqPrev", sameX)
			+ " / " + Ass("hM", hM)
			+ " / " + Ass("h1", h1, "hORG", hORG) + " / " + Bo("same", bSame) + " "
			+ Bo("same1", h1 == hORG) + " " + Bo("sameM", hM == hORG));

		Time_END(TAGx);

		return bSame.flag;
	}

// ########################## some HIF functions ##################################################

	/**
	* @return number of exception dates in the engine
	*/
	private int N_ExDates(tasks_entry te) {
		String TAGx = TAG_S("N_ExDates");
		int exID = GetValueID("EXDATES"), n = GetArrSize(exID);
		if (eq(te.title, "RRULE-TEST")) n = 2;
		DebugDB(TAGx, Ass("exID",exID) + " / " + Ass("n",n));
		return n;
	}

	/**
	 * Adds a cancelled exception row for date t: a copy of te with no start or due, orig and nextD
	 * at t, empty location and description, no rrule and status 3, stamped with mNext.
	 */
	private void CreateExDate(tasks_entry te, tzTime t, int i) {
		String TAGx = TAG_S("CreateExDate");
		tasks_entry te2 = new tasks_entry(this, te);
		te2.start.assignInvalid(); te2.due.assignInvalid();
		te2.orig.assign(t); te2.nextD.assign(t);
		te2.loc = ""; te2.dsc = "";
		te2.rrule.set(null);
		te2.status = 3;

		te2.modified = mNext;

		ItemID ins = new ItemID(); UpdateFields(te2, ins, true);
		DebugDB(TAGx, ic_(i)+t.disp("exd")+" "+Apo("uid",te2.uid)+" "+ins.PairInfo(), true);
	}
	/**
	 * Reconciles the provider's exception rows (same uid, valid orig) with the n EXDATES in the
	 * engine. Rows whose date has no in-range engine match are deleted. The first row per date is
	 * kept, and later rows for that date are deleted; when such a later row is a direct copy and
	 * the kept row was not, the earlier row is deleted instead. Engine dates left without a row
	 * get new rows through CreateExDate.
	 */
	private void UpdateExDates(tasks_entry te, int n) {
		String TAGx = TAG_S("UpdateExDates");

		int i;
		int exID = GetValueID("EXDATES");
		exd_elem[] elist = new exd_elem[n];

		DebugDB(TAGx, "exd_elem n=" + n);
		for (i=0; i<n; i++) {
			elist[i] = new exd_elem(EngTZTime(exID,i));
		}

		String filter = Apo("uid", te.uid);

		DebugBlock(TAGx, "DAT " + iID_(te.iID) + " " + Apo(te.title));
		cur_util cu = new cur_util(util.TASKS_URI(), util_divers.TASKS_PROJ, filter);
		DebugDB(TAGx, Ass("cu.cnt",cu.cnt)+" "+filter);
		while (cu.CStep()) {
			String orgRID = cu.Dat(0);
			tzTime orig = cu.Dat_tzTime(17);
			DebugDB(TAGx, Apo("_id", orgRID)+" "+orig.disp("orig"));

			if (!orig.is_valid()) continue;

			// find the engine's exception date for this original start within the recurrence range
			boolean inRange=false; int nFnd = 0;
			for (i=0; i<n; i++) {
				exd_elem x = elist[i]; if (!x.ft.eq(orig)) continue;
				// In range means not before start_due and, if UNTIL is valid, not after it; only
				// the first matching in-range element is counted.
				inRange = !x.ft.olderThan(te.start_due()) && (!te.rrule.tUNT.is_valid() || !x.ft.newerThan(te.rrule.tUNT));
				if (!inRange) continue;
				x.nFnd++; nFnd = x.nFnd; break;
			}
			// -1 marks "no match"; elist[i] is only read when nFnd is above 0, after a break has
			// left i at the match.
			if (nFnd == 0) i = -1;

			ItemID id = new ItemID(orgRID);
			DebugDB(TAGx, id.PairInfo()+" "+orig.disp("orig")+" / "+Bo("inRange", inRange)+" / "+Ass("iFnd",i)+" / "+Ass("nFnd",nFnd));

			// A direct copy is a row with a valid start or a valid column 6; such rows are never
			// remembered in id1.
			boolean isDirectCopy = false; if (nFnd > 0) {
				tzTime start = cu.Dat_tzTime(4);
				isDirectCopy = cu.Dat_tzTime(6).is_valid() || start.is_valid();
			}

			// Example: engine dates [D1, D2] and rows r1 (D1), r2 (D1, direct copy), r3 (D3) in
			// cursor order: r1 is kept with id1 r1, r2 causes r1's deletion and stays, r3 is
			// deleted, and D2 gets a new row.
			if (nFnd == 0) {
				// not an exception date of the engine any more
				DeleteFields(id);
			} else if (nFnd != 1) {
				// further item for the same exception date
				String id_left = elist[i].id1;
				if (isDirectCopy && !empty(id_left)) {
					id.item = id_left;
					elist[i].id1 = "";
				}
				DeleteFields(id);
			} else {
				elist[i].id1 = isDirectCopy ? "" : id.item;
			}
		}
		DebugEndBlock(TAGx);

		DebugBlock(TAGx, "ENG " + iID_(te.iID) + " " + Apo(te.title));
		DebugDB(TAGx, Apo("rrule", te.rrule.get()));
		for (i=0; i<n; i++) {
			exd_elem x = elist[i];
			DebugDB(TAGx, "i="+i+" " + x.ft.disp("x.ft") + " / x.nFnd=" + x.nFnd);
			if (x.nFnd <= 0) {CreateExDate(te, x.ft, i); DebugDB(TAGx, i_(i)+" "+x.ft.disp("x"));}
		}
		DebugEndBlock(TAGx);
	}

	/**
	* Writes the task entry to the provider, inserting it if ins is set.
	*/
	public short UpdateFields(tasks_entry te, ItemID iID, boolean ins) {
		// A missing UID is generated from iID.item before the write.
		if (empty(te.uid) && !empty(iID)) {
			te.uid = CreateNewUID(iID.item); te.uid_cre = true;
		}
		// When due is all-day, a timed start and end are converted to dates as well, so all three
		// share one form.
		if (te.due.is_valid() && te.due.is_date()) {
			if (te.start.is_valid() && !te.start.is_date()) te.start.toDate();
			if (te.end.is_valid() && !te.end.is_date()) te.end.toDate();
		}
		boolean ins_val = false; // UID has been inserted
		try {
			fCV = te.ToDat(true);
			// On insert, the new aID is set first, the provider's row id is read from the returned
			// URI, and iID.item is switched to the aID. If the UID was still empty because iID was
			// empty, it is created now and written by a second update.
			if (ins) {
				ToDatL_aID(te);

				Uri retUri = util_info.appResolver.insert(util.TASKS_URI(), fCV);
				// A null URI means the insert failed, and 404 is returned.
				if (retUri == null) return 404;
				te.iID = util.LastPathSegment(retUri);
				iID.item = te.aID; iID.parent = ""; // use correct aID!

				if (empty(te.uid)) {
					te.uid = CreateNewUID(iID.item); te.uid_cre = true;
					fCV = new ContentValues(); ToDat("uid", te.uid); ins_val = true;
				}

				if (tasks_entry.tHd != null) tasks_entry.tHd.insert(te);
			} else {
				// On update, the numeric part of iID.item is written as the aID column only when
				// it is above 0.
				int i = Get_aID_int(iID.item);
				if (i > 0) ToDatL("aID", i);
			}

			// This update runs for plain updates and for the UID follow-up after an insert; zero
			// affected rows gives 404.
			if (!ins || ins_val) {
				Uri retUri = Uri.withAppendedPath(util.TASKS_URI(), te.iID);
				int rslt = util_info.appResolver.update(retUri, fCV, null, null);
				if (rslt <= 0) return 404;
			}
		} catch (Exception e) {DebugStack("UpdateFields", e, true); return 404;}

		if (elt != null) elt.EndU(te.iID, true);

		if (fDBG) DebugDB("UpdateFields", iID.PairInfo() + " " + Bo("ins", ins) + " " + Bo("upd_uid", ins_val) + " / " + Apo(te.title));

		if (tsc != null) tsc.update('U', -1, te);
		return 0;
	}

	/**
	 * Converts the engine's CATEGORIES into the provider's category string and sets rAcc. A sealed
	 * account (sealed_1 ≥ 0) fixes rAcc and returns true without touching res. Otherwise
	 * GetAccountInfo picks rAcc (false rejects the item). Then the account's own groups are
	 * dropped, and other names map to group row ids, with a group "External: name" created when
	 * missing; e.g. [Home, Work] with account group Home and Work at row 42 give "42".
	 */
	private boolean EngCat(ItemID iID, STR res, account acc) {
		int seal_1 = fDS.sealed_1.i;

		if (seal_1 >= 0) {
			rAcc = new account(fDS.accs, seal_1); if (fDBG) DebugDB("EngCat", Ass("seal1", seal_1) + ": "+rAcc.disp_ext(), false);
			return true;
		}

		int catID = GetValueID("CATEGORIES"), i, n = GetArrSize(catID);
		fUP_dat = new LinkedList<>();

		fMergeM = false;

		for (i=0; i<n; i++) {
			InsertElem(2, i);
			CreateLeaf(catID, 0, Eng(catID, i), null);
		}
		DispTree(fUP_dat, iID, 'U', "");

		if (!GetAccountInfo(acc)) return false; // get rAcc

		if (fDBG) DebugDB("EngCat", account.disp(rAcc));
		String cName;
		int rn = -1, nn=fDSi.d_len();
		for (int k=0; k<nn; k++) {
			if (account.eq(rAcc, fAccs[k])) {rn=k; break;}
		}

		// When rAcc is not found among the accounts, grp2 stays null and no categories are
		// emitted.
		list_STR grp2 = null; if (rn >= 0) grp2 = fAccGrp[rn];

		String cats = "";
		for (int i2=0; i2<n; i2++) {
			cName = Eng(catID, i2);

			if (grp2 != null) {
				if (grp2.fnd(Str(cName, true))) {
					// account group, no processing needed
					if (fDBG) DebugExotic("EngCat", Apo(cName) + " is account group");
					continue;
				}

				// With custom.an1X() set, names are kept as text instead of being mapped to row
				// ids.
				if (!custom.an1X()) {
					int gID = MyRowIndex(cName, rAcc); if (gID >= 0) {
						cName = "" + GroupID(gID);
					} else {
						cName = util_groups.CreateGroup(rAcc, cName, "External: " + cName);
						// Groups are reloaded after a creation so later lookups find the new
						// group.
						if (!empty(cName)) GetGroups();
					}
				}
				if (fDBG) DebugDB("EngCat", Ass("i",i2) + " " + Apo("catN", cName));
				cats = Combine(cats, ",", cName);
			}
		}

		DebugDB("EngCat", Apo("cat", cats) + " " + len_(n));

		res.v = cats;
		return true;
	}

	/**
	 * Records a failure entry (mode 'F', no ids, empty account) whose title carries the result
	 * code plus 10000; res 0 records nothing.
	 */
	public void MarkErr(short res, tasks_entry te) {
		if (res == 0) return;

		account acc = new account(null, null);

		haParams p = haParams.haP_org_sBEG(te.uid, te.start_due_dc());
		p.rr = te.rrule.get();

		MarkHash('F', null, null, 0, acc, E((short)(res + 10000)) + " / " + te.title, p);
	}

	// ###################################### START ALARM PART ##################################
	private boolean NowAlarm() {

		String TAGx = TAG_S("NowAlarm");

		String tAlar = Eng("ALARM_TIME");
		DebugBlock(TAGx, tAlar == null ? "?" : tAlar, "", true);
		fte.alarm = -1;
		fte.hasAlarm = false;

		tzTime tz0 = new tzTime(fte.start_due());
		if (tz0.is_date())
			tz0.tz = util_time.SystemTZ();
		long fStart = tz0.TimeMilli();
		boolean isDur = EngBo("ALARM_DUR");
		tzTime tm = EngTZTime("ALARM_TORIG");
		long tOrig = tm.TimeMilli();
		long diffD = isDur ? tzTime.base1970(tm.time) : 0;
		if (fDBG) DebugDB(TAGx, Bo("isDur", isDur) + " / " + Apo("dO", tm.time) + " / " + Apo("dTZ", tm.tz) + " / " + AssN("dms", TD(tOrig)) + " / " + Ass("diffD", diffD));

		boolean found;
		if (!empty(tAlar)) {
			String alTz = EngTZ("ALARM_TIME");
			long tAlarm = util_time.TimeMilli(tAlar, alTz);
			long diff1 = fStart - tAlarm, diff2 = fStart - tOrig, result;
			boolean direct = (!isDur && eqIgnore(tm.tz, tz0.tz)) || is_utc(tm.tz);

			if (fDBG) {String tz = is_system(alTz) ? alTz + " / " + util_time.SystemTZ() : alTz;
				DebugDB(TAGx, Ass("tAlarm", tAlar) + " " + Parans(tz));
				DebugDB(TAGx, AssN("tAlarm", TD(tAlarm)) + " / " + AssN("fStart", TD(fStart))
				+ " " + Diff("diff1", diff1) + " " + Bo("before", tAlarm <= fStart));
				DebugDB(TAGx, Diff("diff2", diff2) + " / " + Bo("direct", direct));
				DebugDB(TAGx, Diff("diffD", diffD));
			}

			if (isDur) result = diffD;
			else if (direct) result = diff2;
			else result = diff1;
			// round to minutes
			result = result + 30000L;
			String s = "after";
			// An alarm after the start (negative) subtracts another minute and becomes 0 unless
			// hidden.AAFT is set; e.g. −900000 gives −930000, which is −15 minutes, while hasAlarm
			// stays true.
			if (result < 0L) {result = result - 60000L; if (!hidden.AAFT) result = 0;}
			else s = "before";

			fte.alarm = (int)(result / 60000L);
			fte.hasAlarm = true;
			double diff = fte.alarm;

			DebugDB(TAGx, tAlar + " => " + tAlarm);
			DebugDB(TAGx, Ass("mins", fte.alarm) + " / " + Ass("hours", diff/60.0) + " " + Parans(s));
			found = true;
		} else {
			found = false;
		}

		DebugEndBlock(TAGx, true); return found;
	}
	// ###################################### END  ALARM PART   ##################################

	/**
	* called by CONVERTER, so you are allowed to use Eng("NAME") and EngTZTime("NAME") functions
	*/
	@Override
	protected short UpdateFields(ItemID iID, boolean ins, boolean exc_el) {
		String id = ins ? null : iID.item;
		Time_BEGIN_blk("UpdateFields", aID_(id) + " " + PIU_(ins));

		fte = null;
		if (!ins && (fte = tasks_entry.te_of(null, id)) == null) return 404;
		if (fte == null) fte = new tasks_entry(this);
		char lm = ins ? 'I' : 'U';

		// The old account is copied before any field changes, for the account-change check.
		account oldAccFo = ins ? null : new account(fte.acc);
		fte.title = Eng("SUMMARY");
		fte.loc = Eng("LOCATION");
		fte.dsc = Eng("DESCRIPTION");
		fte.due.assign(EngTZTime("DUE"));
		fte.start.assign(EngTZTime("DTSTART"));
		fte.end.assign(EngTZTime("DTEND"));
		fte.prio = EngI("PRIORITY");
		fte.status = EngI("STATUS");
		EngI("CLASS", fte.vis);
		Eng("GEO_LAT", fte.geo_lat);
		Eng("GEO_LONG", fte.geo_long);
		fte.uid = Eng("UID");
		fte.rrule.set(Eng("RRULE_INT"));
		fte.orig = EngTZTime("ORIGSTART");
		Eng("PERCENT-COMPLETE", fte.percent);
		if (fDBG) DebugExotic("UpdateFields", Apo("percent %", fte.percent) + " / " + E(fte.percent));
		if (fDBG) DebugExotic("UpdateFields", account.disp(fte.acc));

		STR cat = Str();
		if (!EngCat(iID, cat, oldAccFo)) {
			if (fDBG) DebugDB("UpdateFields", Ass("vs", cat), false);
			fDS.INC_rejects(exc_el);
			MarkErr((short) 404, fte);
			return 404;
		}
		fte.categories = cat.v; fte.acc.assign(rAcc);
		fte.groups = util_groups.IDToGroupList(fGrpArr, fte.acc, datastore.ds_TSK, fte.categories);
		if (!ins) {
			boolean eq_acc = account.eq(fte.acc, oldAccFo);
			DebugExotic("UpdateFields", lm + " " + Bo(eq_acc) + " " + fte.acc.disp() + " / old: " + account.disp(oldAccFo));
			// account changed: delete from old account, insert into new one
			if (!eq_acc) {MarkHash('D', fte.iID, fte.aID, 0, oldAccFo, fte.title, haParams.haP_size(0)); lm = 'I';}
		}
		if (eq(fte.title, "RRULE-TEST EXC")) fte.orig.assign(fte.due);

		// If IsException finds an existing row for this uid and original start, that row is
		// deleted before the new one is written.
		if (fte.RR_exc()) {
			DebugDB("UpdateFields", "DELE", true);
			tasks_entry orig_te = new tasks_entry(this);
			if (util_tasks.IsException(fte.uid, fte.orig, orig_te, true)) {
				DebugDB("UpdateFields", "DELE "+iID_(orig_te.iID), true);
				DeleteFields(new ItemID(orig_te.iID));
			}
		}

		NowAlarm();

		int n = N_ExDates(fte);
		boolean has_ex = (n > 0);
		// An update that carries exception dates but no UID takes the stored entry's UID, because
		// UpdateExDates selects rows by uid.
		if (has_ex && !ins && empty(fte.uid)) {
			tasks_entry te2 = tasks_entry.te_of(iID); if (te2 != null) fte.uid = te2.uid;
			if (fDBG) DebugDB("UpdateFields", "(set UID) " + iID.PairInfo() + " / " + Apo("fte.uid", fte.uid));
		}

		// The mode is kept for ReadFields during durW, and the entry is stamped with mNext.
		fLastMode = lm; fte.modified = mNext;

		short rf = UpdateFields(fte, iID, ins); if (rf == 0 && has_ex) UpdateExDates(fte, n);

		MarkHash_te(lm, fte);

		Time_END_blk("UpdateFields");

		return rf;
	}

	// ########################## some HIF functions ###################################################

	@Override
	protected short DeleteFields(ItemID iID) {return DeleteFields(iID, null);}
	protected short DeleteFields(tasks_entry te) {return DeleteFields(new ItemID(te.aID), te);}
	/**
	 * Uses the given entry, or looks it up in tHd by id (404 if absent); an entry with no provider
	 * id also gives 404. The history gets a 'D' mark only when rows were actually deleted, and the
	 * entry leaves tHd only when it was looked up here.
	 */
	public short DeleteFields(ItemID iID, tasks_entry del) {
		if (fDBG) DebugDB("DeleteFields", aID_(iID) + " / " + Bo("te", del != null));

		if (empty(iID)) return 0; boolean fSel = (del==null);

		if (fSel) {
			del = tasks_entry.te_of(iID);
			if (del == null) {if (fDBG) DebugDB("DeleteFields", aID_(iID) + E((short)404)); return 404;}
		}

		if (empty(del.iID)) return 404;

		Time_BEGIN("DeleteFields");
		if (fDBG) DebugDB("DeleteFields", iID.PairInfo() + " => " + iID_(del.iID) + " / " + aID_(del.aID));

		if (tsc != null) tsc.delete(iID.item, true);

		int nDel = Tsk_Del.DeleteItems(del.iID, null);
		if (nDel > 0) {
			MarkHash('D', del.iID, del.aID, 0, del.acc, del.title, haParams.haP_size(0));
		}
		int rslt = (nDel <= 0) ? 404 : 0;
		if (fDBG) DebugDB("DeleteFields", iID.PairInfo(del.iID) + " / " + Ass("nDel",nDel) + " / " + E((short)rslt));

		if (fSel && (tasks_entry.tHd != null)) tasks_entry.tHd.remove(del);

		Time_END("DeleteFields");
		return (short) rslt;
	}
	// ########################## some HIF functions ###################################################

	private int tch_elem_local(account acc, HIF_elem x) {
		fCV = new ContentValues();
		ToDatL("modified", Now());

		Uri retUri = Uri.withAppendedPath(util.TASKS_URI(), x.iID);
		int rslt = util_info.appResolver.update(retUri, fCV, null, null);
		DebugDB("tch_elem_local", acc.disp() + " / " + aID_(x.iID)+" "+Apo(x.title)+" / "+Ass("rslt",rslt));
		return rslt;
	}

	/**
	 * Marks he_del as a duplicate and deletes it in the account, and touches he_touch only when
	 * mode_to_TCH returns true; returns the deleted count.
	 */
	private int DelTch_DupItems(HIF_acc acc, HIF_elem he_del, HIF_elem he_touch) {
		int nDel = 0;

		he_del.mode_to_DUP();
		nDel = Tsk_Del.DeleteItems("" + he_del.iID, acc.acc);

		if (he_touch.mode_to_TCH()) tch_elem_local(acc.acc, he_touch);

		return nDel;
	}

	/**
	 * Compares c1 with each other live item in acc that has the same title and original time,
	 * loading c1's provider row once and the other row each time. When cmp_te matches, nEqu 1
	 * deletes c1 and touches c2, while any other value deletes c2 and touches c1. Deletions are
	 * added to nDelTot, and an exception for one pair is logged without stopping the loop.
	 */
	public void HandleSameTitle(HIF_acc acc, HIF_elem c1, INT nDelTot) {
		String TAGx = "HandleSameTitle";

		if (fDBG) DebugDB(TAGx, Apo("c1.title", c1.title));

		list_util<HIF_elem> lst = acc.u; HIF_elem c2;

		boolean c1_need = true;
		cur_task cur_task = null, cur_task2 = null;
		lst.start(); while (lst.hasNext()) {c2 = lst.next();
			if (c2.is_done || c2.is_del_e() || eq(c1.iID, c2.iID)) continue;
			if (!eq(c1.title, c2.title)) continue;

			if (fDBG) DebugDB(TAGx, "=title= " + Ass("c1.iID", c1.iID)+" / "+Ass("c2.iID", c2.iID)+" "+Apo(c1.title)+" / "+Ass("c1.h", c1.h)+" "+Ass("c2.h", c2.h));

			if (!tzTime.eq(c1.ha.oTIM, c2.ha.oTIM)) {
				String s1 = c1.oTIM_disp(null), s2 = c2.oTIM_disp(null);
				if (fDBG) DebugDB(TAGx, "oTIM: " + s1 + " <=> " + s2);

				continue;
			}

			try {
				if (fDBG) DebugDB(TAGx, c1.disp("c1"));
				if (fDBG) DebugDB(TAGx, c2.disp("c2"));

				cur_util cu;
				if (c1_need) {
					cu = new cur_util(tskUri, c1.iID, util_divers.TASKS_PROJ);
					if (cu.CStep()) {cur_task = new cur_task(TAGx, cu.cur, fCB_cb); cu.CClose();}
					c1_need = false;
				}

				cu = new cur_util(tskUri, c2.iID, util_divers.TASKS_PROJ);
				if (cu.CStep()) {cur_task2 = new cur_task(TAGx, cu.cur, fCB_cb); cu.CClose();}
				if (cur_task!=null) cur_task.te.disp();
				if (cur_task2!=null) cur_task2.te.disp();
				if (cur_task!=null && cur_task2!=null) {
					INT nEqu = Int();
					if (cur_task.cmp_te(fGrpArr, cur_task2, nEqu)) {
						if (fDBG) DebugDB(TAGx, Ass("cmp_rslt", nEqu));

						int nDel;
						String s = " is less:";
						if (nEqu.i == 1) {
							nDel = DelTch_DupItems(acc, c1, c2);
							if (fDBG) DebugDB(TAGx, "c1." + c1.iID_() + " is less:" + DelInfo(nDel, c1));
						} else {
							if (nEqu.i == 0) s=" equal:";
							nDel = DelTch_DupItems(acc, c2, c1);
							if (fDBG) DebugDB(TAGx, "c2." + c1.iID_() + s + DelInfo(nDel, c2));
						}
						nDelTot.i += nDel; if (fDBG) DebugExotic(TAGx, Ass("nDelTot", nDelTot));
					}
				}
			} catch (Exception e) {DebugStack(TAGx, e);}
		}
	}

	/**
	 * Returns 0 for an item that is itself an exception (valid oTIM); otherwise counts live items
	 * with a valid oTIM that share its ha.org.
	 */
	private int N_Exceptions(HIF_acc hif, HIF_elem x) {
		if (x.oTIM_valid()) return 0;
		int exc_cnt = 0;
		String org = x.ha.org;
		list_util<HIF_elem> lst = hif.u;
		HIF_elem x_cmp; lst.start(); while(lst.hasNext()) {x_cmp = lst.next();
			if (x_cmp.oTIM_valid() && !x_cmp.is_del_e() && eq(org, x_cmp.ha.org)) {
				exc_cnt++;
				if (fDBG) DebugExotic("N_Exceptions", Ass("n", exc_cnt)+" "+x.iID + " " + org + " => " + x_cmp.oTIM_disp(null));
			}
		} return exc_cnt;
	}

	private String DelInfo(int nDel, HIF_elem c) {
		return " => " + (nDel > 0 ? "del " + c.iID : "no del");
	}

	// ########################## minimal connect action functions ###################################################

	@Override
	protected void get_elem(account acc, HIF_elem grp, int itResult) {
		DebugDB("get_elem", iID_(grp.iID) + " / " + grp.title, true);
	}
	@Override
	protected int cmp_elems(account acc, HIF_elem a_new, HIF_elem a_prev) {
		DebugDB("cmp_elems", iID_(a_new.iID) + " / " + a_prev.iID, true);
		return 0;
	}
	@Override
	protected int del_elem(account acc, HIF_elem a) {
		DebugDB("del_elem", acc.disp() + " / " + iID_(a.iID), true);
		return 1;
	}
	@Override
	protected int tch_elem(account acc, HIF_elem a) {
		DebugDB("tch_elem", acc.disp() + " / " + iID_(a.iID), true);
		return 1;
	}
	// ########################## minimal connect action functions ###################################################


	/**
	* Removes duplicate tasks of the accounts in use.
	* @return number of deleted items
	*/
	public int HandleDups() {

		if (!enabled.handleDups) return 0;

		// Set for the whole cleanup and cleared before the return.
		fDS.duringCleanup = true;

		String TAGx = "HandleDups";
		Time_BEGIN(TAGx);
		INT nDel = Int(0);

		// run at most 1 minute!
		long tTimeOut = Now() + 1 * 60 * 1000;

		boolean fHeader = false;
		list_util<HIF_acc> _lstx = HIF_accs(); HIF_acc _hacc; while (_lstx.hasNext()) {_hacc = _lstx.next();
			if (!_hacc.inUse) continue; // only when in use!

			// titles with too many different items of the same title
			ArrayList<STR> l = new ArrayList<>();
			list_util<HIF_elem> _lst = new list_util<HIF_elem>(_hacc.u.li); HIF_elem x1;
			while (_lst.hasNext()) {
				x1 = _lst.next();
				// Only changed items with a nonzero hash are taken as x1.
				if (!x1.is_changed()) continue;
				if (x1.h == 0) continue;

				if (!empty(x1.title)) {
					boolean fnd = false;
					list_STR lTitles = new list_STR(l);
					while (lTitles.hasNext()) {
						if (eq(((STR) lTitles.next()).v, x1.title)) {fnd = true; break;}
					}
					if (fnd) {if (fDBG) DebugDB(TAGx, Apo(x1.title)+" exceed cmp -> break"); continue;}
				}
				int exc_cnt = 0;

				list_util<HIF_elem> lst = new list_util<HIF_elem>(_hacc.u.li); HIF_elem x2;
				while (lst.hasNext()) { x2 = lst.next();
					if (x2.is_done || x2.is_del_e()) continue;

					if (!eq(x1.iID, x2.iID) && eq(x1.title, x2.title)) {
						if (!fHeader) {
							if (fDBG) DebugBlock(TAGx); fHeader = true;
						}

						// Equal hashes mean identical items, so x2 is deleted and x1 touched.
						if (x1.h == x2.h) {
							int nd = DelTch_DupItems(_hacc, x2, x1); nDel.i += nd;
							if (fDBG) DebugDB(TAGx, "=h= " + x1.h + " " + Ass("c1.iID", x1.iID) + " / " + Ass("c2.iID", x2.iID) + " " + Apo(x1.title)+" "+Apo(x1.ha.org)+DelInfo(nd, x2));

							continue;
						}

						exc_cnt++;
					}
				}
				// Titles other than "---" get the field-level comparison, but only for items with
				// no live exceptions.
				if (!eq(x1.title, "---") && N_Exceptions(_hacc, x1) == 0)
					HandleSameTitle(_hacc, x1, nDel);

				if (!fHeader) {
					if (fDBG) DebugBlock(TAGx); fHeader = true;
				}
				if (fDBG) DebugExotic(TAGx, Ass("c1", x1.iID)+" "+Parans(x1.title)+" is done / "+Ass("exc_cnt", exc_cnt));
				// Marked done so this item is skipped as x2 and by HandleSameTitle later.
				x1.is_done = true;
				// E.g. 60 changed "Call" items with different hashes give exc_cnt 59, at least 50,
				// so later "Call" items are skipped.
				int th = 50; if (exc_cnt >= th) l.add(Str(x1.title));
				// A user break or the one-minute deadline stops the current account and then the
				// loop over accounts.
				if (uiapp.fBreak || (Now() > tTimeOut)) {if (fDBG) DebugDB(TAGx, "*** TOO LONG TIME ***", true); break;}
			} if (uiapp.fBreak || (Now() > tTimeOut)) break;
		} if (fDBG) {if (fHeader) DebugEndBlock(TAGx); else DebugDB(TAGx, "<none>");}

		fDS.duringCleanup = false;

		Time_END(TAGx);
		return nDel.i;
	}

}
