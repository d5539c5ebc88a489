/*
 * Implements interface_syTime over a GregorianCalendar and keeps the all-day flag in its own
 * field, since the calendar has no such field. Setters write calendar fields directly and leave
 * any rollover to the next read. time() snapshots the fields into a syTime_Info, and both
 * formatting methods reuse that snapshot.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class syTime_GCal extends SDK_util implements interface_syTime
{
	private boolean g_allDay = false;
	private GregorianCalendar g;
	
	public void assign(interface_syTime source)
	{
		if(source == null)
		{
			// A fresh value starts at the epoch date in the default zone.
			g = new GregorianCalendar(1970, 0, 1, 0, 0, 0); // local timezone
		}
		else
		{
			syTime_Info i = source.time();
			// Copies field values, not an instant; allDay then zeroes the clock when the source is
			// all-day, and the source zone is applied last.
			g = new GregorianCalendar(i.year, i.month, i.monthDay, i.hour, i.minute, i.second); // local timezone
			allDay(i.allDay);
			timezone(i.tz);
		}
	}
	
	public void normalize(boolean ignore_dst){}
	
	public void inc(int field, int amt)
	{
		// Adds to the field directly; a lenient calendar rolls any overflow into the next field on
		// the next read, e.g. month 11 plus 1 becomes month 0 of the next year.
		g.set(field, g.get(field) + amt);
	}
	
	public void year(int param)
	{
		g.set(Calendar.YEAR, param);
	}
	
	public void ymd(int y, int m, int d)
	{
		// A negative year keeps the current year.
		if(y >= 0)
			year(y);
		g.set(Calendar.MONTH, m);
		g.set(Calendar.DAY_OF_MONTH, d);
	}
	
	public void hms(int h, int m, int s)
	{
		g.set(Calendar.HOUR_OF_DAY, h);
		g.set(Calendar.MINUTE, m);
		g.set(Calendar.SECOND, s);
		g.set(Calendar.MILLISECOND, 0);
	}
	
	private int NumsAt(String text, int nIndex)
	{
		// Combines the digits at nIndex and nIndex+1 as tens and units.
		return NumAt(text, nIndex) * 10 + NumAt(text, nIndex + 1);
	}
	
	public void parse(String text)
	{
		// without a time part the value is an all-day date
		boolean allDay = true;
		int len = Len(text);
		// Reads a leading YYYYMMDD and shifts the month into the calendar's zero-based range, so
		// "12" becomes 11.
		if(len >= 8)
		{
			int y = NumsAt(text, 0) * 100 + NumsAt(text, 2);
			int m = NumsAt(text, 4);
			int d = NumsAt(text, 6);
			ymd(y, m - 1, d);
		}
			
		// A time part is read only for length 15 or 16 with 'T' at index 8, as in YYYYMMDDTHHMMSS
		// plus an optional trailing Z that switches the zone to UTC. Other lengths keep the old
		// clock fields, which allDay(true) then zeroes.
		if((len == 15 || len == 16) && CharAt(text, 8) == 'T')
		{
			boolean zulu = (len == 16 && CharAt(text, 15) == 'Z');

			// Time part
			int h = NumsAt(text, 9);
			int m = NumsAt(text, 11);
			int s = NumsAt(text, 13);
			hms(h, m, s);
			allDay = false;
			
			if(zulu)
				timezone("UTC");
		}
		allDay(allDay);
	}
	
	public String tz_system()
	{
		String xret = TimeZone.getDefault().getID();
		return xret;
	}
	
	public String timezone()
	{
		return g.getTimeZone().getID();
	}
	
	public void timezone(String tz)
	{
		g.setTimeZone(TimeZone.getTimeZone(tz));
	}
	
	public boolean allDay()
	{
		return g_allDay;
	}
	
	public void allDay(boolean f)
	{
		g_allDay = f;
		if(f)
		{
			hms(0, 0, 0);
		}
	}
	
	public void set(long millis)
	{
		g.setTimeInMillis(millis);
	}
	
	public long toMillis_DST()
	{
		return toMillis();
	}
	
	public long toMillis()
	{
		long millis = g.getTimeInMillis(); // includes millis
		// Truncates to whole seconds toward zero, e.g. 1500 becomes 1000.
		long xReturn = millis / 1000 * 1000;
		return xReturn;
	}
	
	public int weekDay()
	{
		// DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting one gives 0 for Sunday up to 6.
		int xret = g.get(Calendar.DAY_OF_WEEK) - 1;
		return xret;
	}
	
	public String format2445()
	{
		return time().format2445();
	}
	
	public String format3339()
	{
		return time().format3339();
	}
	
	public syTime_Info time()
	{
		Time_BEGIN_("time");
		int year   = g.get(Calendar.YEAR);
		int month  = g.get(Calendar.MONTH);
		int monthDay = g.get(Calendar.DAY_OF_MONTH);
		
		int hour   = g.get(Calendar.HOUR_OF_DAY);
		int minute = g.get(Calendar.MINUTE);
		int second = g.get(Calendar.SECOND);
		
		syTime_Info xret = new syTime_Info(year, month, monthDay, hour, minute, second, g_allDay, timezone());
		Time_END_("time");
		return xret;
	}
	
	
	
}
