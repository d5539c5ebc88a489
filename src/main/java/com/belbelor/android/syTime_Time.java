/*
 * Implements interface_syTime over android.text.format.Time, mapping each call onto its public
 * fields or methods. Field setters write the fields raw, and inc adds to them without rollover, so
 * a result such as month 12 stays until normalize is called.
 */
package com.belbelor.android;

import android.text.format.Time;

import com.belbelor.SDK_util;

import java.util.Calendar;

public class syTime_Time extends SDK_util implements interface_syTime
{
	private Time androidTime;
	
	public void assign(interface_syTime source)
	{
		if(source == null)
		{
			androidTime = new Time();
		}
		else
		{
			// The copy source must itself be a syTime_Time; its Time is duplicated through the
			// copy constructor.
			syTime_Time oi = (syTime_Time)source;
			androidTime = new Time(oi.androidTime);
		}
	}
	
	public void timezone(String param)
	{
		// switchTimezone keeps the instant and rewrites the fields into the new zone.
		androidTime.switchTimezone(param);
	}
	
	public void normalize(boolean f)
	{
		androidTime.normalize(f);
	}	
	
	public void set(long param)
	{
		androidTime.set(param);
	}
	
	public void parse(String param)
	{
		androidTime.parse(param);
	}
	
	public void allDay(boolean param)
	{
		androidTime.allDay = param;
		// An all-day value carries a zero clock.
		if(param)
			hms(0, 0, 0);
	}
	
	public void inc(int field, int amt)
	{
		// Handles only year, month and day of month; any other field is ignored.
		switch(field)
		{
			case Calendar.YEAR: androidTime.year += amt; break;
			case Calendar.MONTH: androidTime.month += amt; break;
			case Calendar.DAY_OF_MONTH: androidTime.monthDay += amt; break;
		}
	}
	
	public void year(int param)
	{
		androidTime.year = param;
	}
	
	public void ymd(int y, int m, int d)
	{
		if(y >= 0)
			androidTime.year = y;
		androidTime.month = m;
		androidTime.monthDay = d;
	}
	
	public void hms(int h, int m, int s)
	{
		androidTime.hour = h;
		androidTime.minute = m;
		androidTime.second = s;
	}
	
	public String tz_system()
	{
		return android.text.format.Time.getCurrentTimezone();
	}
	
	public String timezone()
	{
		return androidTime.timezone;
	}
	
	public String format2445()
	{
		return androidTime.format2445();
	}
	
	public String format3339()
	{
		return androidTime.format3339(androidTime.allDay);
	}

	public long toMillis_DST()
	{
		// false makes toMillis honour the DST flag in the fields; toMillis() below passes true to
		// ignore it.
		return androidTime.toMillis(false);
	}
	
	public long toMillis()
	{
		return androidTime.toMillis(true);
	}
	
	public boolean allDay()
	{
		return androidTime.allDay;
	}
	
	public int weekDay()
	{
		// weekDay is current only as of the last normalize, set or parse.
		return androidTime.weekDay;
	}
	
	public syTime_Info time()
	{
		return new syTime_Info(androidTime.year, androidTime.month, androidTime.monthDay, androidTime.hour, androidTime.minute, androidTime.second, androidTime.allDay, androidTime.timezone);
	}
}
