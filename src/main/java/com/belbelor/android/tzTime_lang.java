/*
 * Provides static and instance helpers over the inherited `time` string. Each one forwards to
 * `SDK_util` or `util_time` for date cutting, millisecond conversion and localized text. It also
 * gives a date label without its year and the current zone name.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.tzParams;
import com.belbelor.tzTime_base;

public class tzTime_lang extends tzTime_base {
	public static String toDate(String D) { return SDK_util.toDate(D); }
	public static String toDate(String D, boolean D_only) {
		return SDK_util.toDate(D,D_only);
	}

	public static long TimeMilli(String time8601, String timezone) {
		return util_time.TimeMilli(time8601,timezone);
	}

	public static long DateMilli(String time8601, String timezone) {
		return util_time.DateMilli(time8601,timezone);
	}

	protected String LDateTime_no_tz(tzParams p) {
		return util_time.LDateTime(time,p,true);
	}

	public static String LDate(String time8601, String timezone) {
		return util_time.LDateTime(time8601, tzParams.d_only, empty(timezone));
	}

	public String LDatePure () {
		final String yyyy = ""+util_time.GetTime(time,true).time().year;
		final String yy = SubStr(yyyy,2,4);

		STR s = Str(LDate(time,tz));
		final int n = s.v.length();
		// Four suffixes are tried in order ("/yyyy", "yyyy", "/yy", "yy"). Each later cut runs
		// only while the length still equals n, so at most one of them is removed.
		CutEnd(s,"/"+yyyy);
		if (s.v.length() == n) CutEnd(s,yyyy);
		if (s.v.length() == n) CutEnd(s,"/"+yy);
		if (s.v.length() == n) CutEnd(s,yy);
		return s.v;
	}

	/**
	 * Date-only callers always get "GMT", and others get the device's current zone.
	 */
	public static String CurrentTZ(boolean dateOnly) {
		return
			dateOnly ? "GMT" :
			syTime.getCurrentTimezone();
	}
}
