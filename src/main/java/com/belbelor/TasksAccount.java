/*
 * A ContactsAccount whose emptiness check uses the tasks content URI instead.
 */
package com.belbelor;

import com.belbelor.android.util;

class TasksAccount extends ContactsAccount {

	public TasksAccount(datastore ds_) { super(ds_); }

	@Override
	public boolean IsEmpty() { return ChkEmpty(util.TASKS_URI()); }

} // TasksAccount
