/*
 * Calendar event record that converts between an STR row of 22 fields, in the order of keys, and
 * typed fields. Dat_DT derives the end time when it is missing and formats the times as strings.
 * compareTo orders events by the shared static sort_mode. The reminder and attendee lists are held
 * by reference and drive has_rmd, has_att and the reminder time.
 */
package com.belbelor.android;

import com.belbelor.Entry;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.custom;
import com.belbelor.dat_inUse;
import com.belbelor.engine_glue;
import com.belbelor.uiapp;

public class elem_event extends SDK_util implements Comparable<elem_event> {

	/**
	 * Matches the 22 names returned by Keys(); shorter Entry arrays are ignored.
	 */
	private static final int N_FIELDS = 22;

	public static String[] keys = Keys();

	public static final int SORT_BEG = 0;
	public static final int SORT_RMD = 1;
	public static final int SORT_RMD_REVERSE = 2;
	public static final int SORT_ORG = 3;
	public static final int SORT_ORG_REVERSE = 4;

	/**
	 * Static, so changing it affects the ordering of every elem_event.
	 */
	public static int sort_mode = SORT_BEG;

	public String iID, uID;

	public int cID;
	public long mORG, mBAS, mBEG, mEND;
	public boolean allDay, allDay_ORG;
	public String sORG, sBAS, sBEG, sEND;

	public int vis, transp;
	public String eventTZ, sum, loc, dsc, rrule;
	public int status;
	public int rrw_mode; // never read from phone data base
	public long rrw_until; 

	public list_rmd rmdL;
	public list_att attL;

	public static String get_iID(STR st) { return Field(st, 0); } // _id

	public static int get_cID(STR st) { return FieldI(st, 1); } // calendar_id

	/**
	 * Falls back to field 8 ("_sync_id") when field 2 is empty.
	 */
	public static String get_uid(STR st) { String s = Field(st, 2); if (empty(s)) s = Field(st, 8); return s; }

	public static String get_rrule(STR st) { return Field(st, 17); }

	public elem_event() { }

	public elem_event(elem_event E) { assign(E); }
	public elem_event(elem_event E, long BEG, long END) { assign(E, BEG, END); }
	private void assign(elem_event E) { assign(E, E.mBEG, E.mEND); }
	/**
	 * Copies every field but uses the given begin and end, then recomputes the time strings. The
	 * reminder and attendee lists are shared with E, not copied.
	 */
	public void assign(elem_event E, long BEG, long END) {
		if (null == E) return;

		iID = E.iID;
		cID = E.cID;

		mORG = E.mORG;
		allDay_ORG = E.allDay_ORG;

		mBAS = E.mBAS;

		mBEG = BEG;
		mEND = END;

		uID = E.uID;

		sum = E.sum;
		vis = E.vis;
		transp = E.transp;

		dsc = E.dsc;
		loc = E.loc;
		eventTZ = E.eventTZ;

		allDay = E.allDay;
		rrule = E.rrule;
		status = E.status;

		Dat_DT(null, false);

		rmdL = E.rmdL;
		attL = E.attL;

		rrw_mode = E.rrw_mode;
		rrw_until = E.rrw_until;
		}

	public elem_event(STR st) { assign(st); }

	public void assign(STR st) { // field indices correspond to keys

		iID = get_iID(st); // 0
		cID = get_cID(st); // 1

		mORG = FieldL(st, 3); // originalInstanceTime
		allDay_ORG = is_1(st, 4);

		mBAS = FieldL(st, 5);
		// The begin time starts equal to dtstart; copies made through assign(E, BEG, END) may move
		// it.
		mBEG = mBAS;

		mEND = FieldL(st, 6);

		String duration = Field(st, 7); // "duration"

		uID = get_uid(st); // original event id, else "_sync_id"

		sum = Field(st, 10);
		vis = FieldI(st, 11);
		transp = FieldI(st, 12);
		dsc = Field(st, 13);
		loc = Field(st, 14);
		eventTZ = Field(st, 15);
		allDay = is_1(st, 16);
		rrule = get_rrule(st); // 17
		status = FieldI(st, 18);

		// When dtend is 0, the end is derived from the duration string.
		Dat_DT(duration, false);

		rmdL = null;
		attL = null;

		rrw_mode = 0;
		rrw_until = 0;
		}

	public STR assign() {

		STR st = StrL(keys);

		// The original event id is written only for exceptions, where mORG is nonzero.
		String uID_ = mORG != 0 ? uID : "";
		// Keeps the duration while writing base-relative times. Example: mBAS 1000, mBEG 5000,
		// mEND 8000 gives dtEND 4000.
		long dtEND = mBAS + (mEND - mBEG);

		String synID = tzTime.syID(uID, mORG, null, null, true);
		// A status of 0 is written as null.
		String status_ = 0 == status ? null : ("" + status);

		SetField(st, 0, iID); // _id
		SetField(st, 1, cID); // calendar_id

		SetField(st, 2, uID_); // ORG
		SetField(st, 3, mORG); // ORG
		SetField(st, 4, allDay_ORG); // ORG

		SetField(st, 5, mBAS); // dtstart
		SetField(st, 6, dtEND); // dtend
		SetField(st, 7, null); // "duration"
		SetField(st, 8, synID); // "_sync_id"

		SetField(st, 9, null); // "url"
		SetField(st, 10, sum); // title
		SetField(st, 11, vis); // visibility
		SetField(st, 12, transp); // transparency
		SetField(st, 13, dsc); // description
		SetField(st, 14, loc); // eventLocation
		SetField(st, 15, eventTZ);

		SetField(st, 16, allDay);
		SetField(st, 17, rrule);
		SetField(st, 18, status_);
		SetField(st, 19, has_rmd());
		SetField(st, 20, has_att());
		SetField(st, 21, null); // "lastDate"

		return st;
		}

	public void assign(Entry[] cAL) {
		int n = Len(cAL);
		if (n < N_FIELDS) return;
		STR st = StrL(n);
		// Entry values are copied in order, so index i lines up with keys[i].
		for (int i = 0; i < n; i++) st.arr[i] = cAL[i].value;
		assign(st);
		}

	@Override
	public int compareTo(elem_event s) {
		// A null argument sorts before this event.
		if (null == s) return +1;
		int res = 0;
		switch (sort_mode) {
			case SORT_BEG : res = cmp(mBEG, s.mBEG); break;
			case SORT_RMD : res = cmp(rTIM(), s.rTIM()); break;
			case SORT_RMD_REVERSE : res = cmp(s.rTIM(), rTIM()); break;
			case SORT_ORG : res = cmp(mORG, s.mORG); break;
			case SORT_ORG_REVERSE : res = cmp(s.mORG, mORG); break;
			}

		// Ties fall back to the title, compared in reverse for the two reverse modes.
		if (0 == res)
			res = sort_mode == SORT_RMD_REVERSE || sort_mode == SORT_ORG_REVERSE
				? cmp(s.sum, sum) : cmp(sum, s.sum);

		return res;
		}

	/**
	 * Clamped to at least 0.
	 */
	public int n_rmd() { return Max(list_rmd.size(rmdL), 0); }
	public int n_att() { return Max(list_att.size(attL), 0); }

	public boolean has_rmd() { return n_rmd() > 0; }
	public boolean has_att() { return n_att() > 0; }

	/**
	 * Rewinds the list's cursor, so any caller iterating rmdL loses its position.
	 */
	public elem_rmd r1() { if (!has_rmd()) return null; rmdL.start(); return rmdL.next(); }

	public int rMIN() { return has_rmd() ? r1().minutes : -1; }

	/**
	 * Uses the first reminder relative to mBEG, or 0 when there is none.
	 */
	public long rTIM() { return has_rmd() ? r1().rTIM(mBEG) : 0; }

	private static String[] Keys() {

		String[] aRet = {
			"_id",
			"calendar_id",

			custom.DAT_oev(), 			// original event id
			"originalInstanceTime",
			"originalAllDay",

			"dtstart",
			"dtend",
			"duration",

			"_sync_id",
			"url",

			"title",
			custom.DAT_vis(),			// visibility
			custom.DAT_trn(),			// transparency

			"description",
			"eventLocation",
			"eventTimezone",

			"allDay",
			"rrule",

			"eventStatus",
			"hasAlarm",
			"hasAttendeeData",

			"lastDate",
			};

		return aRet;
		}

	public String ORG_Replace() {
		String ret = " -> " + sBEG;
		long mgr = mORG;
		String sgr = sORG;
		if (0 == mgr)
			sgr = StrBlk("---", Len(sgr));
		String org = sgr + (eq(sgr, sBEG)
			? StrBlk(Len(ret)) : ret);
		return org;
		}

	public void Dat_DT(String du_, boolean syn) {

		engine_glue du = uiapp.du;

		// A zero end is derived from mBEG plus the parsed duration.
		if (0 == mEND) mEND = mBEG + DurationMilli(du.cbe(false), du_);
		sBAS = util_time.Time8601(mBAS, "");
		sBEG = util_time.Time8601(mBEG, "");
		sEND = util_time.Time8601(mEND, "");
		sORG = util_time.Time8601(mORG, "");

		if (syn) {
			// workaround: events starting and ending at midnight are taken as all day

			if (!allDay) {
				// 86400000 ms is one day; e.g. mBEG = 2 * 86400000 leaves remainder 0.
				long beg_mod = mBEG % 86400000L, end_mod = mEND % 86400000L;
				if (0 == beg_mod && 0 == end_mod) allDay = true; // by milliseconds
				}

			if (!allDay) { // by the formatted times
				// Second check on the formatted strings, which catches midnight in the zone
				// Time8601 formats in.
				allDay |= SameEnd(sBEG, "T000000") && SameEnd(sEND, "T000000");
				if (allDay) du.DebugDB("Dat_DT", "all day workaround");
				}
			}
		}

	public boolean visible(dat_inUse iU, boolean mergeProt) {

		// False when iU is null.
		return null != iU && iU.visible_ev(cID, status, mergeProt);
		}

	public String disp() {
		// Recurring events show "R" plus rrw_mode; others show two spaces to keep the width.
		return (empty(rrule) ? "  " : "R" + rrw_mode) + " "
			+ util_time.Time8601(rTIM(), "")
			+ " " + rMIN() + " / "
			+ sBEG + " / " + Apo(sum)
			;
		}
	}
