/*
 * Holds one date-time as plain fields with a zero-based month, compares two snapshots field by
 * field, and renders them as compact or separated ISO-style text or as a display string for logs.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

public class syTime_Info extends SDK_util
{
	public int year, month, monthDay;
	public int hour, minute, second;
	public boolean allDay;
	public String tz;
	
	public syTime_Info(int y, int m, int d, int hour, int minute, int second, boolean allDay, String tz)
	{
		this.year = y;
		this.month = m;
		this.monthDay = d;
		
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.allDay = allDay;
		this.tz = tz;
	}

	/**
	 * Equal only if every field and the zone id match, so the same instant in two zones counts as
	 * different.
	 */
	public boolean eqTo(syTime_Info i)
	{
		if(year == i.year && month == i.month && monthDay == i.monthDay &&
			hour == i.hour && minute == i.minute && second == i.second && allDay == i.allDay && eq(tz, i.tz))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String ymd(String divider)
	{
		return D4(year) + divider + D2(month + 1) + divider + D2(monthDay);
	}
	
	private String dmy(String divider)
	{
		return monthDay + divider + (month + 1) + divider + D4(year);
	}
	
	private String hms(String divider)
	{
		return D2(hour) + divider + D2(minute) + divider + D2(second);
	}
	
	private boolean isUTC(String tz)
	{
		return eq(tz, "UTC");
	}
	
	private String zuluSuffix(String tz)
	{
		return isUTC(tz) ? "Z" : "";
	}
	
	private String format(String date_divider, String time_divider, String fract)
	{
		// All-day values give only the date. Otherwise it appends a T, the clock, the fraction and
		// a Z when tz is exactly "UTC", e.g. format3339 yields YYYY-MM-DDTHH:MM:SS.000Z in UTC.
		return ymd(date_divider) + (allDay ? "" : ("T" + hms(time_divider) + fract + zuluSuffix(tz)));
	}
	
	public String format2445()
	{
		return format("", "", "");
	}

	public String format3339()
	{
		return format("-", ":", ".000");
	}
	
	public String disp(boolean fEquality)
	{
		// The clock part is dropped only for an all-day value when fEquality is set; all-day
		// values also get an " ad" suffix.
		return (allDay && fEquality ? "" : hms(":") + "  ") + dmy(".") + " " + tz + (allDay ? " ad" : "");
	}
}
