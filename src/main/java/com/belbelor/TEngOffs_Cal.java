/*
 * Holds one public int per calendar event field, grouped as identity, text, times, recurrence,
 * status, attendee and organizer, plus calendar and sync ids; there are no methods, so each value
 * is whatever a caller assigns.
 */
package com.belbelor;

/**
 * Class to hold data offsets in fixed block
 **/


public class TEngOffs_Cal {

	public int id;
	public int hasAlarm;

	public int eventTZ;

	public int loc;
	public int dsc;
	public int sum;
	public int url;

	public int dtstart;
	public int origEV;
	public int origAllDay;
	public int origTIM;
	public int origTIM_int;

	public int duration;
	public int dtend;

	public int allDay;

	public int lastDate;
	public int rrule;
	public int exdates;

	public int evSTAT;
	public int transp;
	public int vis;


	public int hasAtt;


	public int att;

	/**
	 * Attendee and organizer each have separate role, name and origin entries beside their own
	 * entry.
	 */
	public int att_ROLE;
	public int att_STAT;
	public int att_CN;
	public int att_ORIG;
	public int org;
	public int org_ROLE;
	public int org_CN;
	public int org_ORIG;

	public int cal_id;

	public int sync_id;

	}
