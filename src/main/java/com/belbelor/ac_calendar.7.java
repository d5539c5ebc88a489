package com.belbelor;

import com.belbelor.android.Cal_Del;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.aif_elem;
import com.belbelor.android.cur_util;
import com.belbelor.android.exd;
import com.belbelor.android.oInfo;
import com.belbelor.android.rrule_entry;
import com.belbelor.android.tzTime;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_time;
import java.util.LinkedList;

class ac_calendar extends util_evt {


	class om_elem {

		public String iID;
		public String sum;
		public long m;
		public String tz;
		public boolean eINV;


		public om_elem(String iID, String sum, long m, String tz, boolean eINV) {

			this.iID = iID;
			this.sum = sum;
			this.m = m;
			this.tz = tz;
			this.eINV = eINV;
			}


		public String tz_disp(String info) {
			return new tzTime(m, tz).disp(info);
			}


		public String disp() {
			return SDK_util.iID_(iID) + " " + SDK_base.Bo("eINV", eINV) + " " + tz_disp("ex");
			}
		}


	// ----------------------------------------------------------------------------
	// local ..
	// ----------------------------------------------------------------------------
	private TCal fCal = new TCal();


	// ----------------------------------------------------------------------------
	// create base events
	// ----------------------------------------------------------------------------
	//
	// p(arent) tag contains oTIM value = "invalid"
	// .. create exd oInfo list
	//
	// ----------------------------------------------------------------------------
	private void ListOfBaseRules(cur_util cu) {

		final String dbg = "ListOfBaseRules";
		String b;


		Time_BEGIN_blk(dbg, "add base event infos");

		{
		aif_elem a;
		exd p;
		cu.first = true;
		int ic = 0;

		while(cu.CStep()) {

			String rrStr = Dat(cu.cur, "rrule");

			if (empty(rrStr)) continue;

			// only base events, they have no valid original time
			tzTime oTIM = get_ORG(cu.cur);

			if (fDBG) DebugExotic(dbg, Apo("rr", rrStr) + " / " + oTIM.disp());
			// Only base events pass this point: their original time is invalid, while exception
			// rows carry a valid one and are skipped.
			if (oTIM.is_valid()) continue;

			b = Dat(cu.cur, "_id");
			a = aif.al.get_elem(b);

			if (a != null) {

				if (fDBG) DebugBlock("step");

				String sUID = a.sUID;

				// This fallback sUID only feeds gUID below; the exd entry itself is keyed by
				// a.sUID even when that is empty.
				if (empty(sUID)) sUID = syID_(cu.cur, true);

				p = new exd(a.cID, a.sUID);
				p.bUNT.assign(new rrule_entry(rrStr).tUNT);
				p.base_iID = b;
				p.base_sum = Dat(cu.cur, "title");
				p.bTIM = get_BEG(cu.cur);
				p.oEV = syID_(cu.cur, false);
				p.gUID = syID_(cu.cur, true);

				exd.exdL.insert(p);

				if (fDBG) DebugExotic(dbg, Apo(p.base_sum) + " / " + Ass("p.bTIM", p.bTIM.disp()) + " / " + size_(exd.size()));

				// With no sync gUID and forced exdates in this calendar, the element takes sUID as
				// gUID, is written back through FixItInDB and is marked oTIMcorr.
				if (empty(p.gUID)) {

					final int cID = DatI(cu.cur, "calendar_id");
					final boolean f_ex = fCal.forced_exdates(fDSi, cID);

					if (f_ex) {

						if (empty(a.gUID)) a.gUID = sUID;

						p.gUID = a.gUID;
						FixItInDB(null, a.oTIM, p.bTIM, a, f_ex);

						a.oTIMcorr = true;
						}
					}


				if (fDBG) {

					final String e = ic_(ic);

					if (eq(a.sUID, a.gUID) && eq(a.sUID, sUID)) b = Apo("a.sUID=a.gUID=syID", a.sUID);
					else b = a.sUID_() + " / " + a.gUID_() + " / " + Apo("syID", sUID);

					DebugDB(dbg, e + b);
					DebugDB(dbg, e + p.disp());
					DebugDB(dbg, e + Ass("hms", p.bTIM.HMS()));
					DebugDB(dbg, e + p.disp_range());

					DebugEndBlock("step");
					}


				ic++;
				}
			}

		}

		Time_END_blk(dbg);
		}


	// ----------------------------------------------------------------------------
	// DateTime list
	//
	// collect the exception dates of all accounts
	// ----------------------------------------------------------------------------
	private void ListOfExDates(String comment) throws Exception {

		final String dbg = "ListOfExDates";


		// The reset comes before the fAllDeleted return, so the list is always empty when
		// everything was deleted.
		exd.exdL = new list_util<exd>(); // reset

		if (fAllDeleted) return;

		Time_BEGIN(dbg);

		{
		account a;
		aif_elem a_;
		aif_elem u;
		int n = fDS.accs.cntN();
		// Without fRN_Array no account is scanned, since it is indexed per account below.
		if (fRN_Array == null) n = 0;
		HIF_elem h;
		tzTime d, h_d;
		exd p;
		String s, s1, s4, aID;
		s = len_(n) + " / " + exd.size_() + " / " + comment;
		DebugDB(dbg, s, true);

		for(int i = 0; i < n; i++) {

			a = fDSi.acc(i);
			cur_util cu = new cur_util(fRN_Array[i], false);

			if (cu.cnt >= 0) {

				if (fDBG) DebugDB(dbg, ic_(i) + cu.cnt + " / " + a.disp());
				if (fDBG) DebugBlock(dbg, cID_(fDSi.cID_(i)) + " / " + Apo(a.name));

				// Base rules must be in exdL before the exception pass, because exd.fnd_sUID only
				// finds entries inserted here.
				ListOfBaseRules(cu);
				DebugDB(dbg, exd.size_());
				// ListOfBaseRules consumed the cursor, so it is rewound for the second pass.
				cu.first = true;

				while(cu.CStep()) {

					s = Dat(cu.cur, "rrule");
					// Rows with an rrule are series bases; this pass handles only their exception
					// rows.
					if (!empty(s)) continue;

    				Time_BEGIN("AIF");
    				s1 = Dat(cu.cur, "_id");
    				a_ = aif.al.get_elem(s1);
    				if (a_ == null) aID = "?"; else aID = a_.aID;
					Time_END("AIF");
    				d = get_ORG(cu.cur);
					if (!d.is_valid()) {

						s4 = (a_ == null) ? "" : a_.sUID;
						if (empty(s4)) s4 = syID_(cu.cur, true);

						p = exd.fnd_sUID(s4);

						// A row is dropped when its series has no exd entry or it has no aif
						// element; otherwise an original time from the HIF element replaces the
						// invalid one.
						if ((p == null) || (a_ == null)) continue;

						// replace d !
						h = get_elem(a, a_.iID, a_.aID);

						if (h == null) h_d = null;
						else h_d = h.ha.oTIM;

						if (fDBG) DebugExotic(dbg, a_.iID_() + " " + a_.aID_() + " / " + tzTime.disp("hOTM", h_d));

						if (tzTime.is_valid(h_d)) d.assign(h_d);
						}

					tzTime b = get_BEG(cu.cur);
					tzTime e = get_END(cu.cur);
					String oEV = Dat(cu.cur, custom.DAT_oev());
					int cID = DatI(cu.cur, "calendar_id");
					s = Dat(cu.cur, "title");
					final boolean eINV = DatI(cu.cur, "eventStatus") == 2; // canceled
					final String sUID, gUID;


					if (a_ == null) {

						if (fDBG) DebugDB(dbg, iID_(s1) + " " + Bo("a", a_ != null));

						sUID = "";
						gUID = sUID;
						}

					else {

						s4 = d.disp("oTIM");
						a_.oTIM = d;
						a_.sum = s;

						// An " (EXDATE)" copy without a sUID borrows it from the aif element
						// titled without the suffix; start() rewinds that list after the search.
						if (empty(a_.sUID) && SameEnd(s, " (EXDATE)")) {

							s = CutEnd(s, " (EXDATE)");
							u = aif_elem.fnd_sum(aif.al.u.li, s);
							aif.al.u.start();
							if (u != null) a_.sUID = u.sUID;
							}

						sUID = a_.sUID;
						gUID = a_.gUID;

						if (fDBG) DebugDB(dbg, Apo(s) + " " + s4 + " / " + sUID_(sUID));
						}



					AddExDate(oEV, s1, aID, null, cID, d, b, e, eINV, sUID, gUID, s, a_, tz0(), tz0(), true);
					}


				// adjust time zones
				if (fDBG) DebugExotic(dbg, "adjust timezones / " + exd.size_());

				oInfo o;
				list_util ou;
				String o_tz;

				for(exd q : exd.exdL.li) {

					ou = new list_util<oInfo>(q.orig);

					while(ou.hasNext()) {

						o = (oInfo) ou.next();

						o_tz = o.dBEG.tz;

						// The end time is moved into the begin time zone so both ends of an entry
						// compare alike.
						if (!eq(o_tz, o.dEND.tz)) {
							o.dEND.new_tz(o_tz);
							if (fDBG) DebugDB(dbg, o.iID_() + " " + o.dBEG.disp("o.dBEG") + " / " + o.dEND.disp("o.dEND") + " / " + o.sum);
							}

						if (!o.oTIM.is_valid()) {
							if (fDBG) DebugExotic(dbg, o.iID_() + " invalid oTIM");
							continue;
							}

						boolean new_date = o.oTIM.is_date();
						boolean old_date = q.bTIM.is_date();

						// When the entry and its base differ in all-day vs. timed form, oTIM is
						// moved to the UTC zone of its own form.
						if (new_date != old_date) {
							o.oTIM.new_tz(tzTime.tz_utc(new_date));
							if (fDBG) DebugDB(dbg, o.iID_() + " / " + o.dBEG.disp("o.dBEG") + " / " + o.sum);
							}
						}
					}


				if (fDBG) DebugEndBlock(dbg);
				}
			}


		// --- finish
		DispEx(true, true);

		if (FixedEx()) {

			DispEx(true, false);
			}

		DebugDB(dbg, exd.size_(), true);
		int ii = 0;

		for(exd ee: exd.exdL.li) {
			if (fDBG) DebugExotic(dbg, ic_(++ii) + ee.bTIM.disp());
			}

		}

		Time_END(dbg);
		}


	// ----------------------------------------------------------------------------
	// UNIQUE "p." search list
	// (use "orig" date strings)
	// ----------------------------------------------------------------------------
	private void CreUnique(String syID, LinkedList<tzTime> u) {

		String dbg = "CreUnique";


		if (fDBG) DebugDB(dbg, Apo("syID", syID));

		for(exd p: exd.exdL.li) {

			if (!eq(p.sUID, syID)) continue;
			if (fDBG) DebugExotic(dbg, "p." + sUID_(p.sUID));
			if (fDBG) DebugDB(dbg, "EXD " + Apo("syID", syID));

			for(oInfo o: p.orig) {

				o.disp(dbg, true);

				// Each original time is corrected against the base begin time before dedup, so
				// equal times collapse to one entry.
				o.offs_corr(p.bTIM);
				UniqueAdd(u, o.oTIM);
				}
			}
		}


	// ----------------------------------------------------------------------------
	// collect the exception dates of a series, optionally copy them to the engine
	// ----------------------------------------------------------------------------
	private void ReadExDates(aif_elem a, boolean forceDate, boolean add_eng) {

		int n = 0;
		boolean sync_utc = profile.evt_userZone && !enabled.javaZoneOut;
		tzTime t;
		LinkedList<tzTime> w = new LinkedList<tzTime>();
		list_util<tzTime> wu;
		String sy = a.sUID;

		if (empty(sy)) sy = KDat(oo.sync_id);
		if (!empty(sy)) CreUnique(sy, w);

		wu = new list_util<tzTime>(w);

		while(wu.hasNext()) {

			t = (tzTime) wu.next();

			// Timed exdates go out as UTC when the user zone is synced and Java zone output is
			// off; all-day dates keep their zone.
			boolean f_utc = sync_utc && !t.is_date();

			String e_tz;

			if (f_utc) e_tz = "UTC";
			else e_tz = t.tz;

			// forceDate wins over both choices above.
			if (forceDate) e_tz = "DATE";

			tzTime t1 = new tzTime(t.TimeMilli(), e_tz);

			if (!f_utc) t1.tz = util_time.tzInfo(e_tz);

			if (add_eng) ToEngTZ(oo.exdates, n, t1, true);

			if (fDBG) DebugDB("EXDATES", n_(n) + " " + t.disp() + " / " + t1.disp() + " / " + Bo("copyToEng", add_eng));
			n++;
			}

		if (fDBG) DebugDB("ReadExDates", "(end) " + Ass("ii", n));
		}


	// ----------------------------------------------------------------------------
	// check one orig entry against the exception dates;
	// an entry without a matching date gets deleted
	// ----------------------------------------------------------------------------
	private boolean ExStep(aif_elem a, tzTime[] ed, boolean[] found, oInfo o, BOOL replEx, boolean eq_aID) {

		boolean eq_iID = eq(o.iID, a.iID);
		String s1 = Apo(o.iID);
		if (!eq_iID) s1 += " / " + Apo(a.iID);
		boolean eq_sUID = eq(o.sUID, a.sUID);
		String s2 = Apo(o.sUID);
		if (!eq_sUID) s2 += " / " + Apo(a.sUID);
		long b_ms = a.oTIM.TimeMilli();
		long o_ms = o.oTIM.TimeMilli();
		String e = "";
		int nF = found.length;
		// replEx holds only when there are no exception dates and the entry has the base original
		// time.
		replEx.flag = (nF == 0) && (b_ms == o_ms);
		// A zero time on either side gives no difference, not a huge one.
		long d = ((o_ms == 0) || (b_ms == 0)) ? 0 : o_ms - b_ms;
		if (d != 0) e += " / " + Ass("diff", RealStr((float) d / 3600000f, 6, 3)) + " h";
		String dbg = "ExStep";
		String s3 = iID_(s1) + " " + Bo("eq", eq_iID) + " / " + sUID_(s2) + " " + Bo("eq", eq_sUID) + " / " + Ass("b_ms", b_ms) + " / " + Ass("o_ms", o_ms) + e + " / " + n_(nF) + " / " + Bo("repEX", replEx);
		DebugExotic(dbg, s3);

		// Only other items of the same series are checked; the item itself never gets deleted
		// here.
		if (eq_sUID && !eq_iID) {
			// Kept when there are no dates to match against, it is no replacement and the base
			// time is known.
			if ((nF == 0) && !replEx.flag && (b_ms != 0)) {
				return false;
				}

			int i;
			boolean fnd = false;

			for(i = 0; i < nF; i++) {
				// With eq_aID nothing is searched, so fnd stays false and the entry goes to
				// deletion.
				if (!eq_aID) {
					// Each exception date can match only one entry; found[] marks the dates
					// already used.
					if (found[i]) continue;
					b_ms = ed[i].TimeMilli();
					if (b_ms == o_ms) fnd = true; else fnd = false;
					if (fDBG) DebugDB(dbg, "SEARCH " + i_(i) + " " + ed[i].disp() + " " + b_ms + " " + Bo("eq", fnd));
					if (fnd) {
						found[i] = true;
						break;
						}
					}
				}

			if (!fnd) {

				Time_BEGIN("My_cID");
				int cID;

				try {
					cID = My_cID(o.iID);
					}
				catch(Exception js) {
					DebugStack(dbg, js);
					cID = -1;
					}

				Time_END("My_cID");
				int n_D = 0;
				// A cID of zero or less, including a failed lookup, skips the delete, but true is
				// still returned.
				if (cID > 0) {
					a = aif.al.get_elem(o.iID);
					if (a == null) {
						n_D = Cal_Del.DeleteItems(this, o.iID, fCal.acc(fDSi, cID), cID, false);
						// The aif entry is dropped only if the calendar delete removed something.
						if (n_D > 0) aif.al.DeleteID(o.iID);
						DebugDB(dbg, "DELETE EXDATE " + nDel_(n_D) + " / " + o.iID_() + " / " + Bo("repEX", replEx));
						}
						else {
							ItemID d_uID = new ItemID(a.aID);
							INT d_del = Int();
							short r = DeleteFields(d_uID, 'D', d_del, true, true);
							if (fDBG) DebugDB(dbg, "DELETE EXDATE " + E(r) + " / " + o.iID_() + " / " + Bo("repEX", replEx));
							}
					}


				DebugDB(dbg, o.iID_() + " / " + cID_(cID) + " / " + nDel_(n_D));
				return true;
				}
			}

		return false;
		}


	// ----------------------------------------------------------------------------
	// remove duplicate orig entries with the same original time
	// ----------------------------------------------------------------------------
	private void RemoveDupOrigs_P(exd p) {

		// Snapshots in a separate list let RemoveDupOrigs remove from p.orig without disturbing
		// this iteration; zero times are never deduplicated.
		list_util<om_elem> oml = new list_util<om_elem>();
		long ms;

		for(oInfo o: p.orig) {
			ms = o.oTIM.TimeMilli();
			if (ms != 0) oml.insert(new om_elem(o.iID, o.sum, ms, o.oTIM.tz, o.eINV));
			if (fDBG) DebugExotic("RemoveDupOrigs_P", o.iID_() + ": " + o.oTIM.disp() + " / " + ms + " " + Bo("eINV", o.eINV));
			}

		int i = 0;

		for(om_elem oo: oml.li) {
			RemoveDupOrigs(p, i, oo, true);
			i++;
			}
		}


	// ----------------------------------------------------------------------------
	// delete the other orig entries with the same original time as "oo":
	// invalid ones, and with forced exdates all of them unless "oo" is
	// invalid, has no summary or is an " (EXDATE)" copy
	// ----------------------------------------------------------------------------
	private void RemoveDupOrigs(exd p, int i, om_elem oo, boolean del_da) {

		int aCnt = 0, vCnt = 0;

		for(oInfo o2: p.orig) {
			if (o2.oTIM.TimeMilli() != oo.m) continue;
			aCnt++;
			if (!o2.eINV) vCnt++;
			}

		boolean f_ex = fCal.forced_exdates(fDSi, p.cID);
		String dbg = "RemoveDupOrigs";
		if (fDBG) DebugDB(dbg, ic_(i) + oo.disp() + " / " + cID_(p.cID) + " / " + Bo("forced", f_ex) + " / " + Ass("aCnt", aCnt) + " " + Ass("vCnt", vCnt) + ((aCnt <= 1) ? " => do nothing" : ""));
		// A single entry at this time is no duplicate.
		if (aCnt <= 1) return;

		list_util<oInfo> l;
		oInfo o;
		aif_elem a;
		boolean fnd_INV;
		boolean del;
		boolean loop;

		// After each removal the scan breaks and restarts from the head, until a pass deletes
		// nothing; aCnt and vCnt keep their start values.
		do {

			l = new list_util<oInfo>(p.orig);
			fnd_INV = false;
			loop = false;

			while(l.hasNext()) {

				o = (oInfo) l.next();

				if (eq(o.iID, oo.iID)) continue;
				if (o.oTIM.TimeMilli() != oo.m) continue;

				del = false;

				// Invalid duplicates are deleted if any valid entry shares the time; otherwise the
				// first one found is kept, unless oo itself is invalid.
				if (o.eINV) {

					if (vCnt >= 1) del = true;

					else {
						if (fnd_INV || oo.eINV) del = true;
						fnd_INV = true;
						}
					}

				if (f_ex) {
					if (!oo.eINV && !empty(oo.sum) && !SameEnd(oo.sum, " (EXDATE)")) del = true;
					}

				if (fDBG) DebugExotic(dbg, o.iID_() + " " + Bo("eINV", o.eINV) + " / " + Bo("fnd", fnd_INV) + " / " + Bo("del", del));
				if (!del) continue;

				a = aif.al.get_elem(o.iID);

				// Entries without an aif element are never deleted and stay in p.orig.
				if (a != null) {
					if (fDBG) DebugBlock("delete", o.iID_() + " / " + a.aID_() + " " + Apo(a.sum));
					l.remove();
					ItemID d_uID = new ItemID(a.aID);
					INT d_del = Int();
					// del_da selects delete mode 'd' instead of 'D'.
					int d_c = del_da ? 'd' : 'D';
					short r = DeleteFields(d_uID, (char) d_c, d_del, true, true);
					if (fDBG) DebugDB(dbg, "DELETE EXDATE " + E(r) + " / " + o.iID_());
					if (fDBG) DebugEndBlock("delete");
					loop = true;
					break;
					}
				}

		} while(loop);
		}


	// ----------------------------------------------------------------------------
	// take time part and time zone of hOTIM into oTIM, true if oTIM changed
	// ----------------------------------------------------------------------------
	private boolean OFix(tzTime oTIM, tzTime hOTIM) {

		int i = oTIM.time.indexOf("T"), i1;

		String oDat;
		// The date part of oTIM is kept and everything from "T" on comes from hOTIM. Example:
		// "<day>T100000" with hOTIM "<other day>T083000" gives "<day>T083000". If hOTIM has no
		// "T", oTIM becomes date-only.
		if (i < 0) oDat = ""; else oDat = SubStr(oTIM.time, i);
		String hDat;
		i1 = hOTIM.time.indexOf("T");
		if (i1 >= 0) hDat = SubStr(hOTIM.time, i1); else hDat = "";
		if (fDBG) DebugExotic("OFix", i + " " + Apo(oDat) + " " + oTIM.tz + " / " + i1 + " " + Apo(hDat) + " " + hOTIM.tz);
		if (eq(oDat, hDat) && eq(oTIM.tz, hOTIM.tz)) return false;
		oTIM.tz = hOTIM.tz;
		if (i >= 0) oTIM.time = SubStr(oTIM.time, 0, i);
		oTIM.time += hDat;
		return true;
		}


	}
