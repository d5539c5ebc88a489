/*
 * Loads the accounts that one profile has stored in the datastores table, and writes that list
 * back when accounts are added or removed. get finds the profile's row by name and builds an
 * instance only when that row has a positive provider id. Prov then fills the account list from
 * the datastore rows tied to that profile, or from every row, and can drop accounts that the
 * in-use data no longer holds. BelbeLor_Only counts the distinct in-use accounts found in the
 * list. cre_account and del_account change the list and persist it through UpdateDS, which inserts
 * a row while dsID is 0 and updates that row after.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.custom;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.db_def;
import com.belbelor.debug_calls;
import com.belbelor.list_account;
import com.belbelor.profile;
import com.belbelor.tokens;

public class provisioning extends SDK_util {

private static final String TAG_C = "provisioning";
	/**
	 * Builds debug tags such as "provisioning.disp".
	 */
	private static String TAG_S (String s) {return TAG_C + '.' + s;}
	private boolean debugEnabled;
	private debug_calls debugCalls;

private list_account accounts = new list_account();
/**
 * Row id of the profile in the accounts table, set by get. It stays 0 for instances built by Prov
 * with all set to true, and UpdateDS stores it in newly inserted datastore rows.
 */
private int _id = 0;
/**
 * While it is 0, UpdateDS inserts a new datastore row and then keeps that row's id here.
 */
public int dsID = 0; // account in account ds ID
/**
 * Column 6 of the matching provider row; it stays null when no provider row is found.
 */
public String dl = null;

public provisioning(debug_calls _debugCalls) {
	debugCalls = _debugCalls;
	debugEnabled = debugCalls != null && debugCalls.fDBG;}

public static provisioning get(debug_calls _debugCalls) {
	return(get(profile.pName,  _debugCalls));}

/**
 * Only the first matching accounts row is used: column 0 is its id and column 1 its provider id. A
 * provider id of 0 or less makes the result null, so Prov gives up.
 */
private static provisioning get(String pNam, debug_calls _debugCalls) {
	cur_util cu = new cur_util(util.Accounts_URI(), db_def.Accounts_PROJ, Apo("name", pNam));
	boolean debugEnabled = _debugCalls != null && _debugCalls.fDBG;
	if (debugEnabled)
		_debugCalls.DebugDB("get", Ass("cu.cnt", cu.cnt));
	provisioning prov = null;
	if (cu.CStep()) {
		final int prID = cu.DatI(1);
		if (debugEnabled)
			_debugCalls.DebugDB("get", Ass("prID", prID));
		if (prID > 0) {
			prov = new provisioning(_debugCalls);
			prov._id = cu.DatI(0);}
		cu.CClose();
		if (prov != null) {
			cur_util cu2 = new cur_util(util.Providers_URI(), db_def.Providers_PROJ, Ass("_id", prID));
			if (cu2.CStep())
				prov.dl = cu2.Dat(6);
			cu2.CClose();}}
	return(prov);}

/**
 * Returns the live list itself, so changes made through it affect this instance.
 */
public static list_account get_hd(provisioning p) {return(p != null ? p.accounts : null);}

/**
 * Compares against a copy of a2 three times: with its own type, then with Ty_auth2, then with
 * Ty_pkg2. Changing the copy's type leaves the caller's a2 untouched.
 */
private static boolean acc_cmp(account a, account a2) {
	boolean f = false;
	account a3 = new account(a2);
	if (account.eq(a, a3)) f = true;
	else {
		a3.type = account.Ty_auth2();
		if (account.eq(a, a3)) f = true;
		else {
		a3.type = account.Ty_pkg2();
		if (account.eq(a, a3)) f = true;
	}}
	return(f);
}

public static boolean acc_ok(provisioning p, account a, boolean pkg2_also) {
	return(p != null && p.acc_ok(a, pkg2_also));
}

/**
 * When the exact account is absent and ptype2_ok is set, retries with the form returned by
 * account.ToPkg.
 */
public boolean acc_ok(account a, boolean ptype2_ok) {
	boolean f = this.acc_fnd(a) != null;
	if (!f && ptype2_ok) {
		account pa = account.ToPkg(a);
		f = this.acc_fnd(pa) != null;}
	return(f);
}

/**
 * Linear scan that returns the stored instance, not a1, so callers can remove that exact object
 * from the list.
 */
public account acc_fnd(account a1) {
	for (account a2 : accounts.li) if (account.eq(a1, a2)) return(a2);
	return(null);
}

/**
 * Returns the single-match index (or -1), not the count.
 */
public static int sealed_1(datastore ds, dat_inUse du, boolean align, debug_calls _debugCalls) {
	INT index = Int();
	BelbeLor_Only(ds, du, null, index, align, _debugCalls);
	return(index.i);
}

/**
 * Stores the number of sealed accounts of _ds in its sy_only field and returns it.
 */
public static int BelbeLor_Only(datastore _ds, boolean align, debug_calls _debugCalls) {
	_ds.sy_only = BelbeLor_Only(_ds, _ds.u, null, _ds.sealed_1, align, _debugCalls);
	return(_ds.sy_only);
}

/**
 * Returns the number (count) of sealed accounts, or -1.
 * firstIndex receives the index of the first sealed account,
 * index receives it only if there is just one sealed account (else -1).
 */
public static int BelbeLor_Only(datastore ds, dat_inUse du, INT firstIndex, INT index, boolean align, debug_calls _debugCalls) {
	// Outputs start at -1, so they stay -1 when no provisioning is loaded.
	INT.assign(firstIndex, -1);
	INT.assign(index, -1);
	int n = -1;
	// A null datastore is always allowed. Otherwise extras_seal_acc decides, and Prov is asked
	// only for this profile's rows.
	final boolean allowed = ds == null || ds.extras_seal_acc();
	provisioning prov = allowed ? Prov(ds, align, false, _debugCalls) : null;
	if (prov != null) n = prov.BelbeLor_Only(du, firstIndex, index);
	return(n);
}

/**
 * Returns -1 when du is null, otherwise the count of entries whose type passes Eq2 and whose
 * account is listed. Only a repeat of the last counted account is skipped: for A, A, B, A the
 * count is 3 and first is 0.
 */
public int BelbeLor_Only(dat_inUse du, INT firstIndex, INT index) {
	final String TAG = TAG_S("BelbeLor_Only");
	int n = -1, first = -1;
	if (du != null) {
		n = du.n();
		if (debugEnabled && n > 0)
			debugCalls.DebugBlock(TAG, len_(n));
		account acc0 = null;
		int k = 0;
		for (int i = 0; i < n; i++) {
			final String type = du.typ(i);
			if (account.Eq2(type)) {
				account acc = du.get_account(i);
				boolean acc_ok = acc_ok(acc, true), same_as_acc0 = acc_ok && acc.equals(acc0);
				if (debugEnabled)
					debugCalls.DebugDBE(TAG, ic_(i) + acc.disp_ext() + " / " + ok_(acc_ok) + " / " + Bo("same", same_as_acc0), !acc_ok);
				if (acc_ok && !same_as_acc0) {
					if (first == -1) first = i;
					acc0 = new account(acc);
					k++;}}}
		if (debugEnabled && n > 0)
			debugCalls.DebugEndBlock(TAG);
		n = k;}
  Log_t(TAG, Ass("n", n));
  INT.assign(firstIndex, first);
  // index gets first only when exactly one account was counted.
  INT.assign(index , n == 1 ? first : -1);
  if (debugEnabled) debugCalls.DebugDB(TAG, n_(n));
  return(n);
}

/**
 * Inserting also sets account, sealed = 1 and the datastore name. The new row id is parsed from
 * the returned Uri's last segment into dsID and into a.dsID. n is 1 for a successful insert, 0 for
 * a failed one, or the update's row count.
 */
private int UpdateDS(datastore _ds, account a, String name, String type, String cNam) {
	if (debugEnabled)
		debugCalls.DebugDB("UpdateDS", Ass("dsID", dsID) + " / " + Apo("name", name) + " / " + Apo("type", type) + " / " + Apo("cNam", cNam));
	final ContentValues cv = new ContentValues();
    cv.put("account_name", name);
    cv.put("account_type", type);
    cv.put("account_cal", cNam);
  	Uri ds  = util.Datastores_URI(), ds_x = null;
  	final boolean fAdd = dsID == 0;
  	int n = 0;
  	if (fAdd) {
		cv.put("account"            , _id);
		cv.put("sealed"             , 1);
		if (_ds != null) cv.put("name", _ds.dsName);
		ds_x = util_info.appResolver.insert(ds, cv);
		if (ds_x != null) ++n;
    	if (n > 0) {
    		dsID = atoi(util.LastPathSegment(ds_x));
    		if (a != null)
    			a.dsID = dsID;}}
  	else {
  		ds_x = Uri.withAppendedPath(ds, "" + dsID);
  		n = util_info.appResolver.update(ds_x, cv, null, null);}
  	if (debugEnabled)
		debugCalls.DebugDB("UpdateDS", IU_(fAdd) + " / " + Ass("dsID", dsID) + " / " + Ass("rslt", n));
    return(n);
}

/**
 * Packs every listed account into three parallel tab-joined strings (names, types, calendar names)
 * in list order, which add_accounts splits back apart. dsID takes the first nonzero dsID found
 * among the accounts.
 */
private int UpdateDS(datastore _ds, account acc) {
  final STR  name = Str(), type = Str(), cNam = Str();
  for (account a : accounts.li) {
	Combine(name, "\t", a.name);
  	Combine(type, "\t", a.type);
  	Combine(cNam, "\t", a.cNam);
  	if (dsID == 0) dsID = a.dsID;}
  return(UpdateDS(_ds, acc, name.v, type.v, cNam.v));
}

/**
 * 404 means no provisioning could be loaded.
 */
public static short cre_account(datastore _ds, account a, debug_calls _debugCalls) {
  provisioning prov = Prov(_ds, _debugCalls);
  return(prov != null ? prov.cre_account(_ds, a) : (short) 404);
}

/**
 * Always returns 0. An account that is already present, including in its ToPkg form, is left alone
 * and nothing is written.
 */
public short cre_account(datastore _ds, account a) {
	final String TAG = TAG_S("cre_account");
	disp(TAG);
	if (!acc_ok(a, true)) {
		accounts.insert(a);
		if (debugEnabled) debugCalls.DebugDB(TAG, "---");
		disp(TAG);
		UpdateDS(_ds, a);}
	return(0);
}

/**
 * Returns 404 when no provisioning is loaded or the account is not listed. The datastore row is
 * rewritten only after a real removal.
 */
public static short del_account(datastore _ds, account a, debug_calls _debugCalls) {
  provisioning prov = Prov(_ds, _debugCalls);
  if (prov == null) return(404);
  prov.disp("del_account");
  boolean deleted = false;
  account a2 = prov.acc_fnd(a);
  deleted = prov.accounts.remove(a2);
  if (prov.debugEnabled)
	_debugCalls.DebugDB("del_account", "--- " + Bo(deleted) + " " + a2);
  prov.disp("del_account");
  if (deleted) prov.UpdateDS(_ds, a);
  return((short) (a2 != null ? 0 : 404));
}

/**
 * Reads one datastore row. Columns 11, 12 and 13 hold tab-separated names, types and calendar
 * names, and column 15 holds a color. Each name token becomes one account until the first empty
 * name; a missing type becomes Ty_pkg2. Every account gets the row's dsID and color.
 */
private static void add_accounts(cur_util cu, list_account accounts2, debug_calls _debugCalls) {
	account a = null;
	int dsID;
	String name, type, cNam;
	int col;
	dsID = cu.DatI("_id");
	name = cu.Dat  (11);
	type = cu.Dat  (12);
	cNam = cu.Dat  (13);
	col  = cu.DatI (15);
	if (_debugCalls != null && _debugCalls.fDBG)
		_debugCalls.DebugDB("add_accounts", Ass("dsID", dsID) + " / " + Apo(name) + " / " + Apo(type) + " / " + Apo(cNam));
	final tokens lnam = new tokens(name, "\t");
	final tokens ltyp = new tokens(type, "\t");
	final tokens lcnm = new tokens(cNam, "\t");
	for (;;) {
		String s1 = CutSP_CoCLT(lnam.NextStr());
		final boolean eof = empty(s1);
		if (eof) break;
		String s2 = ltyp.NextStr();
		if (empty(s2)) s2 = account.Ty_pkg2();
		String s3 = CutSP_CoCLT(lcnm.NextStr());
		a = new account(s1, s2, s3);
		a.dsID = dsID;
		a.col = col;
		a.disp();
		accounts2.insert(a);}
	return;
}

public static account get_account(cur_util cu, debug_calls _debugCalls) {
	list_account accounts2 = new list_account();
	add_accounts(cu, accounts2, _debugCalls);
	account acc = accounts2.nth(0);
	return(acc);
}

/**
 * Index of the first in-use entry that matches under acc_cmp, or -1 when there is none.
 */
private static int get_i(dat_inUse du, account acc) {
	int i = 0;
	for (i = 0; i < du.n(); i++) 
		if (acc_cmp(acc, du.get_account(i))) break;
	return(i >= du.n() ? -1 : i);
}

/**
 * Removes listed accounts that have no in-use match, using the list's own iterator remove so the
 * loop can go on. Each removal rewrites the datastore row at once, so three stale accounts cause
 * three writes.
 */
private void align_accounts(dat_inUse du) {
	accounts.start();
	while (accounts.hasNext()) {
		account acc = accounts.next();
		final int i = get_i(du, acc); 
		final boolean del = i < 0;
		if (debugEnabled)
			debugCalls.DebugDB("align_accounts", ic_(i) + acc.disp_ext());
		if (del) {
			accounts.remove();
			UpdateDS(null, null);}}
}

public static provisioning Prov(datastore _ds, debug_calls _debugCalls) {
	return(Prov(_ds, true, false, _debugCalls));}

/**
 * Returns null when custom.an1X() holds or no profile row qualifies. With all set, every datastore
 * row is read into a fresh instance whose _id is 0.
 */
public static provisioning Prov(datastore _ds, boolean align_dat, boolean all, debug_calls _debugCalls) {
	final String TAG = TAG_S("Prov");
	provisioning prov = null;
	if (custom.an1X()) return(prov);
	prov = all ? new provisioning(_debugCalls) : get(_debugCalls);
	if (prov == null) return(prov);
	cur_util cu = new cur_util(util.Datastores_URI(), db_def.Datastores_PROJ, all ? null : Apo("account", prov._id));
	if (prov.debugEnabled)
		_debugCalls.DebugDB(TAG, n_(cu.cnt) + " / " + Bo("align", align_dat) + " / " + Bo("all", all) + " / " + Apo("sel", all ? null : Apo("account", prov._id)));
	// When no row matches, a second query over all rows is made only to log its count.
	if (cu.cnt == 0) {
		cur_util cu2 = new cur_util(util.Datastores_URI(), db_def.Datastores_PROJ, null);
		if (prov.debugEnabled)
			_debugCalls.DebugDB(TAG, n_(cu2.cnt) + " ALL");
		cu2.CClose();}
	else
	while (cu.CStep()) {
		final String dNam = cu.Dat(2);
		if (prov.debugEnabled)
			_debugCalls.DebugDB(TAG, Apo(_ds != null ? _ds.dsName : null) + " " + Apo("dNam", dNam));
		// With a datastore given, only rows whose column 2 equals its dsName are loaded; dsID ends
		// as the last such row's id.
		if (_ds != null && !eq(_ds.dsName, dNam)) continue;
		prov.dsID = cu.DatI("_id");
		add_accounts(cu, prov.accounts, _debugCalls);}
	cu.CClose();
	// Alignment runs only when a datastore with in-use data is given.
	if (align_dat && _ds != null && _ds.u != null) prov.align_accounts(_ds.u);
	return(prov);
}

/**
 * Logs the account count ("-" when the list is empty), then each account.
 */
public void disp(String s) {
	final String TAG = TAG_S("disp");
	if (debugEnabled) {
		int n = accounts.size();
		debugCalls.DebugDB(TAG, s + " " + (n <= 0 ? "-" : "" + n));
		for (account acc : accounts.li) debugCalls.DebugDB(s, acc.disp_ext());}
}

}
