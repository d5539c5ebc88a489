/*
 * Compares one datastore's data between two accounts. The data is loaded twice with different
 * loader flags, and each load yields at most one element list per account: a list is kept only
 * when its first element has mode 'd'. compare picks a list for each account, preferring the first
 * load, then runs remove_eq on the pair. remove_eq merge-walks the two sorted lists, drops
 * identical pairs, marks differing pairs and logs text diffs built by CutSame. Both structures are
 * logged at the end.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.uiapp;

import java.util.ListIterator;

// ----------------------------
public class cmp_accounts extends SDK_util {
	// ------------------------------------------------------------------------------
	private static void SepLog() {
		Log_t("", "===================================================================");
	}

	// ---------------------------------------------
	private static String CutSame(String stri1, String stri2) {
		String res = "";
		int start = 0;
		int len1 = Len(stri1);
		int len2 = Len(stri2);
		int len = Min(len1, len2);
		Log_t("CutSame", Ass("len", len) + " " + len1 + " " + len2);

		while ((start < len) && (CharAt(stri1, start) == CharAt(stri2, start))) {
			start++;
		}

		while ((len1 > 0) && (len2 > 0) && (CharAt(stri1, len1 - 1) == CharAt(stri2, len2 - 1))) {
			len1--;
			len2--;
		}
		if (len1 < start) {
			len2 += start - len1;
			len1 = start;
		}
		if (len2 < start) {
			len1 += start - len2;
			len2 = start;
		}
		Log_t("CutSame", start + " " + len1 + " " + len2);

		res += "\n< " + Apo(SubStr(stri1, start, len1));
		res += "\n> " + Apo(SubStr(stri2, start, len2));
		return res;
	} // CutSame

	// remove elements identical in both accounts, mark the differing ones
	// -------------------------------
	private static void remove_eq(HIF_struct hs_1, HIF_acc acc1, HIF_struct hs_2, HIF_acc acc2, boolean checkTime) {
		boolean read1 = true, read2 = true;
		HIF_elem el1 = null, el2 = null;
		int cmp_res;

		ListIterator<HIF_elem> it1 = acc1.u.li.listIterator();
		ListIterator<HIF_elem> it2 = acc2.u.li.listIterator();

		while (true) {

			if (read1) {
				if (!it1.hasNext())
					break;
				el1 = it1.next();
			}

			if (read2) {
				if (!it2.hasNext())
					break;
				el2 = it2.next();
			}

			cmp_res = 0;
			if (checkTime) {
				cmp_res = el1.compareTo_tim(el2);
			}
			if (cmp_res == 0) {
				cmp_res = el1.title.compareToIgnoreCase(el2.title);
			}

			final String mark = (cmp_res == 0) ? "===== " : (Apo(el1.title) + " / ");
			final String mark2 = (cmp_res == 0) ? " =====" : "";
			Log_t("remove_eq", mark + Apo(el2.title) + " / " + Ass("rslt", cmp_res) + " " + Bo("hash eq", el1.h == el2.h) + mark2);

			if ((cmp_res != 0) || (el1.h != el2.h)) {
				if (checkTime) {
					Log_t("remove_eq", el1.sBEG_disp("c1") + " / " + el2.sBEG_disp("c2"));
					Log_t("remove_eq", el1.oTIM_disp("c1") + " / " + el2.oTIM_disp("c2"));
				}
				if ((cmp_res == 0) && enabled.hash_data) {
					final String str1 = ds_hif.DispHash(hs_1, el1.h);
					final String str2 = ds_hif.DispHash(hs_2, el2.h);
					Log_t("", "-------------------------------------------------------------------");
					Log_t("", CutSame(str1, str2));
					Log_t("", "*******************************************************************");
				}
			}
			// Equal hashes count as equal even when time or title differ, so such pairs are
			// removed as identical.
			cmp_res = (el1.h == el2.h) ? 0 : cmp_res;

			// keep el2, read next from a
			if (cmp_res < 0) {
				read1 = true;
				read2 = false;
				continue;
			}
			read1 = false;

			// keep el1, read next from b
			if (cmp_res > 0) {
				read2 = true;
				continue;
			}

			// --- eq
			if (el1.h == el2.h) {
				it1.remove();
				it2.remove();
			} else {
				el1.marked = true;
				el2.marked = true;
			}
			read1 = true;
			read2 = true;
		} // while

	} // remove_eq

	// -------------------------------
	private static char disp_ch(String s, HIF_acc accp) {
		HIF_elem el;
		char res = 0;
		accp.u.start();
		if (accp.u.hasNext()) {
			el = accp.u.next();
			Log_t("disp_ch", s + " " + Ass("el.mode", el.mode()));
			res = el.mode();
		}
		return res;
	} // disp_ch

	// -------------------------------
	public static void compare(datastore the_ds, account accA, account accB) {
		if (the_ds == null) {
			return;
		}
		Log_t("compare", Ass("dbN", the_ds.dbN) );
		Log_t("compare", accA.disp());
		Log_t("compare", accB.disp());
		int rawInd = 0;
		// Events and tasks use sub tables, which makes dbN 3 instead of 1 and enables the time
		// check in remove_eq.
		boolean oldSort_h = (the_ds == datastore.ds_EVENTS);
		boolean sub_tbl = oldSort_h || (the_ds == datastore.ds_TSK);
		int dbN = 1;
		if (sub_tbl) {
			dbN = 3;
		}

		account[] accs = { accA, accB };
		dat_inUse inUse = new dat_inUse(the_ds, accs.length, true);

		Log_t("compare", "profiles cur/last: " + profile.curProfile + "/" + profile.lastProfile);

		// 1
		HIF_acc acc_1 = null, acc_2 = null;
		HIF_struct hs_1 = new HIF_struct(uiapp.du, the_ds);

		ds_hif.LoadHIF_hs(hs_1, accs, inUse, rawInd, dbN, true, true, oldSort_h, false);
		boolean fFirst = true;
		for (HIF_acc accp : hs_1.hd.li) {
			Log_t("compare", accp.acc.disp_acc_name());
			final char ch = disp_ch(Bo(fFirst), accp);
			boolean fCheck = (ch == 'd');
			// A list whose first element is not 'd' becomes null; the short-circuit in the test
			// below keeps the null from being dereferenced.
			accp = fCheck ? accp : null;
			if (fFirst) {
				acc_1 = accp;
				fFirst = false;
			} else {
				acc_2 = accp;
			}
			if (fCheck && accp.inUse) {
				accp.sort(dbN);
			}
		}
		// 2
		HIF_struct hs_2 = new HIF_struct(uiapp.du, the_ds);
		ds_hif.LoadHIF_hs(hs_2, accs, inUse, rawInd, dbN, true, false, oldSort_h, false);
		HIF_acc acch_1 = null, acch_2 = null;
		fFirst = true;
		for (HIF_acc accp : hs_2.hd.li) {
			Log_t("compare", accp.acc.disp_acc_name());
			final char ch = disp_ch(Bo(fFirst), accp);
			boolean fCheck = (ch == 'd');
			accp = fCheck ? accp : null;
			if (fFirst) {
				acch_1 = accp;
				fFirst = false;
			} else {
				acch_2 = accp;
			}
			if (fCheck && accp.inUse) {
				accp.sort(dbN);
			}
		}
		// hs_a and hs_b are chosen from the first-load results before the fallbacks are applied.
		// If one load yields a single list, both sides can point to the same list, and the
		// comparison is then skipped.
		final HIF_struct hs_a = (acc_1 != null) ? hs_1 : hs_2;
		final HIF_struct hs_b = (acc_2 != null) ? hs_1 : hs_2;
		acc_1 = (acc_1 != null) ? acc_1 : ((acch_1 != null) ? acch_1 : acch_2);
		acc_2 = (acc_2 != null) ? acc_2 : ((acch_2 != null) ? acch_2 : acch_1);
		final String str = Bo("ca1", (acc_1 != null)) + " / " + Bo("ca2", (acc_2 != null));
		Log_t("compare", str);
		if ((acc_1 != null) && (acc_2 != null)) {
			if (acc_1 != acc_2) {
				remove_eq(hs_a, acc_1, hs_b, acc_2, sub_tbl);
			}
			SepLog();
			ds_hif.DispHIF(hs_1, true, true);
			SepLog();
			ds_hif.DispHIF(hs_1, true, true);
			SepLog();
			ds_hif.DispHIF(hs_2, false, true);
			SepLog();
			ds_hif.DispHIF(hs_2, false, true);
			SepLog();
		}

	} // compare
}
