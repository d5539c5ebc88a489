/*
 * Keeps a per-database account table. The static fDBi array holds 17 entries, one per database
 * number, and each entry starts with its main and external datastore numbers equal to its index.
 * The parallel arrays aE, cID_orig and cID_active line up by local account position. inUse_index
 * lazily builds aE from the external datastore's accounts and loads usage data. insert splices a
 * newly added account into all three arrays at the position the datastore reports, and the lookup
 * methods map cIDs to positions and accounts.
 */
package com.belbelor.android;

import com.belbelor.AccElement;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.dat_arr;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.uiapp;

public class db_info implements SDK_def {
	public int dbN, dbN_ext;
	public int[] cID_orig, cID_active;

	public AccElement[] aE;

	/**
	 * Indexed by datastore number, as get_accounts reads fDBi[adatastore.dbN].
	 */
	public static db_info[] fDBi;

	static {
		fDBi = new db_info[17];
		for (int i = 0; i < fDBi.length; i++) {
			db_info adb_info = new db_info();
			adb_info.dbN = i;
			adb_info.dbN_ext = i;
			fDBi[i] = adb_info;
		}
	}

	private datastore mainDatastore() {
		return datastore.dsN(dbN);
	}

	private datastore extDatastore() {
		return datastore.dsN(dbN_ext);
	}

	/**
	 * When the external datastore has no account array, a main datastore without accounts gets a
	 * fresh empty dat_inUse and the method reports 1. Otherwise the main account info is refreshed
	 * from the external datastore before its count is returned.
	 */
	public int d_len() {
		datastore adatastore = extDatastore();
		dat_arr adat_arr = adatastore.accs;

		if (!adat_arr.withArr()) {
			datastore mainDs = mainDatastore();
			if (!mainDs.ai.HasAccounts()) {
				mainDs.u = new dat_inUse(mainDs, 0, false);
				return 1;
			}
			mainDs.ai.Update(adatastore);
		}

		return adat_arr.cntN();
	}

	/**
	 * Expects the datastore to already contain uacc, so its count must be exactly one more than
	 * the local arrays; otherwise it returns -1. For example, with 3 local entries, a count of 4
	 * and uacc at index 1, the old entries 0, 1 and 2 move to 0, 2 and 3, and slot 1 gets a new
	 * element with the account's cID in both cID arrays.
	 */
	public int insert(datastore adatastore, account uacc) {
		int d_len = adatastore.accs.cntN(), n = cID_len();

		SDK_util.Log_t("insert", SDK_util.len_(d_len) + " / " + SDK_util.len_(n));

		if (d_len != n + 1)
			return -1;

		int index = adatastore.accs.get_i(uacc);
		if (index < 0)
			return -1;

		int cID = adatastore.accs.Dat_cID(index);

		AccElement[] accElements2 = new AccElement[d_len];
		int[] cID_orig2 = new int[d_len], cID_active2 = new int[d_len];
		int i = 0, j = 0;
		for (; j < d_len; j++) {
			AccElement uAccElement;

			if (j == index) {
				uAccElement = new AccElement();
				uAccElement.acc = new account(uacc.cNam, uacc.type);

				accElements2[j] = uAccElement;

				cID_orig2[j] = cID;
				cID_active2[j] = cID;
			} else {

				accElements2[j] = aE[i];
				cID_orig2[j] = cID_orig[i];
				cID_active2[j] = cID_active[i];
				i++;
			}
		}
		aE = accElements2;
		cID_orig = cID_orig2;
		cID_active = cID_active2;

		uacc.cID = cID;

		// The usage list receives the account at the same index used for the local arrays.
		adatastore.u.insert(index, uacc, uacc.cNam);

		return index;
	}

	////////////////////////////////////////////////

	public account acc(int i) {
		return SDK_util.inRange(i, aE) ? aE[i].acc : null;
	}

	public int cID_len() {
		// -1 when the arrays were never set, which is distinct from an empty array.
		return (cID_orig == null) ? -1 : SDK_util.Len(cID_orig);
	}

	public boolean cID_inRange(int ilocal) {
		int len = cID_len();
		return (len >= 0 && ilocal < len);
	}

	public int cID_(int ilocal) {
		return cID_(ilocal, true);
	}

	public int cID_(int ilocal, boolean perActive) {
		// Positions outside the table give 0.
		return !cID_inRange(ilocal) ? 0
				: perActive ? cID_active[ilocal] : cID_orig[ilocal];
	}

	public boolean is_cID(int cID, int ilocal) {
		return is_cID(cID, ilocal, true);
	}

	public boolean is_cID(int cID, int ilocal, boolean perActive) {
		return (cID == cID_(ilocal, perActive));
	}

	/**
	 * Only positive cIDs are searched. The first matching position is returned, or -1 if none
	 * matches.
	 */
	public int index(int cID, boolean perActive) {
		if (cID > 0) {
			int i = 0;
			int j = cID_len();
			for (; i < j; i++) {
				if (is_cID(cID, i, perActive))
					return i;
			}
		}

		return -1;
	}

	public boolean is_active(int cID) {
		return index(cID, true) >= 0;
	}

	public account acc_cID(int cID) {
		return acc(index(cID, true));
	}

	/////////////////////////////////

	public void update() {
		// Clearing aE forces inUse_index to rebuild the table; its result is discarded.
		aE = null;
		inUse_index(new account());
	}

	private void ensureUsage() {
		datastore adatastore = extDatastore();
		if (adatastore == null)
			return;

		// Loads usage only when the external datastore has none yet.
		if (adatastore.u == null)
			adatastore.u = actives.LoadIt(uiapp.du, adatastore);
	}

	public boolean inUse(int index) {
		return inUse(index, false);
	}

	public boolean inUse(int index, boolean use_active) {
		datastore adatastore;

		// Without an account array, position 0 counts as in use.
		if (!extDatastore().accs.withArr() && index == 0)
			return true;

		adatastore = mainDatastore();
		if (adatastore == null)
			return false;

		if (adatastore.u == null)
			ensureUsage();
		return adatastore.inUse(index, use_active);
	}

	public int inUse_index(account daccount) {
		return inUse_index(daccount, false);
	}

	/**
	 * Returns 0 when there is no main datastore or it has no accounts, and -1 when no in-use
	 * element equals daccount.
	 */
	public int inUse_index(account daccount, boolean use_active) {
		datastore adatastore = mainDatastore();
		if (adatastore == null || !adatastore.ai.HasAccounts())
			return 0;

		if (aE == null) {
			AccElement uAccElement;

			// Dropping the main usage here makes it reload after the account info is refreshed
			// from the external datastore.
			adatastore.u = null;
			datastore extDs = extDatastore();
			adatastore.ai.Update(extDs);
			int l = d_len(), i = 0;
			if (l > 0) {
				aE = new AccElement[l];
				for (; i < aE.length; i++) {
					uAccElement = new AccElement();
					uAccElement.acc = new account(extDs.accs, i);

					aE[i] = uAccElement;
				}
			}
		}

		if (aE != null && adatastore.u == null)
			ensureUsage();

		for (int i = 0, l = SDK_util.Len(aE); i < l; i++) {
			AccElement uAccElement = aE[i];
			if (uAccElement == null || !inUse(i, use_active))
				continue;

			if (account.eq(daccount, uAccElement.acc))
				return i;
		}

		return -1;
	}

	public account default_acc(boolean use_active) {
		datastore adatastore = mainDatastore();
		if (adatastore == null)
			return null;

		if (adatastore.u != null) {
			// The account at noMatchIndex is returned only if that position is in use and the
			// table is built.
			if (adatastore.u.noMatchIndex >= 0 && inUse(adatastore.u.noMatchIndex, use_active) && aE != null)
				return aE[adatastore.u.noMatchIndex].acc;
		}

		return null;
	}

	public static account[] get_accounts(datastore adatastore, boolean active) {
		db_info adb_info = fDBi[adatastore.dbN];
		int j = adatastore.accs.cntN();
		account[] uaccu = new account[j];
		for (int i = 0; i < j; i++) {
			// With active set, the account comes from the usage list; otherwise it comes from this
			// database's fDBi table. Either way its cID is then taken from the datastore's account
			// array.
			account uacc = new account(active ? adatastore.u.get_account(i, false) : adb_info.acc(i));
			uacc.cID = adatastore.accs.Dat_cID(i);
			uaccu[i] = uacc;
		}

		return uaccu;
	}

}
