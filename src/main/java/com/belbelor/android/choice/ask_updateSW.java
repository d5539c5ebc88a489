/*
 * Builds and answers the software-update dialog. It compares the server version, or the beta
 * version in beta mode, with the installed one and decides whether to offer a download, the PRO
 * upgrade, or both. The menu has 1 to 4 items to match. DoClick maps the shortened menu back onto
 * the full list download, PRO, later, none, and stores the choice through AdaptUpd and VER_Write.
 * The static flags set in the constructor carry the decision to DoClick.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.util;
import com.belbelor.hidden;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class ask_updateSW extends base_choice {

	/**
	 * These are static, so DoClick reads the values the last constructed dialog computed.
	 */
	private static boolean fDoUpd, fAskPRO;

	public ask_updateSW (Activity a, boolean pro, int fNxVers, int fNxVersPRO) {
        String info = RS(R.string.update_info);
        util.fNxVers = fNxVers;
        util.fNxVersPRO = fNxVersPRO;
        int fBetaVersion = hidden.beta() ? util.fBetaVersion : util.fNxVers;

        // An update is offered when the compared version is newer, or when it is equal and BETA2
        // is on.
        fDoUpd = (fBetaVersion > setup.prgVersion) || (fBetaVersion == setup.prgVersion && hidden.BETA2);

		fAskPRO = (util.fNxVersPRO>=setup.prgVersion && !setup.playStore);
		int n = 1;
		// Item count example: fDoUpd and fAskPRO both true with pro false gives 2+1+1 = 4 items
		// (download, PRO, later, none). With neither flag only the single OK item is shown.
		if (fDoUpd || fAskPRO) { n = fDoUpd ? 2 : 1; if (fAskPRO) n++; if (!pro) n++; }

        CharSequence [] items = new CharSequence [n];

		if (!fDoUpd) {
			items[0] = RS(R.string.ok);
			// With no download offered, items[0] is OK and the info text changes. A version of 0
			// overrides the up-to-date text.
			if (fBetaVersion<=setup.prgVersion) info = RS(R.string.update_curr);
			if (fBetaVersion==0) info = RS(R.string.sync_err_20050); //no server available
		}

        if (fDoUpd||fAskPRO) {
		    int i = 0;
			if (fDoUpd) { items[0] = RS(R.string.update_down); i++; }
			if (fAskPRO) { items[i] = RS(R.string.update_pro); i++; }
			items[i] = RS(R.string.update_later); i++;
			if (!pro) items[i]= RS(R.string.update_none);
        }
        String title = PVersionStr (fBetaVersion, true);
        if (hidden.BETA) title = title + " (beta)";
        if (hidden.BETA2) title = title + " (beta2)";

        fIsDone = false;

        setTxt (a, R.id.update_what, "");
		sel_call(a, RTitle (info, setup.company, setup.PrgVersion (), title), items, 0, false);
	} //ask_updateSW


	@Override
	protected void DoClick(int item) {

        int updateDay = JulianDayNumber();
        boolean askPro = false;

        // shift item to the full list: download, PRO, later, none
        if (fDoUpd) {
            if (item==0) {
            	String dl_id = setup.tyPRO() ? uiapp.fID_DL_PRO : uiapp.fID_DL;
            	util.DoDownload (fA, util.fNxVers, dl_id, false, true, false);
                util.AdaptUpd (updateDay + 1);
            }
        }
        else { item++; }

        if (fAskPRO) {
            if (item==1) askPro = true;
        }
        else { item++; }

		if (fDoUpd || fAskPRO) {
			if (item==2) {
        		VER_Write(""); //ask again next time
        		// The next check is pushed a week ahead only if it is already due or is MAX_VALUE.
        		// MAX_VALUE is the never value set by the none branch, so later turns weekly
        		// checks back on.
        		if (setup.chkUpdateDay<=updateDay || setup.chkUpdateDay==Integer.MAX_VALUE) {
					updateDay += 7;
					util.AdaptUpd (updateDay);
				}
			}

			if (item==3) {
				util.AdaptUpd (Integer.MAX_VALUE);
				String nxSwVersion = VersionStr (setup.prgVersion); //delete version -> don't ask again until next update
				VER_Write(nxSwVersion);
			}
		}

		// fIsDone is set before the PRO dialog opens, so this dialog already counts as finished
		// when the upgrade dialog starts.
		fIsDone = true;
        if (askPro) {
            new ask_upgradePRO (fA);
        }
	} //DoClick

	@Override
	protected void DoKey_Back () {
		// Back only ends the dialog. No check day or version is written.
		fIsDone = true;
	} //DoKey_Back
} //ask_updateSW
