package com.belbelor.android;

/**
 * Week of the month of a WP8 appointment; rrule_wp8 uses the ordinal (First is 0).
 */
public enum AppointmentWeekOfMonth {
    First,
    Second,
    Third,
    Fourth,
    Last
}
