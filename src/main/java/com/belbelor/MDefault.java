/*
 * interface_main implementation whose methods do nothing or return a fixed value: false, null or
 * "---".
 */
package com.belbelor;

class MDefault implements interface_main {
	public void AssignPlugins() { }
	public void Upd() { }
	public void DispAliases(debug_calls aCaller) { }
	public boolean CheckZipSettings() { return false; }
	public boolean DelZip() { return false; }
	public String DiffMinutes(String released, String validUntil) { return "---"; }
	public void screenshot_prep(Object pSSActView) { }
	public void screenshot_start() { }
	public String getAppConfigRestriction(String name) { return null; }
}
