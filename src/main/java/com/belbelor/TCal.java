/*
 * Keeps one flag per account index, true when the account type is "com.google"; forced_exdates and
 * acc map an event id to that index through db_info.index. creGoo or addGoo must run before setGoo
 * or forced_exdates, which index the array directly.
 */
package com.belbelor;

import com.belbelor.android.db_info;
import com.belbelor.android.util;

class TCal extends SDK_util {
	private boolean [] isGoogle = null;                                         // true for accounts of type "com.google"

	public void  creGoo (int len) {
		isGoogle = new boolean [len];
		}

	public void  setGoo (int i, String s ) {
		isGoogle [i] = eq (s, "com.google");
		}

	// insert an entry at insertPos, growing the array if needed
	public void  addGoo (int insertPos, String s) {
		int len1 = Len(isGoogle);
		// Grows by at least one, or up to insertPos: with 3 flags and insertPos 1 the result is
		// old0, new, old1, old2; with insertPos 5 it has 6 slots, and 3 and 4 are false.
		int len2 = Max(len1 + 1, insertPos + 1);

		boolean [] newGoo = isGoogle;
		isGoogle = new boolean [len2];
		int i2 = 0;
		boolean b_;
		for (int i = 0; i < len2; i++) {
			if (i == insertPos) {
				setGoo(i, s);
				continue;
				}
			b_ = (i2 < len1) && newGoo [i2++];
			isGoogle [i] = b_;
			}
		}

	public boolean forced_exdates (db_info dbil, int id) {
		int i = dbil.index(id, true);
		if (i < 0) return false;                            // invalid id/i
		boolean b_ = util.forced_uid(isGoogle[i]);
		if (uiapp.du.fDBG) uiapp.du.DebugExotic("forced_exdates", cID_(id) + " / " + i_(i) + " " + Bo("goo", isGoogle[i]) + " / " + Bo("forced", b_), false);
		return b_;
		}

	public account acc (db_info dbil, int id) {
		int i = dbil.index(id, true);
		if (i < 0) return null;
		if (custom.an1X()) return null;
		return new account(datastore.ds_EVENTS.accs, i, false, true);
		}

	}
