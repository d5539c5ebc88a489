/*
 * Fronts one date-time value held by backends behind interface_syTime: syTime_Time over android
 * Time, and syTime_GCal over GregorianCalendar, each optionally wrapped in syTime_Logger for
 * timing. Every public mutator goes to timeLogger first and, when cmp_h() is true, repeats the
 * same call on gCalLogger so both stay in step. Every getter returns timeLogger's answer; in that
 * mode it also reads gCalLogger's answer and logs any mismatch when isCompareEnabled() is true.
 * assign fills both fields, so every constructor runs it before any other call.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.hidden;
import com.belbelor.setup;

import java.util.Calendar;

public class syTime extends SDK_util
{
	/**
	 * Secondary backend, set only when assign creates it; every use is reached only under cmp_h(),
	 * which holds whenever it was created.
	 */
	private interface_syTime gCalLogger;
	/**
	 * Primary backend whose results every public getter returns.
	 */
	private interface_syTime timeLogger;
	
	/**
	 * Returns false, so assign builds timeLogger on syTime_Time and never swaps the two fields.
	 */
	private static boolean isGCalMode()
	{
		return false;
	}
	
	private static boolean isCompareEnabled()
	{
		return hidden.TCMP;
	}
	private static boolean cmp_h()
	{
		return hidden.TCMP || hidden.HLOG;
	}
	private static boolean vlog()
	{
		return hidden.VLOG;
	}
	private static boolean hlog()
	{
		return hidden.HLOG;
	}
	
	/**
	 * Wraps the backend in a syTime_Logger only when do_log is set; otherwise calls reach it
	 * directly with no timing sections.
	 */
	private interface_syTime getLogger(String tag, interface_syTime logger, boolean do_log)
	{
		if(do_log)
			return new syTime_Logger(tag, logger);
		else
			return logger;
	}
	
	public syTime()
	{
		assign(null);
	}
	
	public syTime(syTime b)
	{
		assign(b);
	}
	
	private void assign(syTime b)
	{
		// Tag example: a copy in the default mode reads "assign T (cp)".
		String debugTag = "assign " + (isGCalMode() ? "G" : "T") + (b == null ? "" : " (cp)");
		
		Time_BEGIN_(debugTag);
		// The Time backend is built in the default mode; it gets the timing wrapper whenever
		// comparison or vlog() is on.
		if(isCompareEnabled() || !isGCalMode())
		{
			timeLogger = getLogger("Time", new syTime_Time(), (isCompareEnabled() || vlog()));
			timeLogger.assign(b == null ? null : b.timeLogger);
		}
		// The GCal backend exists whenever cmp_h() holds, so the mirrored calls that cmp_h()
		// guards always have a target.
		if(cmp_h() || isGCalMode())
		{
			gCalLogger = getLogger("GCal", new syTime_GCal(), (isCompareEnabled() || hlog()));
			gCalLogger.assign(b == null ? null : b.gCalLogger);
		}
		if(isGCalMode())
		{
			interface_syTime t = timeLogger;
			timeLogger = gCalLogger;
			gCalLogger = t;
		}
		
		// Checks right after building that the fresh or copied value agrees in both backends.
		if(isCompareEnabled())
			cmp_assign();
		Time_END_(debugTag);
	}
	
	private void Log_td(String Tag, String msg)
	{
		Log_t(Tag, "****** " + msg + " ******");
	}
	
	private void cmp_str(String tag, String left, String mid)
	{
		if(isCompareEnabled())
			if(!eq(left, mid))
				Log_td(tag, Apo(left) + " => " + Apo(mid));
	}
	
	private void cmp_time(String tag, syTime_Info left, syTime_Info mid)
	{
		String debugTag = "eq_" + tag;
		Time_BEGIN_(debugTag);
		boolean full = false;
		// full is false whenever the log line is written, so disp always includes the clock part,
		// even for all-day values.
		if(!(full = left.eqTo(mid)))
			Log_td(debugTag, left.disp(full) + " => " + mid.disp(full));
		Time_END_(debugTag);
	}
	
	/**
	 * Compares the whole state of both backends after a mutator, appending the input that produced
	 * it.
	 */
	private void cmp_time(String tag, String param)
	{
		String debugTag = "eq_" + tag;
		Time_BEGIN_(debugTag);
		syTime_Info left = timeLogger.time();
		syTime_Info mid = gCalLogger.time();

		boolean full = false;
		if(!(full = left.eqTo(mid)))
			Log_td(debugTag, left.disp(full) + " => " + mid.disp(full) + SP___Apo(param));
		Time_END_(debugTag);
	}
	
	private void cmp_tz_system(String param)
	{
		cmp_str("tz_system", param, gCalLogger.tz_system());
	}
	
	private void cmp_timezone(String param)
	{
		cmp_str("timezone", param, gCalLogger.timezone());
	}
	
	private void cmp_toMillis_DST(long param)
	{
		cmp_str("toMillis_DST", "" + param, "" + gCalLogger.toMillis_DST());
	}
	
	private void cmp_toMillis(long param)
	{
		cmp_str("toMillis", "" + param, "" + gCalLogger.toMillis());
	}
	
	private void cmp_allDay(boolean param)
	{
		cmp_str("allDay", Bo(param), Bo(gCalLogger.allDay()));
	}
	
	private void cmp_weekDay(int param)
	{
		cmp_str("weekDay", "" + param, "" + gCalLogger.weekDay());
	}
	
	private void cmp_2445(String param)
	{
		cmp_str("format2445", param, gCalLogger.format2445());
	}
	
	private void cmp_3339(String param)
	{
		cmp_str("format3339", param, gCalLogger.format3339());
	}
	
	private void cmp_time(syTime_Info param)
	{
		syTime_Info ti = gCalLogger.time();
		if(isCompareEnabled())
			cmp_time("time", param, ti);
	}
	
	/**
	 * The GCal mutation runs whenever cmp_h() holds, even if only the logging flag is on; only the
	 * mismatch check needs the compare flag.
	 */
	private void cmp_set(long param)
	{
		gCalLogger.set(param);
		if(isCompareEnabled())
			cmp_time("set", "" + param);
	}
	
	private void cmp_parse(String param)
	{
		gCalLogger.parse(param);
		if(isCompareEnabled())
			cmp_time("parse", param);
	}
	
	private void cmp_tz(String param)
	{
		gCalLogger.timezone(param);
		if(isCompareEnabled())
			cmp_time("tz", param);
	}
	
	private void cmp_assign()
	{
		if(isCompareEnabled())
			cmp_time("assign", "");
	}
	
	/**
	 * On the WP setup this normalizes in place; otherwise it switches the zone to GMT, normalizes
	 * ignoring DST, then switches back. Only timeLogger is touched, so gCalLogger is not adjusted
	 * here.
	 */
	public void normalize_special()
	{
		if(setup.isWP)
		{
			timeLogger.normalize(true);
		}
		else
		{
			String timezone = timeLogger.timezone();
			timeLogger.timezone("GMT");
			timeLogger.normalize(true);
			timeLogger.timezone(timezone);
		}
	}
	public void normalize_ignore()
	{
		timeLogger.normalize(true);
		if(cmp_h())
		{
			gCalLogger.normalize(true);
		}
	}
	public void normalize()
	{
		timeLogger.normalize(false);
		if(cmp_h())
			gCalLogger.normalize(false);
	}
	public void parse(String text)
	{
		timeLogger.parse(text);
		if(cmp_h())
			cmp_parse(text);
	}
	public void timezone(String text)
	{
		timeLogger.timezone(text);
		if(cmp_h())
			cmp_tz(text);
	}
	public void set(long param)
	{
		timeLogger.set(param);
		if(cmp_h())
			cmp_set(param);
	}
	public void allDay(boolean param)
	{
		timeLogger.allDay(param);
		if(cmp_h())
			gCalLogger.allDay(param);
	}	
	public void year(int param)
	{
		timeLogger.year(param);
		if(cmp_h())
			gCalLogger.year(param);
	}
	public void ymd(int y, int m, int d)
	{
		timeLogger.ymd(y, m, d);
		if(cmp_h())
			gCalLogger.ymd(y, m, d);
 	}
	public void hms(int h, int m, int s)
	{
		timeLogger.hms(h, m, s);
		if(cmp_h())
			gCalLogger.hms(h, m, s);
	}
	
	/**
	 * field is a Calendar constant and amt may be negative. Out-of-range results are left to each
	 * backend; the Time backend keeps them until normalize.
	 */
	private void inc(int field, int amt)
	{
		timeLogger.inc(field, amt);
		if(cmp_h())
			gCalLogger.inc(field, amt);
	}
	
	public void year_inc(){inc(Calendar.YEAR, 1);}
	public void year_dec(){inc(Calendar.YEAR, -1);}
	public void month_inc(){inc(Calendar.MONTH, 1);}
	public void monthDay_inc(){inc(Calendar.DAY_OF_MONTH, 1);}
	public void monthDay_inc(int n){inc(Calendar.DAY_OF_MONTH, n);}
	public void monthDay_dec(){inc(Calendar.DAY_OF_MONTH, -1);}
	
	/**
	 * The value returned is the primary one; gCalLogger is read only for the comparison.
	 */
	public syTime_Info time()
	{
		syTime_Info ti = timeLogger.time();
		if(cmp_h())
			cmp_time(ti);
		return ti;
	}
	
	public String timezone()
	{
		String ret = timeLogger.timezone();
		if(cmp_h())
			cmp_timezone(ret);
		return ret;
	}
	
	public int weekDay()
	{
		int ret = timeLogger.weekDay();
		if(cmp_h())
			cmp_weekDay(ret);
		return ret;
	}
	
	public long toMillis_DST()
	{
		long ret = timeLogger.toMillis_DST();
		if(cmp_h())
			cmp_toMillis_DST(ret);
		return ret;
	}
	
	public long toMillis()
	{
		long ret = timeLogger.toMillis();
		if(cmp_h())
			cmp_toMillis(ret);
		return ret;
	}
	
	public String format2445()
	{
		String ret = timeLogger.format2445();
		if(cmp_h())
			cmp_2445(ret);
		return ret;
	}
	
	public String format3339()
	{
		String ret = timeLogger.format3339();
		if(cmp_h())
			cmp_3339(ret);
		return ret;
	}
	
	public boolean allDay()
	{
		boolean ret = timeLogger.allDay();
		if(cmp_h())
			cmp_allDay(ret);
		return ret;
	}
	
	/**
	 * Builds a throwaway instance just to ask for the system zone, so it runs a full assign,
	 * including its comparison.
	 */
	public static String getCurrentTimezone()
	{
		syTime xt = new syTime();
		String ret = xt.timeLogger.tz_system();
		if(isCompareEnabled())
			xt.cmp_tz_system(ret);
		return ret;
	}

	/**
	 * Minutes since midnight, e.g. 13:45 gives 13*60+45 = 825.
	 */
	public int MinsD()
	{
		syTime_Info time = timeLogger.time();
		return time.hour * 60 + time.minute;
	}
	
	/**
	 * Month count with a zero-based month, e.g. year 10, month 2 gives 122; the difference between
	 * two results is the distance in months.
	 */
	public int MonthsY()
	{
		syTime_Info time = timeLogger.time();
		return time.year * 12 + time.month;
	}
	
}
