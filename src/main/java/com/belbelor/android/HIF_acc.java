/*
 * Keeps one account's list of HIF_elem records in u, plus counters of server and client changes
 * and deletes that are reported only while inUse is set. Lookups go through static wrappers that
 * return null for a null account; each builds an hcmp key and passes it to the private get_elem.
 * That method keeps a cursor (current) between calls, so it first scans forward from the last hit
 * and only then rescans from the start. Sorting hands u and the linked datastore to HIF_elem.sort.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.list_util;

import java.util.ArrayList;

// struct for accounts
public class HIF_acc extends SDK_util {
	private final static String TAG_C = "HIF_acc";
	public int n;
	public int vers;
	public int lastPMode;
	public account acc;
	public datastore ds; // link to datastore for cmp_mode
	public boolean inUse;
	public list_util<HIF_elem> u;
	public ArrayList<HIF_elem> sLi;
	/**
	 * Raised by incCnt, cleared by clrCnt and clrSrv, read by nCnt and nChanges.
	 */
	private int srvChanges, srvDeletes;
	private int cliChanges, cliDeletes;

	public HIF_acc(account _acc, boolean used, datastore _ds) {
		n = 0;
		vers = 0;
		u = new list_util<HIF_elem>();
		sLi = new ArrayList<HIF_elem>();
		lastPMode = 0;
		acc = _acc;
		inUse = used;
		ds = _ds;
		clrCnt();
	}

	/**
	 * Compares flags, account, counters and the element list through STR, which records each
	 * field's result before save(); vers, n, ds and sLi are not compared.
	 */
	@Override @SuppressWarnings("EqualsMethodShouldCheckForNull")
	public boolean equals(Object o) {
	    boolean result = false;
		if (o instanceof HIF_acc) {
			HIF_acc other = (HIF_acc) o;
	        STR t = StrT(TAG_C);
	        result = t.eq(inUse, other.inUse, "inUse") &&
	        		 t.eq(lastPMode, other.lastPMode, "lastPMode") &&
                     t.eq(acc, other.acc, "acc") &&
                     t.eq(srvChanges, other.srvChanges, "srvChanges") &&
                     t.eq(srvDeletes, other.srvDeletes, "srvDeletes") &&
                     t.eq(cliChanges, other.cliChanges, "cliChanges") &&
                     t.eq(cliDeletes, other.cliDeletes, "cliDeletes") &&
                     t.eq(u, other.u, "u");
	        t.save();
	    }
		return result;
	}
	
	@Override public int hashCode() { return super.hashCode(); }

	public static void sort(HIF_acc HACC, int cmp_mode) {
		if (HACC != null) HACC.sort(cmp_mode);
	}

	public void sort(int cmp_mode) {
		HIF_elem.sort(ds, u, cmp_mode);
	}

	public static int size(HIF_acc HA) {
		return (HA == null ? 0 : HA.size());
	}
	private int size() {
		return (u == null ? 0 : u.size());
	}

	public static int nCnt(HIF_acc HA, char kind) {
		return (HA == null ? 0 : HA.nCnt(kind));
	}
	/**
	 * Gives 0 for any kind while inUse is false, whatever the counters hold, and 0 for an unknown
	 * kind.
	 */
	private int nCnt(char kind) {
		if (!inUse) return 0;
		switch (kind) {
		case '*': return srvChanges + srvDeletes + cliChanges + cliDeletes; // sum of all changes/deletes
		case 'C': return srvChanges; // general Change (create or update)
		case 'D': return srvDeletes;
		case 'c': return cliChanges;
		case 'd': return cliDeletes;
		default: return 0;
		}
	}

	/**
	 * Upper-case 'I', 'U' and 'C' count as server changes and lower-case as client changes; other
	 * characters are ignored. For example, two incCnt('U') and one incCnt('d') make nCnt('*') = 3
	 * and nChanges() = 2.
	 */
	public void incCnt(char change) {
		switch (change) {
		case 'I': case 'U': case 'C': srvChanges++; break;
		case 'D':                     srvDeletes++; break;
		case 'i': case 'u': case 'c': cliChanges++; break;
		case 'd':                     cliDeletes++; break;
		}
	}

	public void clrCnt() { srvChanges = srvDeletes = cliChanges = cliDeletes = 0; }
	/**
	 * Resets only srvChanges, so srvDeletes and the client counters keep their values.
	 */
	public void clrSrv() { srvChanges = 0; }

	public int nChanges() { return srvChanges + cliChanges; }

	/**
	 * Counts the elements whose mode equals chg, then calls u.start() on the list before
	 * returning.
	 */
	public int size(char chg) {
		int i = 0;
		for (HIF_elem h : u.li)
			if (h.is_mode(chg)) i++;
		u.start();
		return i;
	}

	public static HIF_elem get_h_elem(HIF_acc HACC, long h) {
		return ((HACC == null) ? null : HACC.get_elem(hcmp.h_(HACC, h)));
	}

	public static HIF_elem get_elem(HIF_acc HACC, String sUID, String aID, boolean is_O) {
		return ((HACC == null) ? null : HACC.get_elem(hcmp.id(HACC, sUID, aID, is_O)));
	}

	public static HIF_elem get_sum_sb(HIF_acc HACC, String title, long sizeH, String rev) {
		return ((HACC == null) ? null : HACC.get_elem(hcmp.ss(HACC, title, sizeH, rev)));
	}

	/**
	 * Last element found by get_elem; it persists across calls so a run of lookups can resume from
	 * the previous hit.
	 */
	private HIF_elem current;
	/**
	 * n counts the positions tested so far and is passed to key.is_elem with each candidate. The
	 * cached current is cleared when key.restart is set or the list reports first(); otherwise
	 * current is rechecked before the scan moves on. The first scan runs from the cursor to the
	 * end. If it fails, a second scan runs from the start and stops at prev, so an element is not
	 * tested twice. On a miss the cursor is reset and null is returned.
	 */
	private HIF_elem get_elem(hcmp key) {
		String TAG = "get_elem "+key.hID;
		if (key.restart) u.start();
		if (u.first()) current = null;
		HIF_elem prev = current;
		n = 0;
		if (current == null) n++;
		else if (key.is_elem(current, n)) return current;  // current still ok
	    else n++;
		if (!u.first())
			// -------------------- search current+ ----------------------
			while (u.hasNext()) {
				current = u.next();
				if (key.is_elem(current, n))
					return current;
			    else n++;
			}
	    // force restart
	    key.DebugExotic(TAG, "restart");
		u.start();
		while (u.hasNext()) {
			current = u.next();
			if (key.is_elem(current, n))
				return current;
			// Elements after prev were already covered by the forward scan, so reaching prev ends
			// the search.
			if (current == prev) break; // was already tested
		    else n++;
	    }
		key.DebugExotic(TAG, "not found");
		u.start();
		return null;
	}
}
