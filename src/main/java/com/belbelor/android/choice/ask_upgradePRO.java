/*
 * Offers the PRO download with three answers. Download starts it, writes the license removal note
 * to pup.txt and sets the next check to tomorrow. Later clears the stored version and pushes a
 * check that is due a week ahead. None stores the current version tagged PRO.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.util;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class ask_upgradePRO extends base_choice {

    public ask_upgradePRO (Activity a) {
        sel_call(a, R.string.warning_pro, RSC(R.string.update_down, R.string.update_later, R.string.update_none), 0, true);
    } //ask_upgradePRO

	@Override
	protected void DoClick(int item) {
        int updateDay = JulianDayNumber();

		if (item==0) {
            util.DoDownload (fA, util.fNxVersPRO, uiapp.fID_DL_PRO, true, true, false);
        	VA_Write ("pup.txt", "remove_license");
            util.AdaptUpd (updateDay+1);
        }

		if (item==1) {
        	VER_Write(""); //ask again next time
        	if (setup.chkUpdateDay<=updateDay) { updateDay += 7; util.AdaptUpd (updateDay); }
        }

		if (item==2) VER_Write(VersionStr (setup.prgVersion)+" PRO"); // delete version -> don't ask again until next update
	} //DoClick

} //ask_upgradePRO
