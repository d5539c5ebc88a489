package com.belbelor.android;

/**
 * Recurrence unit of a WP8 appointment (rrule_wp8).
 */
public enum AppointmentRecurrenceUnit {
    Daily,
    Weekly,
    Monthly,
    MonthlyOnDay,
    Yearly,
    YearlyOnDay
}
