/*
 * Asks whether to apply new settings now, later or not at all, and writes the answer to the
 * time-sync file. On yes it closes the profiles and the engine, then loads the zipped settings and
 * restarts the main flow; on no it deletes the zip file.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.main_util;
import com.belbelor.android.util_time;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class ask_settings_zip extends base_choice {
    private static final String TAG_C = "ask_settings_zip";
    private static String TAG_S(String m) { return TAG_C+"."+m; }

    public ask_settings_zip (Activity a) {
		CharSequence [] items = RSC(R.string.yes, R.string.update_later, R.string.no);
        sel_call(a, R.string.new_settings, items, 0, true);
	}

	@Override
	protected void DoClick(int item) {

		final String TAG_M = TAG_S("DoClick");
		Log_t(TAG_M, Ass("item",item));

		// Each answer is recorded first as yes, later or no for items 0, 1 and 2. Later does
		// nothing else.
		util_time.Create_TSyncFile (Ass("new_settings", item==0 ? "yes" : item==1 ? "later" : "no"), true, false);

		if (item == 0) { //yes
			// The profiles and the engine are closed, and the current profile is reset to 1,
			// before CheckZipSettings runs. The open flag, setup and engine reconnect follow only
			// when that check returns true.
			profile.CloseProfiles();
			profile.curProfile = 1;
			uiapp.CloseEngine ();
			boolean userOkay = uiapp.fMain.CheckZipSettings();

			if (userOkay==true) {
				enabled.openDone=false;
				setup.ask_again(true);
				main_util.CheckEngineConnected(fA, true);
				main_util.onResume(fA);
			}
			Log_t(TAG_M, "**** Update: "+Bo("ok",userOkay)+" ****");
		}

		if (item==2) { //no: delete zip file
			boolean userOkay = uiapp.fMain.DelZip();
			Log_t(TAG_M, Bo("DelZip",userOkay));
		}
	} //DoClick
} //ask_settings_zip
