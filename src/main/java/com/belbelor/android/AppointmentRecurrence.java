package com.belbelor.android;

/**
 * Recurrence of a WP8 appointment, as rrule_wp8 converts it to and from an rrule.
 */
public class AppointmentRecurrence {
    public AppointmentRecurrenceUnit Unit = AppointmentRecurrenceUnit.Daily;
    public int Interval = 1;
    /** Bit 0 Sunday ... bit 6 Saturday, 127 for all. */
    public int DaysOfWeek;
    /** Month 0 is unused. */
    public int Day, Month;
    public AppointmentWeekOfMonth WeekOfMonth = AppointmentWeekOfMonth.First;
    /** null for an open end. */
    public tzTime Until;
    RecurrenceType_ RecurrenceType = RecurrenceType_.Master;
}
