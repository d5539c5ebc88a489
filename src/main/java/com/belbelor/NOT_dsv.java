/*
 * Each get_ds_virtual call builds a new notes_ops store with debug output on.
 */
package com.belbelor;

import com.belbelor.android.notes_ops;

class NOT_dsv implements interface_dsv {
	public NOT_dsv() {
		SDK_util.Log_t("NOT_dsv", "constructor");
	}
	public ds_virtual get_ds_virtual() {
		ds_virtual dsv = new notes_ops(ds_notes.Mo());
		dsv.fDBG = true;
		return dsv;
	};
}
