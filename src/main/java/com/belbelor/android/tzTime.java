/*
 * Holds a point in time as a timestamp string `time` plus a zone label `tz`, where "DATE" marks a
 * date-only value, "UTC" and "system" are fixed labels, and other labels name a zone. Constructors
 * and `assign` overloads set both fields. Empty input or 0 ms becomes the invalid state (empty
 * time, "DATE"), and -1 ms becomes "RR". Zone changes, shifts and truncation convert to epoch
 * milliseconds and then format back through `util_time.Time8601`, so `time` is rewritten in the
 * new zone. `cmp` orders values by done, cancel and invalid markers first, then by string, day or
 * milliseconds.
 */
package com.belbelor.android;

import com.belbelor.debug_calls;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.tzParams;

public class tzTime extends tzTime_lang implements Comparable<tzTime> {
	private tzTime() {
		assignInvalid();
	}

	public tzTime(String timestamp) {
		assign(timestamp);
	}

	public tzTime(String timestamp, String timezone) {
		assign(timestamp, timezone);
	}

	public tzTime(tzTime timeobj) {
		assign(timeobj);
	}

	public tzTime(tzTime timeobj, boolean utc) {
		assign(timeobj, utc);
	}

	public tzTime(tzTime timeobj, String timezone) {
		assign(timeobj);
		if (this.is_valid() && !empty(timezone))
			this.new_tz(timezone);
	}

	public tzTime(int mode, int offsetDays, int mode_time, String timezone) {
		assign(mode, offsetDays, mode_time, timezone);
	}

	public tzTime(long milli, String timezone) {
		assign(milli, timezone);
	}

	public tzTime(long milli) {
		assign(milli);
	}

	public tzTime(String ms_Date, boolean dateAllowed) {
		if (is_done(ms_Date))
			assign("done");
		else if (is_cancel(ms_Date))
			assign("cancel");
		else {  // trailing 'D' marks a date-only value
			// This parses the string that `TimeMilliD` produces: "1234D" with dateAllowed becomes
			// 1234 ms under "DATE", while plain "1234" goes under "system".
			boolean isDate = (dateAllowed && SameEnd(ms_Date,"D"));
			if (isDate) ms_Date = CutEnd(ms_Date,"D");
			assign(atol(ms_Date),tz_sys(isDate));
		}//else
	}

// ************ general ****************

	public static tzTime tz0() {
		return new tzTime();
	}

	public static tzTime tzTime_utc(long milli, boolean dateOnly) {
		return new tzTime(milli,tz_utc(dateOnly));
	}

	public static tzTime tzTime_sys(long milli, boolean dateOnly) {
		return new tzTime(milli,tz_sys(dateOnly));
	}

// ************ invalid ****************

	public void assignInvalid() {
		time = "";
		tz = "DATE";
	}

// ************ RR dates ****************

	public void assignRR() {
		time = "RR";
		tz = "DATE";
	}

// -------------------------

	public void assign(String t, String z) {
		if (empty(t)) assignInvalid(); else {
			time = t; tz = to_empS(z);
		}//else
	}

	public void assign(String timestamp) {
		if (empty(timestamp)) assignInvalid();
		else {
			time = timestamp;
			// A 'T' that is missing or first (index -1 or 0) means date-only, so "yyyyMMdd" gives
			// "DATE", "yyyyMMddTHHmmssZ" gives "UTC", and the same string without 'Z' gives
			// "system".
			boolean date = (timestamp.indexOf("T") <= 0);
			tz = date ? "DATE" : timestamp.endsWith("Z") ? "UTC" : "system";
		}//else
	}//assign String

	public void assign(tzTime t) {
		assign(t,false);
	}

	public void assign(tzTime t, boolean utc) {
		if (t == null) assignInvalid();
		else {
			assign(t.time,t.tz);
			if (utc) toUTC(false);
		}//else
	}

	public void assign(long milli) {
		assign(milli, "UTC");
	}

	public void assign(long milli, String timezone) {
		// Because 0 and -1 are sentinels, this overload cannot hold the instants 0 ms or -1 ms.
		if (milli == 0L) assignInvalid();
		else if (milli == -1L) assignRR();
		else assign(util_time.Time8601(milli,timezone),timezone);
	}

	public void assign(int mode, int offsetDays, int mode_time, String timezone) {
		assign(convert(mode,offsetDays,mode_time),timezone);
	}

	public void today(int mode_time) { assign(0,0,mode_time,""); }
	public void tomorrow(int mode_time) { assign(0,1,mode_time,""); }

	public void nDays(int days, int mode_time) { assign(0,days,mode_time,""); }
	public void nextMonth(int day, int mode_time) { assign(1,day,mode_time,""); }

// ************ base to 1970 ****************

	public static long base1970(String date) {
		// Only a leading "-4713" or "-4712" year is rewritten, and the result is the negated UTC
		// millisecond value of the adjusted string.
		if (SameBegin(date,"-4713")) date = Replace(date,"-4713","1969");
		    else if (SameBegin(date,"-4712")) date = Replace(date,"-4712","1970");
		return -TimeMilli(date,"UTC");
	}//base1970

	private String cut() {
		return toDate(time,!this.is_date());
	}

// ************ tzTime stuff *******************************

	public static boolean oneDone(tzTime t1, tzTime t2) {
		return (is_done(t1) || is_done(t2));
	}

	public static boolean oneCancel(tzTime t1,tzTime t2) {
		return (is_cancel(t1) || is_cancel(t2));
	}

	public static boolean oneBAD(tzTime t1,tzTime t2) {
		return !(is_valid(t1) && is_valid(t2));
	}

	public static int cmpDone(tzTime t1,tzTime t2) {
		return cmp(is_done(t1),is_done(t2));
	}//cmpDone

	public static int cmpCancel(tzTime t1,tzTime t2) {
		return cmp(is_cancel(t1),is_cancel(t2));
	}//cmpCancel

	public static int cmpBAD(tzTime t1,tzTime t2) {
		return cmp(!is_valid(t1),!is_valid(t2));
	}//cmpBAD

	@Override
	public int compareTo(tzTime t) {
		return tzTime.cmp(this,t);
	}

	public static int cmp(tzTime t1,tzTime t2) {
		// Each early return decides the order from marker flags alone, so two done values compare
		// equal whatever their times, and the same holds for two cancels or two invalids.
		if (oneDone(t1,t2)) return cmpDone(t1,t2);
		if (oneCancel(t1,t2)) return cmpCancel(t1,t2);
		if (oneBAD(t1,t2)) return cmpBAD(t1,t2);

		// With equal zone labels the string forms compare directly, skipping millisecond
		// conversion.
		if (eq(t1.tz,t2.tz)) return cmp(t1.cut(),t2.cut());

		boolean d1 = t1.is_date();
		boolean d2 = t2.is_date();
		// When either side is date-only, only the day parts compare, and on a tie the date flag
		// breaks it.
		if (d1 || d2) {
			int iDiff = cmp(toDate(t1.time,false),toDate(t2.time,false));
			if (iDiff != 0) return iDiff;
			else return cmp(d1,d2);
			}
		else return cmp(t1.TimeMilli(),t2.TimeMilli());
	}//cmp

	public boolean eq_tz(tzTime t2) {
		return tzTime.eq_tz(this,t2);
	}

	public static boolean eq_tz(tzTime t1,tzTime t2) {
		return eq(t1.tz,t2.tz);
	}

	public boolean eq(tzTime t2) {
		return eq(this,t2);
	}

	public static boolean eq(tzTime t1,tzTime t2) {
		return (0 == cmp(t1,t2));
	}//eq

	public static boolean eq_ms(tzTime t1,tzTime t2) {
		return t1 != null && t1.eq_ms(t2);
	}//eq_ms

	public boolean eq_ms(tzTime t2) {
		return TimeMilli() == t2.TimeMilli();
	}//eq_ms

// ************ zone stuff ***************************

	public boolean is_system() { return is_system(tz); }
	public boolean is_utc() { return is_utc(tz); }

// ************ valid date? ***************************

	public static boolean is_done(tzTime t1) {
		return t1 != null && t1.is_done();
	}

	public static boolean is_cancel(tzTime t1) {
		return t1 != null && t1.is_cancel();
	}

// ************ same date? ***************************

	public boolean same_date(tzTime t2) {
		return eq(toDate(time),toDate(t2.time));
	}

// ************ String conversions ********************

	public static String disp(String title, tzTime t1) {
		return disp_vs(title,t1,true);
	}

	public static String disp_vs(String title,tzTime t1,boolean invalid_disp) {
		return
			(t1 == null) ? Ass(title,"---")
					: t1.disp_vs(title,invalid_disp);
	}//disp_vs

	public String disp_vs(String title,boolean invalid_disp) {
		if (!invalid_disp)
			if (is_none()) return "";

		return Ass(title,disp());
	}

	public static String disp(tzTime t) { return disp("",t); }
	public static String dispE(tzTime t) { return !is_valid(t) ? "" : t.disp(); }
	public String disp(String title) { return disp_vs(title,true); }

	public static String disp(String title, tzTime t1, tzTime t2) {
		return disp(title,t1)+(eq(t1,t2) ? " ==" : disp(t2));
	}

	public long TimeMilli() {
		return TimeMilli(time,tz);
	}

	public static long TimeMilli(tzTime t) {
		return (t == null) ? 0L : t.TimeMilli();
	}

	public long DateMilli() {
		return DateMilli(time,tz);
	}

	public String TimeMilliD() {
		if (is_done()) return "done";
		if (is_cancel()) return "cancel";

		return TimeMilli()+(is_date() && is_valid() ? "D" : "");
	}

	public static String TimeMilliD(tzTime t) {
		return (t == null) ? "0" : t.TimeMilliD();
	}

	/**
	 * Reassigning through milliseconds in the same zone reformats `time`, and a zero shift or an
	 * invalid value leaves the object untouched.
	 */
	public void add_ms(long add) {
		if (add != 0L && is_valid())
			assign(TimeMilli()+add,tz);
	}

	/**
	 * Integer division drops seconds and milliseconds, so 125000 becomes 120000, while negative
	 * values truncate toward zero (-90000 becomes -60000).
	 */
	public static long noSecs(long milli) { return milli/60000L*60000L; }

	public void noSecs() {
		if (is_valid()) assign(noSecs(TimeMilli()),tz);
	}

	public void new_tz(String timezone) {
		// Conversion runs only when the label differs, so calling this with the current zone does
		// not reformat the string.
		if (!eq(tz,timezone))
			assign(TimeMilli(),timezone);
		// After the conversion a "DATE" label still needs its string cut to a pure date.
		if (is_date()) toDate();
	}//new_tz

	public void new_tz(boolean utc) {
		this.new_tz(tz_utc(utc));
	}

	public boolean newerThan(tzTime t) {
		return compareTo(t) > 0;
	}

	public boolean olderThan(tzTime t) {
		return compareTo(t) < 0;
	}

	public void toDate() {
		assign(toDate(time),"DATE");
	}//toDate

	public void toUTC(boolean add_Z) {
		new_tz("UTC");

		// The "Z" is appended once, only if the string lacks it.
		if (add_Z)
			if (!SameEnd(time,"Z"))
				time += "Z";
	}//toUTC

	public static boolean tzCond(String timezone,
			boolean utcForced, boolean pref) {
		// `&&` binds tighter than `||`, so the UTC test needs pref or profile.evt_userZone, and
		// any non-UTC zone qualifies when setup.isWP is set.
		return
			empty(timezone) ||
			is_system(timezone) ||
			utcForced ||
			is_utc(timezone) && (pref || profile.evt_userZone) ||
			!is_utc(timezone) && setup.isWP;
	}//tzCond

	/**
	 * Only the label changes and `time` is not converted, so the same wall-clock string is read in
	 * the device zone.
	 */
	public void tzAdapt(boolean utcForced, boolean pref) {
		if (tzCond(tz,utcForced,pref))
			tz = CurrentTZ(false);
	}//tzAdapt

	public String LDateTime() {
		return is_date()
			? LDateTime(tzParams.d_only)
			: util_time.LDateTime(time, tzParams.dt_SP, false);
	}

	public String LDateTime(tzParams p) {
		return util_time.LDateTime(time, p, empty(tz));
	}

	public String LDate() {
		return LDateTime_no_tz(tzParams.d_only);
	}

	public String LDate(boolean append_tz) {
		return append_tz ? LDate() : LDate(toDate(time),tz);
	}

	/**
	 * An invalid start reads "forever" and an invalid end reads empty.
	 */
	public String LDateTime_EXT( boolean asStart) {
		return
			is_done() ? "done" :
			is_cancel() ? "cancel" :
			is_valid() ? (FarFuture(time) ? "far future" : LDateTime())
				: (asStart ? "forever" : "");
	}//LDateTime_EXT

	public static String LDateTime_sEND(tzTime xStart, tzTime xEnd) {

		if (!is_valid(xEnd)) return "";

		tzTime t = new tzTime(xEnd);
		 // date end is in next day

		boolean isDate = t.is_date();
		// A date-only end lies on the next day, so one day is taken off before comparing with the
		// start.
		if (isDate) t.add_ms(-86400000L);

		boolean sameDate = t.same_date(xStart);
		// For a timed end, one minute earlier is also tried, so an end at 00:00 right after the
		// start's day counts as the same day and shows nothing.
		if (!sameDate && !isDate) {
			tzTime t2 = new tzTime(t);
			t2.add_ms(-60000L);
			sameDate = t2.same_date(xStart);
			}
		return (sameDate) ? "" : t.LDateTime();
	}//LDateTime_sEND

// ************ convert ***************************

	public long convert(int mode, int offsetDays, int mode_time) {
		// mode_time 0 sets 00:00:00 and -1 sets 23:59:00, while other values keep the current
		// clock time. mode 1 moves a month ahead, mode 3 calls `ymd(-1,11,31)`, and other modes
		// keep today.
		syTime md = util_time.NowTime(false);  // today

		switch (mode_time) {
			case 0: md.hms(0,0,0); break;
			case -1: md.hms(23, 59, 0); break;
		}//sw2

		switch (mode) {
			case 1: md.month_inc(); break; // increase month
			case 3: md.ymd(-1, 11, 31); break;
		}//sw3

		long ms = md.toMillis();
		// The offset is a fixed 86400000 ms per day, and the long constant keeps the product from
		// overflowing int.
		return ms + offsetDays * 86400000L;
	}//convert

// ******* date+time -> timestamp

	public void assignDT(String date, String time) {
		// The date is read as "d.m.yy" tokens. Two-digit years 70–99 get "19" and 00–69 get "20",
		// giving "yyyyMMdd" with an empty zone label.
		tokens t = new tokens(date,".");
		String d = D2(t.NextStr());
		String m = D2(t.NextStr());
		String y = t.NextStr();
		this.time = (atoi(y) >= 70 ? "19" : "20")+y+m+d;
		tz = "";

		// The `time` parameter shadows the field, so the field is written as `this.time`, and
		// "THHmmss" is appended only when a time was given.
		if (!empty(time)) {
			t = new tokens(time,":");
			String hh = D2(t.NextStr());
			String mm = D2(t.NextStr());
			String ss = D2(t.NextStr());
			this.time = this.time+"T"+hh+mm+ss;
		}//if
	}//assignDT

// ******* get time from timestamp *********************

	public String HMS() { return HMS(time,tz); }

	public static String HMS(String timestamp, String timezone) {
		// An empty timestamp returns "---" without parsing.
		if (empty(timestamp)) return "---";
		syTime_Info in = util_time.GetTime(timestamp,timezone,false).time();
		return in.hour+" "+in.minute+" "+in.second;
	}//HMS

	public syTime GetTime(boolean withZone) {
		return util_time.GetTime(time,tz,withZone);
	}//GetTime

	private static syTime syTimeOf(tzTime t) {
		return (!is_valid(t)) ? null : t.GetTime(false);
	}

	public long offs_secs(tzTime t2) {
		return offs_ms(t2) / 1000L;
	}//offs_secs

	public static long offs_ms(tzTime t1, tzTime t2) {
		return (t1 == null) ? 0L : t1.offs_ms(t2);
	}

	/**
	 * Returns the difference of the hour, minute and second fields only, so dates are ignored and
	 * 10:00 minus 09:30 gives 1800000. It returns 0 if either side is invalid.
	 */
	public long offs_ms(tzTime t2) {
		syTime tm1 = syTimeOf(this);
		if (tm1 == null) return 0L;
		syTime tm2 = syTimeOf(t2);
		if (tm2 == null) return 0L;

		// When exactly one side is UTC and the other is a timed non-UTC zone, the UTC side is
		// shifted into that zone so both sides read fields on the same clock.
		if (is_utc() && !t2.is_utc() && !t2.is_date())
			tm1.timezone(t2.tz);
		if (t2.is_utc() && !is_utc() && !is_date())
			tm2.timezone(tz);

		syTime_Info res1 = tm1.time();
		syTime_Info res2 = tm2.time();
		return ((res1.hour - res2.hour)*3600000L +
		 (res1.minute - res2.minute)*60000L +
		 (res1.second - res2.second)*1000L);
	}//offs_ms

	private void offs_dbg(String S, debug_calls p,
			long offs_ms_to_digest, String txt) {
		if (p.fDBG)
			p.DebugExotic(S,Ass("offs",offs_ms_to_digest/1000L)+" / "+
				disp()+" "+Parans(txt));
	}

	public static void offs_corr(debug_calls p, long offs_ms_to_digest,
			tzTime myRef, tzTime refOut) {
		final String S = "offs_corr";
		refOut.offs_dbg(S,p,offs_ms_to_digest,"a");

		// A zero offset returns after the first debug trace and leaves refOut unchanged.
		if (offs_ms_to_digest == 0L) return;

		boolean isDate = myRef.is_date();
		// Setting the label before `add_ms` makes refOut's existing string be read in myRef's
		// zone, or in UTC for date references, before the shift. A date result is then cut back to
		// a date.
		refOut.tz = isDate ? "UTC" : myRef.tz;
		refOut.add_ms(offs_ms_to_digest);
		refOut.offs_dbg(S,p,offs_ms_to_digest,"b");

		if (isDate) refOut.toDate();

		refOut.offs_dbg(S,p,offs_ms_to_digest,"c");
	}//offs_corr

// *********  syID ******************

	public static String syID(String UID, long date,
		String server, String accName,
		boolean out_DATE) {

		// A non-empty UID is returned as-is, apart from the optional date suffix.
		boolean done = !empty(UID), acc = !empty(accName);
		if (!done) UID = accName;

		if (!done) if (acc) if (!empty(server)) {
			String hh = (SameBegin(server,"https://"))
				? Replace(server,"https://","http://") : server;
			UID = hh+"/"+accName;
			}//if

		// The suffix is "_" plus the UTC timestamp string of `date`, added only for a non-empty ID
		// and a non-zero date.
		return (out_DATE && !empty(UID) && date != 0L)
			? UID+"_"+new tzTime(date).time
			: UID;
		}//syID

// *********  zone *******************************

	public static String tz_sys(boolean dateOnly) {
		// A date-only request gets "DATE", and otherwise this returns the "system" label that
		// `assign(String)` also uses.
		return dateOnly ? "DATE" : "system";
	}

	public static String tz_utc(boolean dateOnly) {
		return dateOnly ? "DATE" : "UTC";
	}//tz_utc
}
