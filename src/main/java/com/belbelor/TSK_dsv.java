/*
 * Returns a new tasks virtual datastore built from ds_tasks.Mo() with debugging on.
 */
package com.belbelor;

class TSK_dsv implements interface_dsv {
	public TSK_dsv() {
		SDK_util.Log_t("TSK_dsv","constructor");
	}

	@Override
	public ds_virtual get_ds_virtual() {
		ds_virtual dsv = new ac_tasks(ds_tasks.Mo());
		dsv.fDBG = true;
		return dsv;
	}
}
