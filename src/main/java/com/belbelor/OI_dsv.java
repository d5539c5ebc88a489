/*
 * Each get_ds_virtual call builds a new oi_ops store with debug output on.
 */
package com.belbelor;

import com.belbelor.android.oi_ops;

class OI_dsv implements interface_dsv {
	public OI_dsv() {
		SDK_util.Log_t("OI_dsv", "constructor");
	}
	public ds_virtual get_ds_virtual() {
		ds_virtual dsv = new oi_ops(oi_notes.Mo());
		dsv.fDBG = true;
		return dsv;
	};
}
