/*
 * Decorates another interface_syTime. Each method opens a timing section named tag_c plus the
 * method name, forwards the call unchanged to target, closes the section and returns target's
 * result. It adds no behaviour of its own, so wrapping a backend leaves results unchanged.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

public class syTime_Logger extends SDK_util implements interface_syTime
{
	/**
	 * tag_last remembers the name of the open section so Time_END closes it under the same tag; it
	 * holds only one name, so sections of one object must not nest.
	 */
	private String tag_c, tag_last;
	private interface_syTime target;

	private String TAG_S(String s)
	{
		return tag_c + "." + s;
	}

	private void Time_BEGIN(String s)
	{
		Time_BEGIN_(TAG_S(s));
		tag_last = s;
	}

	private void Time_END()
	{
		Time_END_(TAG_S(tag_last));
	}

	public syTime_Logger(String tag_c, interface_syTime lightweight)
	{
		// Set before Time_BEGIN because TAG_S builds the section name from it.
		this.tag_c = tag_c;
		Time_BEGIN("syTime_Logger");
		this.target = lightweight;
		Time_END();
	}

	public void assign(interface_syTime src)
	{
		// The name marks copies, e.g. "Time.assign (cp)" for the primary backend.
		Time_BEGIN("assign" + (src == null ?  "" : " (cp)"));
		target.assign(src);
		Time_END();
	}


	public void timezone(String timezone)
	{
		// The zone value is part of the section name, so each zone gets its own timing tag.
		Time_BEGIN("timezone (set) " + timezone);
		target.timezone(timezone);
		Time_END();
	}

	public void normalize(boolean ignore_fields)
	{
		Time_BEGIN("normalize");
		target.normalize(ignore_fields);
		Time_END();
	}

	public void set(long millis)
	{
		Time_BEGIN("set");
		target.set(millis);
		Time_END();
	}

	public void parse(String text)
	{
		Time_BEGIN("parse");
		target.parse(text);
		Time_END();
	}

	public void allDay(boolean param)
	{
		Time_BEGIN("allDay (set)");
		target.allDay(param);
		Time_END();
	}

	public void inc(int field, int amt)
	{
		Time_BEGIN("inc");
		target.inc(field, amt);
		Time_END();
	}

	public void year(int param)
	{
		Time_BEGIN("year");
		target.year(param);
		Time_END();
	}

	public void ymd(int y, int m, int d)
	{
		Time_BEGIN("ymd");
		target.ymd(y, m, d);
		Time_END();
	}

	public void hms(int h, int m, int s)
	{
		Time_BEGIN("hms");
		target.hms(h, m, s);
		Time_END();
	}

	public String tz_system()
	{
		String ret;
		Time_BEGIN("tz_system");
		ret = target.tz_system();
		Time_END();
		return ret;
	}

	public String timezone()
	{
		String ret;
		Time_BEGIN("timezone (get)");
		ret = target.timezone();
		Time_END();
		return ret;
	}

	public String format2445()
	{
		String ret;
		Time_BEGIN("format2445");
		ret = target.format2445();
		Time_END();
		return ret;
	}

	public String format3339()
	{
		String ret;
		Time_BEGIN("format3339");
		ret = target.format3339();
		Time_END();
		return ret;
	}

	public long toMillis_DST()
	{
		long ret;
		Time_BEGIN("toMillis_DST");
		ret = target.toMillis_DST();
		Time_END();
		return ret;
	}

	public long toMillis()
	{
		long ret;
		Time_BEGIN("toMillis");
		ret = target.toMillis();
		Time_END();
		return ret;
	}

	public boolean allDay()
	{
		boolean ret;
		Time_BEGIN("allDay (get)");
		ret = target.allDay();
		Time_END();
		return ret;
	}

	public int weekDay()
	{
		int ret;
		Time_BEGIN("weekDay");
		ret = target.weekDay();
		Time_END();
		return ret;
	}

	public syTime_Info time()
	{
		syTime_Info ret;
		Time_BEGIN("time");
		ret = target.time();
		Time_END();
		return ret;
	}
}
