/*
 * Registers the pro edition into the shared setup and datastore tables. It runs the standard
 * registration first, then the settings screens for SMS, notes, raw data, files, documents, call
 * log, bookmarks and the four user stores. It also registers the notes, log-detail and time-sync
 * classes and icons, and installs real_pro.
 */
package com.belbelor.android;

import android.content.Context;

import com.priteno.R;
import com.belbelor.datastore;
import com.belbelor.setup;

public class setup_pro {	
	public static void init(Context context) {
		// pro_init_done is set only after everything else, so later calls return at once.
		if (setup.pro_init_done) return;
		// The standard entries come first and have their own guard, so calling it here is harmless
		// when they are already registered.
		setup_std.init(context);
		
		datastore.ds_SMS.settings_class = settings_sms.class;
		datastore.ds_NOTES.settings_class = settings_notes.class;
		datastore.ds_RAW.settings_class = settings_raw.class;
		datastore.ds_FILES.settings_class = settings_files.class;
		datastore.ds_DOC.settings_class = settings_docs.class;
		datastore.ds_CLG.settings_class = settings_call_log.class;
		datastore.ds_BKM.settings_class = settings_bookmarks.class;
		datastore.ds_USR1.settings_class = settings_usr1.class;
		datastore.ds_USR2.settings_class = settings_usr2.class;
		datastore.ds_USR3.settings_class = settings_usr3.class;
		datastore.ds_USR4.settings_class = settings_usr4.class;

		setup.notes_class = notes.class;
		setup.notes_edit_class = notes_edit.class;
		setup.log_details_class = log_details.class;
		setup.tsync_icon = R.drawable.icon_tsync;
		setup.tsync_icon_small = R.drawable.icon_tsync_small;
		setup.set_tsync_class = settings_tsync.class;
		setup.set_tsyncDclass = settings_tsync_detail.class;

 		setup.pro = new real_pro();
		setup.pro_init_done = true;
	}	
}
