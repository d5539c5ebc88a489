/*
 * Asks about screenshots with the choices yes, 3x2 and no. During a sync the dialog is skipped and
 * choice 1 is applied directly. Choices 0 and 1 activate screenshots, and 2 clears
 * screenshot_prep.
 */
package com.belbelor.android;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.choice.base_choice;
import com.belbelor.during;
import com.belbelor.hidden;

class ask_shot extends base_choice {

	public void call(Activity A) {
		Log_t("ask_shot.call", Bo("during.TSync", during.tsync()));
		if ( during.tsync() ) {
			// during tsync: no dialog, take the 3x2 choice
			DoClick(1);
			return;
		}

		fDoit 	= fIsDone = false;
		sel_call(A, R.string.screenshots, RSC(R.string.yes, R.string.scs_3x2, R.string.no), 1, false);
	}

	@Override
	protected void DoClick(int which) {
		// only_3x2 is true only for index 1.
		screenshot.only_3x2 = which == 1;
		if ( which == 0 || which == 1 ) screenshot.set_active();
		else
		if ( which == 2 ) hidden.screenshot_prep = false;
	}

}
