/*
 * Asks whether to delete the logs, preselecting no. fDoit becomes true only for yes, and fIsDone
 * marks when a click or key ends the dialog.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;

public class del_log extends base_choice {

    public del_log (Activity a) {
        fDoit = false;
        fIsDone = false;
        sel_call(a, R.string.dellogs_question, RSC(R.string.dellogs_yes, R.string.dellogs_no), 1, true);
    }

	@Override
	protected void DoClick(int item) {
        fDoit = (item==0);
	} //DoClick
}
