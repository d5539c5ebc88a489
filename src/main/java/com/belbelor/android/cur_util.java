/*
 * Wraps an Android Cursor, either passed in or obtained by querying the app's ContentResolver, and
 * walks its rows with CStep while counting visited rows in n and keeping the total row count in
 * cnt. The column readers return "" or 0 once the cursor is closed, so callers can keep reading
 * after iteration ends without null checks. Static helpers build a string list from a whole query
 * and match a cursor's account against the accounts held by a datastore's in-use list.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.list_STR;
import com.belbelor.list_account;

public class cur_util extends SDK_util {

	/**
	 * Set only by CClose, or by CStep when there is no cursor; once true, every Dat reader returns
	 * "", 0 or false.
	 */
	private boolean closed = false;

	private boolean closeAtEnd = true;

	/**
	 * Makes the first CStep call use moveToFirst and every later call use moveToNext.
	 */
	public boolean first = true;
	public Cursor cur;
	public int n;
	/**
	 * Row count of the cursor: -1 when the query returned null or threw SecurityException, and
	 * left at 0 when no resolver was available.
	 */
	public int cnt;

	public cur_util(Cursor acur) {
		cur = null;
		n = 0;
		cnt = 0;
		assign(acur, true);
	}

	public cur_util(Cursor acur, boolean acloseAtEnd) {
		cur = null;
		n = 0;
		cnt = 0;
		assign(acur, acloseAtEnd);
	}

	public cur_util(Uri Uri, String Cols[], String selection,
			String sortOrder, boolean acloseAtEnd) {
		cur = null;
		n = 0;
		cnt = 0;
		assign(Uri, Cols, selection, sortOrder, acloseAtEnd);
	}

	public cur_util(Uri Uri, String Cols[], String selection) {
		cur = null;
		n = 0;
		cnt = 0;
		assign(Uri, Cols, selection, null, true);
	}

	public cur_util(Uri Uri, String id, String Cols[]) {
		cur = null;
		n = 0;
		cnt = 0;
		assign(Uri_append(Uri, id), Cols, null, null, true);
	}

	private void assign(Uri Uri, String Cols[], String selection,
			String sortOrder, boolean acloseAtEnd) {
		// Without a resolver this returns before assign(Cursor), so cur stays null, cnt stays 0
		// and closeAtEnd keeps its default of true.
		ContentResolver cr = util_info.appResolver;
		if (cr == null)
			return;
		Cursor acur = null;
		try {
			// A SecurityException is swallowed, so acur stays null, cnt becomes -1 and ok() is
			// false.
			acur = cr.query(Uri, Cols, selection, null, sortOrder);
		} catch (SecurityException e) {
		}
		assign(acur, acloseAtEnd);
	}

	private void assign(Cursor acur, boolean acloseAtEnd) {
		cur = acur;
		cnt = (cur != null) ? cur.getCount() : -1;
		closeAtEnd = acloseAtEnd;
	}

	public static int size(Cursor cur) {
		return (cur != null) ? cur.getCount() : 0;
	}

	private Uri Uri_append(Uri Uri, String id) {
		return Uri.withAppendedPath(Uri, id);
	}

	public boolean ok() {
		return (cur != null) && !closed;
	}

	private int cur__ind(String idx) {
		return (cur != null) ? cur.getColumnIndex(idx) : -1;
	}

	public void CClose() {
		if (ok()) {
			closed = true;
			cur.close();
			cur = null;
		}
	}

	/**
	 * Returns true while a row is current and bumps n for each one. With 3 rows, three calls
	 * return true (n=3), and the fourth returns false and closes the cursor if closeAtEnd is set,
	 * after which the readers give "" or 0.
	 */
	public boolean CStep() {
		boolean test = false;
		if (cur == null)
			closed = true;
		else {
			if (first) {
				test = cur.moveToFirst();
				first = false;
			} else {
				test = cur.moveToNext();
			}
			if (test)
				n++;
			else if (closeAtEnd)
				CClose();
		}

		return test;
	}

	public static list_STR GetList(String func, Uri Uri, String Idx[],
			String IdxName, String CIdx, String selection) {
		Time_BEGIN_(func);
		list_STR uStr = new list_STR();

		cur_util cursor = new cur_util(Uri, Idx, selection);
		while (cursor.CStep())
			uStr.insert(cursor.DatSTR(IdxName, CIdx));

		// cnt is the query's total row count, not the number of items inserted.
		Time_END_n_(func, cursor.cnt);

		return uStr;
	}

	public static list_account cre_known(datastore adatastore) {
		list_account uaccu = new list_account();

		int j = (adatastore != null) ? adatastore.u.n() : 0;
		for (int i = 0; i < j; i++)
			uaccu.insert(adatastore.u.get_account(i));

		return uaccu;
	}

	public account acc_known(datastore adatastore, list_account uaccu) {
		account uacc = DatAcc();
		return acc_known(adatastore, uaccu, uacc);
	}

	/**
	 * Returns null for a missing datastore or account, or when intAcc() is true. A SIM-type
	 * account is returned as is. Otherwise the given list's fnd_account is used, or, without a
	 * list, a linear scan of adatastore.u returns the stored account equal to uacc.
	 */
	public static account acc_known(datastore adatastore, list_account uaccu,
			account uacc) {
		if (adatastore == null || uacc == null || uacc.intAcc())
			return null;

		if (eq(uacc.type, "vnd.sec.contact.sim"))
			return uacc;

		if (uaccu != null)
			return uaccu.fnd_account(uacc, null);
		{
			int i = 0;
			int j = adatastore.u.n();
			for (; i < j; i++) {
				account uacc2 = adatastore.u.get_account(i);
				if (uacc.eq(uacc2))
					return uacc2;
			}
		}

		return null;
	}

	/**
	 * An empty column name gives "" without a lookup. An unknown name yields index -1 from
	 * getColumnIndex, which is then passed on to util_dat.
	 */
	public String Dat(String idx) {
		return empty(idx) ? "" : Dat(cur__ind(idx));
	}

	public String Dat(int idx) {
		return closed ? "" : util_dat.Dat(cur, idx);
	}

	public String DatBlk(int idx, int blk) {
		return closed ? "" : StrBlk(Dat(idx), blk);
	}

	public boolean DatBo(int idx) {
		return !closed && util_dat.DatBo(cur, idx);
	}

	public String Dat_Bo(int idx) {
		return closed ? "" : _Bo(Dat(idx));
	}

	public int DatI(String idx) {
		return empty(idx) ? 0 : DatI(cur__ind(idx));
	}

	public int DatI(int idx) {
		return closed ? 0 : util_dat.DatI(cur, idx);
	}

	public long DatL(int idx) {
		return closed ? 0 : util_dat.DatL(cur, idx);
	}

	public tzTime Dat_tzTime(int idx) {
		// Reads a long from column idx and a string from the following column idx+1, so the two
		// columns must be adjacent in the projection.
		return new tzTime(DatL(idx), Dat(idx + 1));
	}

	public String DatCat() {
		return Dat("categories");
	}

	public account DatAcc() {
		return new account(Dat("account_name"), Dat("account_type"));
	}

	/**
	 * Pairs the string value of column cID with the integer value of column cCID.
	 */
	public STR DatSTR(String cID, String cCID) {
		return StrI(Dat(cID), DatI(cCID));
	}

}
