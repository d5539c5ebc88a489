/*
 * Confirms deleting the current note. enabled.duringDelNotes stays true while the dialog is open.
 * Yes marks notes_entry.ne_cur for deletion, and any click finishes the note activity.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.quadavia.R;
import com.belbelor.android.menu_goto;
import com.belbelor.android.notes_entry;
import com.belbelor.enabled;

public class del_note extends base_choice {

    public del_note (Activity a) {
        enabled.duringDelNotes = true;
        sel_call (a, R.string.del_qu, RSC(R.string.del_yes, R.string.del_no), 1, false);
	} //del_note


	@Override
	protected void DoClick(int item) {
        if (item==0) notes_entry.ne_cur.isDel = true; //0: yes
        menu_goto.AFinish(fA); // finish this note and go back
        enabled.duringDelNotes = false;
	} //DoClick

    @Override
    protected void DoKey_Back () {
        // Back clears the flag but leaves the note and the activity as they are.
        enabled.duringDelNotes = false;
    };
} //del_note
