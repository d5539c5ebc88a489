/*
 * Logging implementation that does nothing: the date and time queries return "?". Log_t prints s
 * and why joined by Combine to standard output and drops func.
 */
package com.belbelor;

class LDefault extends SDK_base implements interface_log {
	public void UpdProfTxt() { }
	public void UpdLastSync(datastore aDs) {}
	public void LogTo(String aEntry) { }
	public String LDateTime(String euid) { return "?"; }
	public String LDateTime(long dtUTC) { return "?"; }
	public String Time8601(long dtUTC) { return "?"; }
	public void Log_t(String func, String s, String why) { System.out.println(Combine(s, ": ", why)); }
}
