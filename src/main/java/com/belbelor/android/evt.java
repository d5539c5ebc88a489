/*
 * Builds and caches the column projection for event queries from a fixed list of 23 column names,
 * swapping in platform-dependent names on the first call. Every later call returns the same cached
 * array. NoURL, NoVis and NoORG overwrite one slot each with "_id" and clear their flag. The
 * public flags are reapplied during the first build, so a flag already false drops its column
 * there.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.custom;

public class evt extends SDK_util {
	//                                              0     1           2               3                   4               5           6       7           8       9       10    11        12          13             14            15          16          17          18          19         20        21              22
	private static final String[] evtPROJ_CONST = { "_id", "calendar_id", "originalEvent", "originalInstanceTime", "originalAllDay", "dtstart", "dtend", "duration", "_sync_id", "url", "title", "visibility", "transparency", "description", "eventLocation", "eventTimezone", "allDay", "rrule", "eventStatus", "hasAlarm", "hasAttendeeData", "lastDate", "organizer" };

	public static boolean withURL = true, withVis = true, withORG = true;

	/**
	 * Replacing the column with "_id" instead of removing it keeps the array length and every
	 * later index unchanged; projCols must already be built by PROJ().
	 */
	public static void NoURL() { projCols[9] = "_id"; withURL = false; }
	public static void NoVis() { projCols[11] = "_id"; withVis = false; }
	public static void NoORG() { projCols[22] = "_id"; withORG = false; }

	// get event projection, aware of own-code branches for URL, Vis/Priv, Organizer
	private static String[] projCols = null;
	public static String[] PROJ() {
		if (projCols != null) return projCols;
		final int n = Len(evtPROJ_CONST);

		projCols = new String[n];
		for (int k = 0; k < n; k++) projCols[k] = evtPROJ_CONST[k];

		// Before an20_plus, index 20 repeats "hasAlarm" in place of hasAttendeeData, so positions
		// stay fixed.
		if (!custom.an20_plus()) projCols[20] = "hasAlarm";
		// From sdk14_plus on, three slots take names supplied by custom, and the URL column is
		// always dropped by the NoURL call below.
		if (custom.sdk14_plus()) { projCols[2] = custom.DAT_oev(); projCols[11] = custom.DAT_vis(); projCols[12] = custom.DAT_trn(); withURL = false; }

		if (!withURL) NoURL();
		if (!withVis) NoVis();
		if (!withORG) NoORG();

		return projCols;
	}
}
