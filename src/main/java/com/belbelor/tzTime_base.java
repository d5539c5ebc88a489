package com.belbelor;

/**
 * Timestamp text plus zone tag, the data part of tzTime. time "" is invalid, "done" and "cancel"
 * are markers, "RR" is the recurrence marker; tz "DATE" marks a date-only value.
 */
public class tzTime_base extends SDK_util {
	public String time;
	public String tz;

	public static boolean is_done(String s) { return eq(s, "done"); }
	public static boolean is_cancel(String s) { return eq(s, "cancel"); }
	public boolean is_done() { return is_done(time); }
	public boolean is_cancel() { return is_cancel(time); }

	public boolean is_date() { return eq(tz, "DATE"); }

	/**
	 * Only an ordinary timestamp is valid: not empty, not a marker.
	 */
	public boolean is_valid() { return !empty(time) && !is_done() && !is_cancel() && !eq(time, Is_RR); }
	public static boolean is_valid(tzTime_base t) { return t != null && t.is_valid(); }

	public boolean is_none() { return empty(time); }

	public String disp() { return is_none() ? "---" : time + " " + Parans(tz); }
}
