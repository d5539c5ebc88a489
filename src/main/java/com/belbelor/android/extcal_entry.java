/*
 * Holds one loaded calendar event: its provider row id cal_id, text fields, recurrence rule,
 * start, duration as text and milliseconds, original-instance time and reminder data. It also
 * carries the fnd and cre flags and the dbO_id used during reconciliation. Two display methods
 * build debug lines.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

public class extcal_entry {

	public String dbO_id = "";
	public boolean fnd = false, cre = false;
	public String cal_id = "", title = "", loc = "", dsc = "", rrule = "", uid = "";
	public long start = 0, dur = 0, orig = 0;
	public String durTxt = "";
	public int status = 0;
	public boolean alarm = false, orig_allDay = false; public int alarm_mins = 0;

	/**
	 * evuri is stored as cal_id, the event row id that deletes and reminder matching use.
	 */
	public extcal_entry(String evuri, String title, String loc, String dsc, int status, String rrule, long start, String dur_txt, long dur_mil, String uid, long oTim, boolean oAll) {
		this.cal_id = evuri;
		this.title = title; this.loc = loc; this.dsc = dsc; this.status = status;

		this.rrule = rrule; this.start = start; durTxt = dur_txt; this.dur = dur_mil;
		this.uid = uid; orig = oTim; orig_allDay = oAll;
	}

	private String id(int i, boolean fin) {
		String id = cal_id; if (!SDK_util.empty(dbO_id)) id = dbO_id + "/" + id;
		// In final view ' ' means kept and 'D' means to delete; otherwise 'v' means found and '-'
		// not found. A negative i omits the index.
		char mod = fin ? (fnd ? ' ' : 'D') : (fnd ? 'v' : '-');
		return mod + " " + (i < 0 ? "" : ("i=" + i)) + " id=" + id;
	}

	public String disp(int i, boolean fin) { return id(i, fin) + " " + SDK_util.Apo("title", title) + " / " + SDK_util.Apo("loc", loc) + " / " + SDK_util.Apo("dsc", dsc) + " / " + SDK_util.Ass("status", status) + " / " + SDK_util.Apo("uid", uid); }

	public String disp_t(int i, boolean fin) {
		String desc = id(i, fin) + " " + SDK_util.Apo("rr", rrule);
		// Times are printed for found entries or outside final view; end is start plus dur in
		// milliseconds, so a start of 1000 with dur 3600000 ends one hour later.
		return fnd || !fin ? desc + " start=" + util_time.Time8601(start, "") + " end=" + util_time.Time8601(start + dur, "") + " " + SDK_util.Apo("dur", durTxt) + " alarm=" + (alarm ? alarm_mins : "<none>") : desc;
	}
}
