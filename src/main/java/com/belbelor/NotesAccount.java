/*
 * Reports whether the notes content URI has any rows, by counting them.
 */
package com.belbelor;

import android.database.Cursor;

import com.belbelor.android.util;
import com.belbelor.android.util_base;

class NotesAccount extends ADefault {

	// true if the notes provider holds no rows
	public boolean IsEmpty() {
		int cnt = 0;
		Cursor c = util_base.appResolver.query(util.NOTES_URI(), ID_PROJ, null, null, null);
		// A null cursor leaves cnt at 0, so IsEmpty returns true and nothing is logged.
		if (c != null) { cnt = c.getCount(); c.close();
		Log_t("IsEmpty", Ass("cnt", cnt) + " " + datastore.ds_NOTES.dsName); }

		return (cnt == 0);
	}
}
