/*
 * Each get_ds_virtual call builds a new ac_calendar store with debug output on.
 */
package com.belbelor;

class EVT_dsv implements interface_dsv {
	public EVT_dsv() {
		SDK_util.Log_t("EVT_dsv", "constructor");
	}
	public ds_virtual get_ds_virtual() {
		ac_calendar dsv = new ac_calendar(ds_calendar.Mo(), new DB_Callback());
		dsv.fDBG = true;
		return dsv;
	};
}
