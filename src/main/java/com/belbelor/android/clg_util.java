/*
 * Builds the merged call-log list from two sources: entries read from the device call-log cursor
 * (list A, fCLG_a) and entries parsed from the stored text file (list B, fCLG_b). PrepDB drives
 * the fixed order Load_A, Load_B, Clean, Disp_B, Merger, then leaves gCLG positioned at the start
 * of the merged B list. Clean drops duplicate B entries and removes A entries whose changed B
 * counterpart no longer matches. Merger then walks both lists by time, folding A entries into B.
 * Sorting goes through the static clg_entry.sortMode and clg_entry.sort_n, so sort_b's result
 * depends on whatever mode was set just before it.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.INT;
import com.belbelor.SDK_rw;
import com.belbelor.STR;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.list_STR;
import com.belbelor.profile;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

abstract public class clg_util extends ds_hif {
	/**
	 * fCLG_a holds the device entries and fCLG_b the stored ones; Merger puts A objects into B, so
	 * the same entry objects can end up in both lists.
	 */
	protected ArrayList<clg_entry> fCLG_a, fCLG_b;
	protected ListIterator<clg_entry> gCLG;

	// -------------------------------------------------------------------------
	protected clg_util(VAR_module m) {
		super(m);
	}

	/**
	 * Returns null when the call-log datastore permission is denied or when clg_entry.is_t rejects
	 * the selection built by Str(); otherwise it returns the call-log rows ordered oldest first.
	 */
	public static Cursor Query() {
		final datastore ds = datastore.ds_CLG;
		final Uri uri = util.CALL_LOG_URI();
		if (util_perm.Denied(ds)) {
			return null;
		}
		final STR sel = clg_util.Str();
		Cursor logCur = null;
		if (clg_entry.is_t(ds.limit1, sel)) {
			if (profile.exotic) {
				util.DispDBFields(uri, null, false);
			}
			logCur = util_base.appResolver.query(uri, null, sel.v, null, "date ASC");
		}
		return logCur;
	}

	// -------------------------------------------------------------------------
	protected void sort_b() {
		// The sort mode is part of the name so that timing and log lines tell the id pass and the
		// normal pass apart.
		final String mth = "sort_b" + clg_entry.sortMode;
		try {
			if (fDBG) {
				DebugDB(mth, Ass("cnt", fCLG_b.size()));
			}
			Time_BEGIN(mth);
			// The counter is reset so that the count reported by Time_END_n belongs to this sort
			// alone.
			clg_entry.sort_n = 0;
			Collections.sort(fCLG_b); // uses compareTo(...)
			Time_END_n(mth, clg_entry.sort_n);
			Log_t(mth, "***** SORT ***** " + Ass("mode", clg_entry.sortMode) + " / " + n_(clg_entry.sort_n));
		} catch (Exception e) {
			uiapp.du.DebugStack(mth, e);
		}
	}

	// -------------------------------------------------------------------------
	private int Load_A() {
		// Rebuilds list A from scratch by stepping through fCur; rows whose entry is not ok() are
		// skipped, and the count kept is returned.
		fCLG_a = new ArrayList<clg_entry>();
		cur_util cLog = new cur_util(fCur);
		while (cLog.CStep()) {
			clg_entry clge = new clg_entry(this, cLog.cur);
			if (clge.ok()) {
				fCLG_a.add(clge);
			}
		}
		int n = fCLG_a.size();
		if (fDBG) {
			DebugDB("Load_A", Ass("fCLG.a cnt", n));
		}
		return n;
	}

	protected static String fS_OLD() {
		return A_B_File(datastore.ds_CLG, false, true, true);
	}

	/**
	 * Prefers the current profile file and switches to the old-format path only when the current
	 * one is missing and the old one exists; a null result means Load_B loads nothing.
	 */
	public static list_STR fS_STR() {
		String file = profile.AAbs(datastore.ds_CLG, false);
		final String oldFile = fS_OLD();
		// fall back to the old file if the new one does not exist yet
		if ((FileFound(file) == false) && FileFound(oldFile)) {
			file = oldFile;
		}
		return SDK_rw.L_Read(file);
	}

	// -------------------------------------------------------------------------
	private int Load_B() {
		// Each line is parsed with mode 'r'. The empty branches below are filters: a line that
		// matches any of them is dropped silently, and only entries that pass every test and are
		// ok() are counted and kept.
		fCLG_b = new ArrayList<clg_entry>();
		final list_STR linC = clg_util.fS_STR();
		if (linC == null) {
			return 0;
		}
		// Deleted entries whose time equals exactly one of these two epoch values are treated as
		// carrying a default time and are discarded.
		final long tim1970 = util_time.TimeMilli("19700101", false);
		final long tim2000 = util_time.TimeMilli("20000101", false);

		int n = 0;
		for (STR str : linC.li) { // sequentially; do not modify str!
			final clg_entry clg_entry = new clg_entry(this, str.v, null, 'r');
			if (empty(clg_entry.iID)) {
			} // avoid double id
			else if (SameBegin(clg_entry.iID, "_")) {
			} // avoid double id
			else if (eq(clg_entry.iID, clg_entry.nr)) {
			} // discard AAdd elems with id==nr
			// drop deleted entries carrying a default time
			else if (clg_entry.del && (clg_entry.tim_m == tim1970 || clg_entry.tim_m == tim2000)) {
			} else if (clg_entry.ok()) {
				n++; // ok
				fCLG_b.add(clg_entry);
			}
		}

		clg_entry.sortMode = 2; // sort by id for eq(iID)
		sort_b();
		// After the id sort, equal ids sit next to each other, and each repeat gets a numbered
		// suffix. For example, three entries with id "17" become "17", "17_2" and "17_3", because
		// aID keeps the unsuffixed "17" while aNr counts up.
		String aID = null;
		int aNr = 1;
		for (clg_entry oEntry : fCLG_b) {
			if (eq(oEntry.iID, aID)) {
				oEntry.iID += "_" + ++aNr;
				if (fDBG) {
					DebugExotic("Load_B", "eq: " + iID_(oEntry.iID) + " <=> " + Apo(aID));
				}
			} else {
				if (fDBG) {
					if (aNr > 1)
					{
						DebugExotic("Load_B", "neq" + iID_(oEntry.iID) + " /// " + Apo(aID));
					}
				}
				aID = oEntry.iID;
				aNr = 1;
			}
		}

		// The mode is set back before re-sorting because Clean and Merger walk B in the normal
		// order, not in id order.
		clg_entry.sortMode = 0; // normal
		sort_b();
		DebugDB("Load_B", Ass("fCLG.b cnt", n) + " / " + Parans(fCLG_b.size()), true);
		return n;
	}

	/**
	 * Searches aLi for the first entry with o1's id. A hit matches only when that entry is not
	 * deleted and has the same time as o1; each hit increments I_obsolete. If fCheckRemove is set
	 * and the hit does not match, the aLi entry is removed. Returns true (caller drops o1) only
	 * for a hit that does not match; returns false when the id is absent.
	 */
	private boolean findMatch(clg_entry o1, ArrayList<clg_entry> aLi, INT I_obsolete, boolean fCheckRemove) {
		boolean fMatch = false;

		ListIterator<clg_entry> oIterator = aLi.listIterator();
		while (oIterator.hasNext()) {
			clg_entry oEcmp = oIterator.next();
			if (eq(o1.iID, oEcmp.iID)) {
				fMatch = (oEcmp.del == false) && oEcmp.eqB_tim(o1);
				I_obsolete.i++;
				if (fDBG) {
					final String durStr = fMatch ? "same" : "remove";
					DebugDBE("" + I_obsolete.i, durStr + ": " + o1.iID + " " + Apo(o1.name) + o1.XF(), fMatch);
				}
				if (fCheckRemove && (fMatch == false)) {
					oIterator.remove();
				}
				return (fMatch == false);
			}
		}
		return false;
	}

	protected void Clean() {
		int E;
		clg_entry oEn = null, oEO;

		// --- clean dup
		ListIterator<clg_entry> oIterator = fCLG_b.listIterator();
		while (oIterator.hasNext()) {
			oEO = oIterator.next();
			if ((oEn != null) && (clg_entry.MIN(oEO.tim_m) == clg_entry.MIN(oEn.tim_m)) && oEO.eqB_tim(oEn)) {
				if (fDBG) {
					DebugExotic("Clean", oEn.iID + " " + Apo(oEn.name) + oEn.XF());
					DebugDB("Clean", oEO.iID + " " + Apo(oEO.name) + oEO.XF());
				}
				oIterator.remove();
			} else {
				oEn = oEO;
			}
		}

		// --- evaluate add & upd
		ArrayList<clg_entry> liChg;
		// liChg shares its objects with fCLG_b, so removals made by findMatch shorten only liChg
		// and never fCLG_b.
		liChg = new ArrayList<clg_entry>();
		oIterator = fCLG_b.listIterator();
		while (oIterator.hasNext()) {
			oEO = oIterator.next();
			oEO.MinID();
			if (oEO.del || oEO.upd) {
				liChg.add(oEO);
			}
		}

		// --- find matching & rem
		String noticedID = "Clean chg";
		Time_BEGIN_blk(noticedID, Ass("a/li", Parans(fCLG_a.size()) + "/" + liChg.size()));
		E = 0;
		INT I_obsolete = Int(E);
		// An A entry is removed when its changed B counterpart is deleted or differs in time; A
		// entries with no changed counterpart stay.
		oIterator = fCLG_a.listIterator();
		while (oIterator.hasNext()) {
			clg_entry o1 = oIterator.next();
			if (findMatch(o1, liChg, I_obsolete, true)) {
				oIterator.remove();
			}
		}
		Time_END_blk(noticedID);

		noticedID = "Clean rema";
		Time_BEGIN_blk(noticedID, Ass("a/li", Parans(fCLG_a.size()) + "/" + liChg.size()));
		// liChg now holds only the changed entries that found no match in A; they are listed in
		// debug mode only.
		E = 0;
		if (fDBG) {
		for (clg_entry en : liChg) {
			E++;
			DebugExotic("" + E, en.iID + " " + Apo(en.name) + en.XF());
		}
		}
		Time_END_blk(noticedID);
	}

	// -------------------------------------------------------------------------
	private void Disp_B() {
		if (fDBG == false) {
			return;
		}
		String noticedID = "Disp_B";
		Time_BEGIN_blk(noticedID, Parans(fCLG_b.size()));
		int E = 0;
		for (clg_entry oEO : fCLG_b) {
			E++;
			DebugDB("" + E, oEO.iID + " " + Apo(oEO.name) + oEO.XF());
		}
		Time_END_blk(noticedID);
	}

	// -------------------------------------------------------------------------
	protected void Merger(ArrayList<clg_entry> li_a, ArrayList<clg_entry> li_b) {
		clg_entry a = null, aOld = null, b;

		ListIterator<clg_entry> oIteA = li_a.listIterator();
		ListIterator<clg_entry> oIteB = li_b.listIterator();

		boolean unadvanced = true;
		boolean hasA = false;
		int E = 0;

		while (oIteB.hasNext()) { // parse all B= stored
			b = oIteB.next();
			boolean bTS = b.eqB_tim(aOld);
			boolean bMN = b.eqB_min(aOld);
			if (bTS || bMN) {
				if (fDBG) {
					DebugExotic("Merger", "dup: " + b.dispI(E) + " / " + Bo("same", bTS) + " / " + Bo("same_min", bMN));
				}
				// The removed duplicate replaces aOld as the reference only if the previous entry
				// was deleted, the duplicate is itself an update, or they share a minute.
				boolean bRetB = aOld.del || b.upd || bMN;
				oIteB.remove();
				if (bRetB) {
					aOld = b;
				}
				continue;
			}

			while (true) {
				if (unadvanced) {
					hasA = oIteA.hasNext();
					if (hasA == false) {
						break;
					} // no more in site A::
					a = oIteA.next();
				}
				if (a.tim() >= b.tim()) {
					// This value is overwritten below in every case; the match test decides
					// whether a is used up.
					unadvanced = true;
					break;
				}
				// insert elements of A that are older than b
				if (a.eqB_min(aOld) == false) { // not yet considered in
																				// TIM-step
					a.mode = 'i'; // insert into B
					a.org = true;
					oIteB.add(a);
					if (fDBG) {
						DebugDBE("Merger", "insert:  " + a.dispI(E), a.exotic());
					}
					b.upd = true;
					b.org = false;
				}
				unadvanced = true;
			}
			// Once A is exhausted, the remaining B entries stay as they are and the tail loop
			// finds nothing left to append.
			if (hasA == false) {
				break;
			} // no more in site A::

			// same minute but different time: take the time of A
			if ((a.MIN() == b.MIN()) && (a.tim() != b.tim())) {
				if (fDBG) {
					DebugDB("Merger", b.tim_str() + " => " + a.tim_str());
				}
				b.set_tim(a.tim());
			}

			// found possible match
			if (a.tim() == b.tim()) {
				boolean fTimesEq = b.eqB_tim(a);
				b.mode = fTimesEq ? '=' : 'u'; // ;
				b.upd = (fTimesEq == false); // force write
				b.org = fTimesEq; // original b from HIF is same as A
				boolean fNumAlphaEq = eq(b.nr, a.nr) && eq(b.nr, b.name);
				// The name is copied only on an update where b still shows its number as the name
				// and a has a real name.
				if (b.upd && fNumAlphaEq) { // has b no
																											// name
					if (eq(a.nr, a.name) == false) { // and a.name was filled later
						b.name = a.name; // copy name from A
					}
				}
				if (fDBG) {
					DebugDBE("Merger", "tim eq:  " + b.dispI(E) + " " + Bo("eq_nn", fNumAlphaEq), b.exotic());
				}
				unadvanced = true; // recompute eq
			} else {
				if (fDBG) {
					DebugDBE("Merger", "no step cA: " + a.dispI(E), a.exotic());
				}
				if (fDBG) {
					DebugDBE("Merger", "no step cB: " + b.dispI(E), b.exotic());
				}
				// a is newer than b, so it is kept and compared again with the next b instead of
				// being fetched anew.
				unadvanced = false; // not yet: recompute eq
			}
			E++;
			aOld = b; // used for dup / tstep
		}

		// After B ends, the leftover A entries are appended, including an unconsumed current a; an
		// entry in the same minute as the last B entry is skipped.
		while (true) {
			if (unadvanced) {
				if (oIteA.hasNext() == false) {
					break;
				}
				a = oIteA.next();
			}
			if (a.eqB_min(aOld) == false) {
				a.mode = 'i'; // insert into B
				a.org = true;
				li_b.add(a);
				if (fDBG) {
					DebugDBE("Merger", "add remain " + a.dispI(-1), a.exotic());
				}
			}
			unadvanced = true;
		}
		return;
	}

	// -------------------------------------------------------------------------
	protected int PrepDB() {
		String fnc = "PrepDB";
		int aCnt, bCnt;
		Time_BEGIN_blk(fnc);
		aCnt = Load_A();
		bCnt = Load_B();
		Log_t(fnc, Ass("aCnt", aCnt) + " / " + Ass("bCnt", bCnt));
		Log_t(fnc, Ass("a", fCLG_a.size()) + " / " + Ass("b", fCLG_b.size()));
		Clean();
		Disp_B();
		Merger(fCLG_a, fCLG_b);
		Log_t(fnc, Ass("a", fCLG_a.size()) + " / " + Ass("b", fCLG_b.size()));
		if (fDBG) {
			DebugDB(fnc, HIF_info(account.CLG));
		}
		Time_END_blk(fnc);
		gCLG = fCLG_b.listIterator();
		return bCnt;
	} // PrepDB
}
