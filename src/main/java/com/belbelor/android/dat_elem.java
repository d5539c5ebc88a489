/*
 * Holds one data element: a type code mimeN, an id, an array position and a list of numbered leaf
 * values. compareTo orders elements first by type code and then, for some types, by chosen leaf
 * values, falling back to further leaf ids on ties. disp renders the leaf list as text for
 * logging.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;

import java.util.ArrayList;
import java.util.List;

public class dat_elem extends SDK_util implements Comparable<dat_elem> {
	public int arrIndex, mimeN, dID;

	public boolean del = false;
	public List<dat_leaf> leaf_hd;

	public dat_elem(int MimeN) {
		leaf_hd = new ArrayList<dat_leaf>();
		assign(MimeN, -1, -1);
	}

	public dat_elem(int iMimeN, int iID, int iarrIndex) {
		leaf_hd = new ArrayList<dat_leaf>();
		assign(iMimeN, iID, iarrIndex);
	}

	/**
	 * Copies only the type, id and array index; the leaf list starts empty and del is false.
	 */
	public dat_elem(dat_elem elem) {
		leaf_hd = new ArrayList<dat_leaf>();
		assign(elem.mimeN, elem.dID, elem.arrIndex);
	}

	private void assign(int iMimeN, int iID, int iarrIndex) {
		mimeN = iMimeN;
		dID = iID;
		arrIndex = iarrIndex;
	}

	public boolean isNone() {
		return mimeN == 0;
	}

	public boolean isName() {
		return mimeN == 1;
	}

	public boolean isOrg() {
		return mimeN == 3;
	}

	public boolean isCat() {
		return mimeN == 2;
	}

	public String mimeName() {
		return mimeName(mimeN);
	}

	public static String mimeName(int imimeN) {
		// Codes outside the bounds of CC.N_NAME give null.
		return imimeN >= 0 && imimeN < Len(CC.N_NAME) ? CC.N_NAME[imimeN] : null;
	}

	/**
	 * Returns the first leaf whose l_ID matches, or null.
	 */
	private static dat_leaf findLeaf(List<dat_leaf> hd, int id) {
		for (dat_leaf l : hd)
			if (id == l.l_ID)
				return l;

		return null;
	}

	private int compare_sub(dat_elem adat_elem, int id, boolean isString) {
		return compare_sub(adat_elem, id, 0, 0, isString, false);
	}

	/**
	 * Looks up leaf id in both elements. When neither has it, or the values tie, the comparison
	 * moves to id2 and then id3, each passed down one place, and those tie-breakers always compare
	 * as strings. An element that has the leaf sorts before one that lacks it. For numeric values
	 * a zero sorts last: cA=5 and cB=0 gives -1 even though 5 > 0.
	 */
	private int compare_sub(dat_elem adat_elem, int id, int id2, int id3,
			boolean isString, boolean dispF) {
		dat_leaf l = findLeaf(leaf_hd, id);
		dat_leaf d = findLeaf(adat_elem.leaf_hd, id);

		if (dispF)
			Log_t("compare_sub", Ass("id", id) + " / " + Apo("cA", l == null ? null : l.l_Value) + " / "
						+ Apo("cB", d == null ? null : d.l_Value));

		if (l == null && d == null)
			return (id2 != 0) ? compare_sub(adat_elem, id2, id3, 0, true, dispF) : 0;

		if (d == null)
			return -1;

		if (l == null)
			return 1;

		int cc, cA = 0, cB = 0;
		if (isString)
			cc = cmp(l.l_Value, d.l_Value);
		else {
			cA = atoi(l.l_Value);
			cB = atoi(d.l_Value);
			cc = cmp(cA, cB);
		}

		if (cc == 0)
			return (id2 != 0) ? compare_sub(adat_elem, id2, id3, 0, true, dispF) : 0;

		if (!isString) {
			if (cB == 0)
				return -1;

			if (cA == 0)
				return 1;
		}

		return cc;
	}

	@Override
	public int compareTo(dat_elem adat_elem) {
		if (adat_elem == null)
			return 1;

		int cc = cmp(mimeN, adat_elem.mimeN);
		if (cc != 0)
			return cc;

		// per type
		switch (mimeN) {
		case 2:
			return compare_sub(adat_elem, 8, true);

		case 4:
			return compare_sub(adat_elem, 21, 22, 20, false, false);

		case 5:
			return compare_sub(adat_elem, 25, 26, 24, false, false);

		case 6:
			return compare_sub(adat_elem, 29, 30, 28, false, false);

		case 7:
			return compare_sub(adat_elem, 34, 35, 0, false, false);
		}

		return 0;
	}

	public String disp() {
		return disp(leaf_hd);
	}

	/**
	 * Each leaf becomes an id/value pair joined by CombineSP; a null list gives null.
	 */
	private static String disp(List<dat_leaf> hd) {
		if (hd == null)
			return null;

		STR uout = Str();
		for (dat_leaf l : hd) {
			CombineSP(uout, Apo("" + l.l_ID, l.l_Value));
		}

		return uout.v;
	}
}
