/*
 * Shows a yes/cancel question about an empty sync as soon as it is constructed; index 0 finishes
 * the activity through menu_goto.AFinish.
 */
package com.belbelor.android;

import android.app.Activity;

import com.priteno.R;
import com.belbelor.android.choice.base_choice;

class ask_tsync_empty extends base_choice {

	public ask_tsync_empty(Activity A) {
		sel_call(A, R.string.no_tsync, RSC(R.string.yes, R.string.cancel), 1, false);
	}

	@Override
	protected void DoClick(int which) {
		if ( which == 0 ) menu_goto.AFinish(fA);
	}

}
