/*
 * Declares a settable date-time. It can be filled from milliseconds, a parsed string or date and
 * time fields, then shifted, moved to another zone and normalized, and read back as millis, a week
 * day or formatted text.
 */
package com.belbelor.android;

public interface interface_syTime
{

    String tz_system();

    void set(long ms);

    void parse(String date);

    void year(int y);

    void ymd(int y, int m, int d);

    void hms(int h, int m, int s);

    int weekDay();

    long toMillis();

    long toMillis_DST();

    void inc(int field, int amount);

    void timezone(String tz);

    void normalize(boolean time);

    void allDay(boolean time);

    String format3339();

    String format2445();

    void assign(interface_syTime t);

    boolean allDay();

    String timezone();

    syTime_Info time();

}
