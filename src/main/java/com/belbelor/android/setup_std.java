/*
 * Registers the standard edition into setup and datastore: two view ids, and settings screens for
 * contacts, calendar and tasks. It also registers the log, profile, category and task classes and
 * installs real_std. std_init_done turns repeated calls, including the one made from
 * setup_pro.init, into no-ops.
 */
package com.belbelor.android;

import android.content.Context;

import com.velrolin.R;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.setup;

public class setup_std extends SDK_util {
	public static void init(Context context) {
		if (setup.std_init_done) return;

		setup.delete_button = R.id.delete;
		setup.tsync_time_next = R.id.tsync_time_next;

		datastore.ds_CON.settings_class = settings_contacts.class;
		datastore.ds_EVENTS.settings_class = settings_calendar.class;
		datastore.ds_TSK.settings_class = settings_tasks.class;

		setup.log_class = log.class;
		setup.profiles_class = profiles.class;
		
		setup.cre_cal_class = settings_cre_cal.class;
		setup.categories_class = settings_categories.class;

		setup.cre_tsk_class = settings_cre_tsk.class;
		setup.tasks_class = tasks.class;
		setup.tasks_edit_class = tasks_edit.class;

		setup.std = new real_std();
		setup.std_init_done = true;
	}
}
