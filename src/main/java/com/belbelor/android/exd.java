/*
 * Keeps per-series exception-event records in the shared static list exdL and finds them by linear
 * scan on sUID or gUID. Each record carries a base instance id and summary, a list of
 * original-instance infos, and the recurrence start bTIM and end bUNT. n_sUID gives 0 when no
 * record matches. Display helpers build debug strings.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.list_util;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.List;

public class exd extends SDK_util {

	public String oEV = "", sUID = "", gUID = "";
	public int cID = 0;

	public String base_iID = "", base_sum = "";

	public ArrayList<oInfo> orig = new ArrayList<oInfo>();
	public tzTime /* rr */ bTIM = tzTime.tz0(), bUNT = tzTime.tz0();
	public boolean touchAll = false;

	public exd(int cID, String sUID) {
		this.cID = cID;
		this.sUID = sUID;
		if (uiapp.du.fDBG) uiapp.du.DebugExotic("exd", cID_(cID) + " / " + Apo("sUID", sUID));
	}

	/**
	 * Returns the first match; an empty sUID or a null list yields null.
	 */
	public static exd fnd_sUID(String sUID) {
		if (!empty(sUID) && exdL != null) {
			for (exd e : exdL.li) if (eq(e.sUID, sUID)) return e;
		}
		return null;
	}
	public static int n_sUID(String sUID) {
		exd e = fnd_sUID(sUID); return e == null ? 0 : orig_size(e.orig);
	}

	public static exd fnd_gUID(String gUID) {
		if (!empty(gUID) && exdL != null) {
			for (exd e : exdL.li) if (eq(e.gUID, gUID)) return e;
		}
		return null;
	}

	public static String size_()             { return "exdL." + size_(size()); }
	public static int    size()              { return exdL == null ? 0 : exdL.size(); }
	/**
	 * Null-safe count of the original list, taken through list_util.
	 */
	public static int    orig_size(List<oInfo> ls) { return ls == null ? 0 : new list_util<oInfo>(ls).size(); }

	public static list_util<exd> exdL = new list_util<exd>();

	public String disp()       { return DispUID(sUID, gUID) + " / " + Ass("orig size", orig_size(orig)) + " / " + Apo("base_iID", base_iID) + " / " + Apo("base_sum", base_sum); }
	/**
	 * Builds a new tzTime from bUNT and sets it to bTIM's zone before printing, so start and until
	 * are shown under the start's zone.
	 */
	public String disp_range() { tzTime r = new tzTime(this.bUNT); r.new_tz(bTIM.tz); return bTIM.disp("rr start") + " / " + r.disp("until"); }
}
