package com.belbelor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;

import com.belbelor.android.util_base;

class TAccount {

	/**
	 * Only rows 0..maxAcc-1 are checked. An empty name or type never matches, and fewer than 4
	 * columns gives false.
	 */
	private static boolean AccFound(datastore ds, int maxAcc, account a) {        // true, if a is among the first maxAcc entries
		if ((ds == null) || (ds.accs.colN() < 4) || (a == null)) return false;
		for (int i = 0; i < maxAcc; i++) {
			if ((!util_base.empty(a.name)) && (util_base.eq(a.name, ds.accs.get(1, i)))) {
				if ((!util_base.empty(a.type)) && (util_base.eq(a.type, ds.accs.Dat_Typ(i)))) {
					return true;
					}
				}
			}
		return false;
		}

	private static void InsertAccountInfo(datastore ds, int acc, account a, boolean fDBG) {

		String keyIdx = "" + acc;                                // 1,2,3... as count


		// Rows 0..acc-1 are compared. A duplicate becomes a row with empty key, name and type, and
		// a itself is changed too.
		if (AccFound(ds, acc, a)) {                 // check if intended acc is already delivered

			keyIdx = "";                                         // gives empty line

			a.name = "";                                         // invalidate name
			a.type = "";
			}


		// Row layout: column 0 holds acc as text, 1 the name, 2 always "1", 3 the type.
		ds.accs.set(0, acc, keyIdx);
		ds.accs.set(1, acc, a.name);
		ds.accs.set(2, acc, "1");
		ds.accs.set(3, acc, a.type);


		if (uiapp.du.fDBG || fDBG) uiapp.du.DebugDB("InsertAccountInfo",
				                                         "cc_contacts " + a.disp(), fDBG);

		}

	public static void GetAccounts(datastore ds, account singleAccToUse, boolean fDBG) {
		uiapp.du.DebugDB("GetAccounts", "BEGIN " + util_base.Bo("intPB_done", setup.intPB_done), true);

		AccountManager am  = AccountManager.get(util_base.appContext);
		Account []     acc = am.getAccounts();
		// Example: 3 device accounts plus a named singleAccToUse give accLen 5, with row 0 empty,
		// rows 1 to 3 the device accounts and row 4 the given one.
		int accLen = acc.length + 1;                                       // #1: of empty acc

		if (enabled.aDBG) {                                    // log authenticators
			AuthenticatorDescription[] ad = am.getAuthenticatorTypes();       // get all authenticators
			for (int i = 0; i < ad.length; i++) {
				util_base.Log_t("GetAccounts", util_base.i_(i));
				util_base.Log_t("GetAccounts", util_base.Ass("pref", ad[i].accountPreferencesId));
				util_base.Log_t("GetAccounts", util_base.Ass("iconId", ad[i].iconId));
				util_base.Log_t("GetAccounts", util_base.Ass("labelId", ad[i].labelId));
				util_base.Log_t("GetAccounts", util_base.Ass("packageName", ad[i].packageName));
				util_base.Log_t("GetAccounts", util_base.Ass("smallIconId", ad[i].smallIconId));
				util_base.Log_t("GetAccounts", util_base.Ass("type", ad[i].type));
				util_base.Log_t("GetAccounts", " ");
				}
			}


		// 1: the given account is added at the end
		int addEmpty = ((singleAccToUse == null) || util_base.empty(singleAccToUse.name)) ? 0 : 1;

		accLen += addEmpty;


		// Replaces any earlier rows; only fields 0 to 3 are filled below.
		ds.accs.dA = new dat_entry[7];                  // one entry per field, each with one value per account

		for (int i = 0; i < 7; i++) {
			ds.accs.dA[i] = new dat_entry();
			ds.accs.dA[i].value = new String[accLen];
			}

		int accCnt;

		accCnt = 0;                                                // 0: empty account
		// Row 0 gets key "0" and a null name and type.
		InsertAccountInfo(ds, accCnt++, new account(null, null), fDBG);


		for (int i = 0; i < acc.length; i++) {                 // all normal accounts
			account accLocal = new account(acc[i].name, acc[i].type);
			InsertAccountInfo(ds, accCnt, accLocal, fDBG);
			accCnt++;

			}

	if (addEmpty != 0) InsertAccountInfo(ds, accCnt, new account(singleAccToUse), fDBG);

	}

}
