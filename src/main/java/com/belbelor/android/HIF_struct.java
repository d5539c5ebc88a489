/*
 * Holds one HIF_acc per account for a datastore in hd and finds the entry for an account by cID or
 * by account equality. hashPath joins the profile hash directory with the datastore name.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.list_util;
import com.belbelor.profile;

// ------------------------------ HIF_struct ------------------------------

public class HIF_struct extends SDK_util {
	private static String TAG_S(String method) { return "HIF_struct." + method; }
	private final static String TAG_C = "HIF_struct";
	public int vers;
	public list_util<HIF_acc> hd;
	public datastore ds;
    public String hashPath;
	public debug_calls d;

	public HIF_struct(debug_calls _debug, datastore _ds) {
		vers = 0;
		hd = new list_util<HIF_acc>();
		d = _debug;
		ds = _ds;
		hashPath = ConcatPaths(profile.DL_Hash(), ds.dsName);
	}

	/**
	 * Compares vers, ds and hd through STR, writes the outcome to the debug log, and returns false
	 * for null.
	 */
	public boolean equals(HIF_struct other) {
		boolean res = (other != null);
		if (res) {
	        STR t = StrT(TAG_C, d);
			res = t.eq(vers, other.vers, "vers") &&
				  t.eq(ds, other.ds, "ds") &&
				  t.eq(hd, other.hd, "hd");
		    d.DebugDB(TAG_C,t.toStr(res), true);
		}
		return res;
	}

	/**
	 * Returns the first entry whose account has this cID, skipping entries with no account, or
	 * null when none matches.
	 */
	public HIF_acc get_acc(int CID) {
		for (HIF_acc h : hd.li) {
			account a = h.acc;
			if (a != null && a.cID == CID) return h;
		}
		return null;
	}

	public HIF_acc get_acc(account xacc) {
		String TAG = TAG_S("get_acc");
		boolean equ = false;
		for (HIF_acc h : hd.li) {
			account a = h.acc;
			equ = (a != null && a.eq(xacc));
			if (equ) return h; // found
		}
		return null;
	}

}
