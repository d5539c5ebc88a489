/*
 * Holds one sync record (hash, title, server ID iID, local ID aID and time parameters in ha) and
 * orders records with a comparator driven by flags in the shared datastore. sort maps a cmp_mode
 * number to those flags and runs Collections.sort, which calls compareTo. compareTo stores the
 * pair being compared and a running count in ds, so a failed sort can report where it stopped. The
 * matching helpers eqTo, is_elem and is_ss decide whether two records refer to the same item. The
 * disp methods build debug text.
 */
package com.belbelor.android;

import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.cMode;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.uiapp;

import java.util.Collections;
import java.util.List;

public class HIF_elem extends cMode implements Comparable<HIF_elem> {
	private static String TAG_C = "HIF_elem";
	private static String TAG_S(String method) { return TAG_Cl(HIF_elem.class, method); }

	public datastore ds;

	public String sUID;
	public long h; // hash of record
	public String title;
	public String iID; // server ID
	public String aID; // android ID (or "xserverID")
	public long hPrev; // previous hash
	public haParams ha;
	public Object obj;
	public String or;
	public account acc;
	public boolean marked;
	public boolean is_done;
	public boolean d_mark;

	public HIF_elem(datastore _ds) { initElem(); ds = _ds; title = null; }
	/**
	 * Copies _ha into the fresh ha from initElem and sets oTIM and revision from it, so _ha must not
	 * be null.
	 */
	public HIF_elem(datastore _ds, char M, String _iID, String _aID, long prev, long _h, String t, haParams _ha) {
		initElem();
		ds = _ds;
		set_mode(M);
		iID = _iID; aID = _aID;
		hPrev = prev;
		h = _h;
		title = t;
		ha.copy(_ha, true);
		set_ot_rr(_ha.oTIM, _ha.rr);
	}
	private void initElem() {
		sUID = null;
		// ha starts as haParams.haZ(), so the second constructor has a target to copy into.
		ha = haParams.haZ();
		obj = null;
		acc = null;
		marked = is_done = d_mark = false;
	}

	@Override @SuppressWarnings("EqualsMethodShouldCheckForNull")
	public boolean equals(Object obj) {
	    boolean result = false;
		if (obj instanceof HIF_elem) {
			HIF_elem other = (HIF_elem) obj;
	        STR t = StrT(TAG_C, " ");
	        result = t.eq(mode(), other.mode(), "mode") &&
                     t.eq(h, other.h, "h") &&
                	 t.eq(title, other.title, "title");
	        t.save();
	    }
		return result;
	}

	@Override public int hashCode() { return super.hashCode(); }

	public static void sort(datastore ds, list_util<HIF_elem> elems, int cmp_mode) {
	    if (elems != null) sort(ds, elems.li, cmp_mode);
	}

	/**
	 * cmp_mode lives in the shared datastore, so it is swapped in for this sort and then put back.
	 * The inner sort catches exceptions, so the restore still runs after a comparator failure.
	 */
	public static void sort(datastore ds, List<HIF_elem> elems, int cmp_mode) {
		int save_mode = ds.cmp_mode; // store
		ds.cmp_mode = cmp_mode;
		sort(ds, elems);
		ds.cmp_mode = save_mode; // restore
	}

	public static void sort(datastore ds, list_util<HIF_elem> elems) {
	    if (elems != null) sort(ds, elems.li);
	}

	public static void sort(datastore ds, List<HIF_elem> elems) {
		String TAG = TAG_S("sort");
		Time_BEGIN(TAG, ds); ds.cmp_cnt = 0;
		// Mode 9 skips sorting. 12 selects iID, 13 aID, 11 SMS order, 14 cut titles (also
		// alphabetical), 1 alphabetical, and 4, 7 or 8 descending time. Any other value clears
		// every flag, so records are ordered by time, then title.
		if (elems != null && ds.cmp_mode != 9) {
			ds.cmp_iID = (ds.cmp_mode == 12);
			ds.cmp_aID = (ds.cmp_mode == 13);
			ds.cmp_SMS = (ds.cmp_mode == 11);
			ds.cmp_CUT = (ds.cmp_mode == 14);
			ds.cmp_ALPHA = (ds.cmp_mode == 1 ||  ds.cmp_CUT);
			ds.cmp_tDESC = (ds.cmp_mode == 4 || ds.cmp_mode == 7
                                                        || ds.cmp_mode == 8);
			try { Collections.sort(elems); }
	    	catch (Exception e) {
				uiapp.du.DebugStack(TAG, e, true);
				HIF_elem _a = (HIF_elem) ds.cmp_A;
				HIF_elem _b = (HIF_elem) ds.cmp_B;
				String a = ((_a == null) ? null : _a.title);
				String b = ((_b == null) ? null : _b.title);
				uiapp.du.DebugDB(TAG, n_(ds.cmp_cnt) + " / " + Apo("a", a) + " " + Apo("b", b), true);
	    	}
		}
		Time_END_n(TAG, ds.cmp_cnt, ds);
	}

	private int compareTo_sms(HIF_elem other) { return compare_sms(iID, other.iID); }
	/**
	 * An ID ending "_inbox" sorts before one ending "_sent", so "5_sent" against "5_inbox" gives
	 * 1. Otherwise the suffixes are stripped and the rest is compared with cmpI.
	 */
	public static int compare_sms(String a, String b) {
		boolean ai = SameEnd(a, "_inbox"); // input inbox?
		boolean as = (!(ai) && SameEnd(a, "_sent")); // input sent?
		boolean bi = SameEnd(b, "_inbox");
		boolean bs = (!(bi) && SameEnd(b, "_sent"));
		if (as && bi) return 1;
		if (ai && bs) return -1;
		if (ai) a = CutEnd(a, "_inbox");
		if (as) a = CutEnd(a, "_sent");
		if (bi) b = CutEnd(b, "_inbox");
		if (bs) b = CutEnd(b, "_sent");
		return cmpI(a, b);
	}

	/**
	 * Copies this record's sBEG into other, creating a tzTime when other has none.
	 */
	public void assign_sBEG(HIF_elem other) {
	    if (other.ha.sBEG == null) other.ha.sBEG = new tzTime(ha.sBEG);
	    else other.ha.sBEG.assign(ha.sBEG);
	}

	public boolean eqTo(HIF_elem other) {
		return eqTo(other, false, false);
	}

	/**
	 * A null other never matches. Calendar stores compare both titles and times, and ALPHA mode
	 * compares titles only. Because ?: binds looser than ||, the cut-title comparison is used
	 * whenever cmp_title is false or the store is a calendar, and eqIgnore is used otherwise.
	 */
	public boolean eqTo(HIF_elem other, boolean noTime, boolean update) {
		if (other == null) return false;
		boolean calendar = ds.isEVT();
		boolean cmp_title = (noTime || ds.cmp_ALPHA || calendar);
		boolean cmp_time  = (!noTime && (calendar || !ds.cmp_ALPHA));
		boolean res = ((!(cmp_title) || calendar ? compareTo_cut(other) == 0 : eqIgnore(title, other.title)) &&
				       (!(cmp_time) || compare_tim(ha.sBEG, other.ha.sBEG) == 0));
		// With update set, a mismatch copies iID and the selected title and time into other.
		if (!res && update) {
			other.iID = iID;
			if (cmp_title) other.title = title;
			if (cmp_time)  assign_sBEG(other);
		}
		return res;
	}

	private static int compare_tim(tzTime a, tzTime b) {
	    return compare_tim(tzTime.TimeMilli(a), tzTime.TimeMilli(b));
	}
	/**
	 * Times within 2000 ms count as equal: 10000 against 11999 gives 0, while 10000 against 12001
	 * gives -1.
	 */
	private static int compare_tim(long a, long b) {
	    if (Abs(a-b) <= 2000) return 0;
	    else return (a < b ? -1 : 1);
	}

	/**
	 * When neither side has sb, this compares sBEG, or oTIM where sBEG is invalid; otherwise it
	 * compares sb. cmp_tDESC reverses the order by swapping the operands.
	 */
	public int compareTo_tim(HIF_elem other) {
		if (ha.sb == 0 && other.ha.sb == 0) {
	    	tzTime a = (tzTime.is_valid(ha.sBEG) ? ha.sBEG : ha.oTIM);
	    	tzTime b = (tzTime.is_valid(other.ha.sBEG) ? other.ha.sBEG : other.ha.oTIM);
	    	return (ds.cmp_tDESC ? compare_tim(b, a) : compare_tim(a, b));
	    } else return (ds.cmp_tDESC ? cmp(other.ha.sb, ha.sb) : cmp(ha.sb, other.ha.sb));
	}

	private int compareTo_cut(HIF_elem other) { return cmp(CutCo(title), CutCo(other.title), true); }
	private int compareTo_sum(HIF_elem other) { return      cmp(title,         other.title, true); }

	private int compareTo_chg(HIF_elem other) { return cmp(is_same(), other.is_same());
	}
	/**
	 * A hash of 0 sorts before any nonzero hash.
	 */
	private int compareTo_h(HIF_elem other) {
		if (h == other.h) return 0;
	    else if (0 == h)    return -1;
	    else if (0 == other.h) return 1;
	    else return (h < other.h ? -1 : 1);
	}
	private int compareTo_aID(HIF_elem other) { return compare_aID(aID, other.aID); }
	/**
	 * A leading "x" is cut before comparing, so "x12" and "12" compare equal.
	 */
	public static int compare_aID(String a, String b) { return cmpI(CutBegin(a, "x"), CutBegin(b, "x")); }

	@Override
	public int compareTo(HIF_elem other) {
		// A null other or a null ds gives 1 without touching the counters. Each later stage runs
		// only while all earlier stages tie. The order is: aID in aID mode, then iID in iID or aID
		// mode. Otherwise it is SMS suffix, then time unless ALPHA, then title, then time for
		// ALPHA, then changed state, then hash.
		String TAG = TAG_S("compareTo");
		int res = 1;
		if (other == null) { Log_t(TAG, "other null / " + sum_(title)); return 1; }
		else if (ds == null) { Log_t(TAG, "ds null / " + sum_(title)); return 1; }
		Time_BEGIN(TAG, ds);
		ds.cmp_A = this; ds.cmp_B = other; ds.cmp_cnt++;
		if (other != null) {
		if (!(ds.cmp_aID) || 0 == (res = compareTo_aID(other))) {
		if (ds.cmp_iID || ds.cmp_aID) res = cmpI(iID, other.iID);
		else {
		if ((!(ds.cmp_SMS) || 0 == (res = compareTo_sms(other))) &&
			(   ds.cmp_ALPHA || 0 == (res = compareTo_tim(other)))) {
		if (0 == (res = (ds.cmp_CUT ? compareTo_cut(other) : compareTo_sum(other)))) {
		if (!(ds.cmp_ALPHA) || 0 == (res = compareTo_tim(other))) {
		if (0 == (res = compareTo_chg(other))) {
		    res = compareTo_h(other); }
		}}}}}}
		Time_END(TAG, ds);
		return res;
	}

	/**
	 * Also counts as masked when oTIM is valid but sBEG is not.
	 */
	public boolean is_masked_x() { return is_masked() || (ha.oTIM.is_valid() && !(ha.sBEG.is_valid())); }

	/**
	 * or takes rev, or the text from tzTime.TimeMilliD(_oTIM) when rev is empty.
	 */
	public void set_ot_rr(tzTime _oTIM, String rev) {
		if (ha.oTIM == null) ha.oTIM = tzTime.tz0();
		ha.oTIM.assign(_oTIM); or = (empty(rev) ? tzTime.TimeMilliD(_oTIM) : rev);
	}
	public boolean sameTitle(String sum) {
	    return SameBegin(profile.StaSum(title), sum);
	}
	/**
	 * Mode 'Z' never matches, and a matching server ID wins. Otherwise aID_same is checked against
	 * aID, or against iID when aID is empty.
	 */
	public boolean is_elem(String sUID_or_null, String aID_same) {
		if (is_mode('Z')) return false;
		else if (!empty(sUID_or_null) && eq(sUID_or_null, iID)) return true;
		else if (!empty(aID_same)) return eq(aID_same, (empty(aID) ? iID : aID));
		else return false;
	}

	public String hPrev_(long h) { return (hPrev == h ? "=" : "" + hPrev); }

	/**
	 * Own size is matched when it is nonzero, otherwise the sBEG time text is matched; both must
	 * also pass is_delZ and sameTitle.
	 */
	public boolean is_ss(String sum, long size, String revt) {
		long _size = ((ha != null) ? ha.sb : 0);
		String _revt = ((ha == null || ha.sBEG == null) ? "" : ha.sBEG.time);
		boolean res = (_size != 0 ? _size == size : eq(_revt, revt)); // only 1 of both
		debug_calls du = uiapp.du;
		if (du.fDBG && res) {
			String _sum = profile.StaSum(title);
			du.DebugExotic("is_ss", mode() + " " + Bo("is_del", is_delZ()) + " / " + _size + " " + size + " / " + Apo(_revt) + " " + Apo(revt) + " / " + Apo(_sum) + " " + Apo(sum));
		}
		return res && is_delZ() && sameTitle(sum);
	}

	// get ID
	public static String iID_(HIF_elem hID)  { return iID_(hID == null ? "---" : hID.iID); }
	public String iID_() { return iID_(this); }
	public String aID_() { return aID_(aID); }
	private String SP___aID_() { return (empty(aID) ? "" : " " + aID_()); }
	private String iaID_() { return iID_() + SP___aID_(); }

	public String disp() { return disp(null); }
	public String disp(String pre) { return (empty(pre) ? "" : pre + ": ") + mode_(mode()) + " " + iaID_() + " / " + sum_(title); }
	private String disp_tim(boolean top) { return tzTime.disp_vs(" / oTIM", ha.oTIM, top) + tzTime.disp_vs(" / sBEG", ha.sBEG, top); }
	private String disp_txt(String pre, String s) { return (pre == null ? "" : Combine(pre, ".", s)); }

    public boolean oTIM_valid() { return ha.oTIM.is_valid(); }
	public String oTIM_disp(String pre) { return ha.oTIM.disp(disp_txt(pre, "oTIM")); }
	public String sBEG_disp(String pre) { return ha.sBEG.disp(disp_txt(pre, "sBEG")); }

	private String add_size() { long s = ha.size(); return (s < 0 ? "" : " / " + kB(s)); }
	private String add_rTxt() { return (empty(ha.rTxt) ? "" : " / " + Apo(ha.rTxt)); }
	public String disp_more() {
        return disp() + disp_tim(true) + " / " + Apo(or) + add_rTxt();
	}

	/**
	 * ha.org is shown escaped unless it is empty or "---".
	 */
	public String org_disp() { return (!empty(ha.org) && !eq(ha.org, "---") ? " " + ApoEscIn(ha.org) : ""); }
	public String iam(int id) { return ic_(id) + iaID_() + " " + Apo(mode()); }
	public String disp_all() {
		return " " + hPrev_(h) + " " + h + " " + ApoEscIn(title) + org_disp() +
		       disp_tim(false) + " / " + Apo(or) + add_size() + add_rTxt();
	}
}
