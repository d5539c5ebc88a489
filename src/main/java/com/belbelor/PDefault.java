/*
 * Provider checks that only log the PVersionStr of the given type.
 */
package com.belbelor;

//////////////////////////////
// Default-Implementation
class PDefault extends SDK_util implements interface_prov {
	public void provChk(int type, int cap) {
		Log_t("provChk", "***prov*** (empty) " + PVersionStr(type, true));
	}

	public short permChk(int type, int cnt) {
		Log_t("permChk", "***prov*** (empty) " + PVersionStr(type, true));
		// Always returns 0, whatever the type and count.
		return 0;
	}
}
