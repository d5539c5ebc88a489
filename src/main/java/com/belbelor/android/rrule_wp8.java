/*
 * Converts between recurrence rule strings and WP8 AppointmentRecurrence objects, building on the
 * parsing and state inherited from rrule_entry. In the string-to-object direction, rr_to_a parses
 * a string into a new rrule_wp8, WAA_Mode picks the recurrence unit, and r_to_a fills an
 * AppointmentRecurrence from the inherited fields. In the other direction, a_to_rr accepts only
 * Master recurrences; a_to_r then normalises the UNTIL time, assign maps the object back into
 * rr_mode, fMask, lMask, wn, md and m, and build composes the string. test runs round trips
 * through both directions and compares each result with the input or with an expected string.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.VAR_boolean;
import com.belbelor.debug_calls;
import com.belbelor.setup;

// =====================================================================================================================
// Recurring events rrule / AppointmentRecurrence interface class for WP8
// =====================================================================================================================

public class rrule_wp8 extends rrule_entry
// parse, compose and translate recurring events rrule RFC strings to/from AppointmentRecurrence, and test
{
  public rrule_wp8(debug_calls Daddy) { super(Daddy); }
  public rrule_wp8(debug_calls Daddy, String _rr) { super(Daddy, _rr); }
  public rrule_wp8(debug_calls Daddy, tzTime _tBAS, String _tBAS_rr, boolean _all_day) { super(Daddy, _tBAS, _tBAS_rr, _all_day); }


  // rr to AppointmentRecurrence

  public AppointmentRecurrenceUnit WAA_Mode(VAR_boolean _OKq)
  // determine the WP8 Appointment Recurrence mode
  {
    // Daily is returned even when the rule is unsupported, so callers must check _OKq before using
    // the mode.
    AppointmentRecurrenceUnit mode = AppointmentRecurrenceUnit.Daily;
    boolean OK = true, x;
    if (FreqIs_MonthW()) {
        // A monthly-by-weekday rule is accepted only when wd is non-negative; otherwise OK becomes
        // false and the mode stays Daily.
        x = wd >= 0;
        if (OK = x)
          mode = AppointmentRecurrenceUnit.MonthlyOnDay;
    } else if (FreqIs_MonthD())
      mode = AppointmentRecurrenceUnit.Monthly;
    else if (FreqIs_Week())
      mode = AppointmentRecurrenceUnit.Weekly;
    else
      switch (rr_mode) {
        case 1  : mode = AppointmentRecurrenceUnit.Daily;     break;   // daily
        // Both rr_mode 6 and 10 give Yearly, but assign maps Yearly back to 6 only, so a 10 does
        // not survive a round trip.
        case 6  :
        case 10 : mode = AppointmentRecurrenceUnit.Yearly;    break;   // yearly
        default : OK = false;
      }
    _OKq.value = OK;
    return mode;
  }


  /**
   * Folds four 7-bit week slots into one weekday mask; for example, bit 2 in week 0 plus bit 9
   * (bit 2 of week 1) gives 0x04, and bits above 27 are ignored.
   */
  private int MaskW(int _mask)
  // combine the week day masks of the first 4 weeks (7 bits each)
  {
    int _wdm = 0,
        i;
    for (i = 0; i < 4; i++) {
      _wdm |= Mask(_mask);
      _mask >>= 7;
    }
    return _wdm;
  }


  /**
   * Weekly rules use only the first week slot of fMask, monthly-by-weekday rules OR the folded
   * fMask and lMask, and every other frequency yields no weekdays.
   */
  public int DaysOfWeek() { return FreqIs_Week() ? Mask(fMask) : FreqIs_MonthW() ? MaskW(fMask) | MaskW(lMask) : 0; }


  /**
   * Returns md when it is positive, otherwise the index of the lowest set bit among bits 0 to 30
   * of fMask (fMask 0b1000 gives 3), and 1 when none of those bits is set.
   */
  private int md_1() {
    if (md > 0)
      return md;
    for (int i = 0; i < 31; i++)
      if ((1 << i & fMask) != 0)
        return i;
    return 1;
  }


  /**
   * Convenience overload that discards the success flag.
   */
  public static AppointmentRecurrence rr_to_a(debug_calls Daddy, tzTime _d, String _rr, boolean _all_day) { VAR_boolean _OKq = new VAR_boolean(); return rr_to_a(Daddy, _d, _rr, _OKq, _all_day); }
  public static AppointmentRecurrence rr_to_a(debug_calls Daddy, tzTime _d, String _rr, VAR_boolean _OKq, boolean _all_day)
  // parse and convert Recurring events rr in _rr to WP8 AppointmentRecurrence
  {
    // Debug output is produced only when _all_day is true and Daddy.fDBG is set.
    boolean DBG = _all_day && Daddy.fDBG;
    AppointmentRecurrence result = null;
    _OKq.value = false;
    if (!empty(_rr)) {
	  rrule_wp8 rr = new rrule_wp8(Daddy, _d, _rr, _all_day);
	  if (DBG) Daddy.DebugExotic("rr_to_a", rr.tBAS_() + " / " + rr.tUNT_() + " / " + SDK_util.Ass("md", rr.md) + " / " + SDK_util.Ass("m", rr.m));
	  // The flag reports whether the UNTIL time is date-only; r_a_r_call forwards it as _NextDay,
	  // and the result can still be null when WAA_Mode rejects the rule.
	  _OKq.value = rr.tUNT.is_date();
      result = rr.r_to_a(_all_day);
	}
	if (DBG)
      Daddy.DebugExotic("rr_to_a", SDK_util.Apo(_rr) + " => " + a_disp(result));
	return (result);
  }


  private AppointmentRecurrence r_to_a(boolean _all_day)
  // r to AppointmentRecurrence
  {
    // Any wn other than -1, 2, 3 or 4 leaves the week at First.
    AppointmentWeekOfMonth woy = AppointmentWeekOfMonth.First;
    AppointmentRecurrence result;
    boolean wiki, mont, monthly, year, DBG = _all_day && d.fDBG;
    int day = 0;
    VAR_boolean _OKq = new VAR_boolean();
    AppointmentRecurrenceUnit mode = WAA_Mode(_OKq);                 // determine the WP8 Appointment Recurrence mode

    if (!_OKq.value)
      return null;

    result = new AppointmentRecurrence();
    wiki = mode == AppointmentRecurrenceUnit.Weekly;
    mont = mode == AppointmentRecurrenceUnit.MonthlyOnDay;
    monthly = mode == AppointmentRecurrenceUnit.Monthly;
    year = mode == AppointmentRecurrenceUnit.Yearly;
    // Only day-of-month rules set day, so weekly and monthly-by-weekday rules keep day 0 and take
    // their weekdays from the masks.
    if (monthly)
      day = md_1();
    if (wiki || mont || monthly) {
      // 127 sets all seven weekday bits.
      result.DaysOfWeek = day == 0 ? DaysOfWeek() : 127;           // all week days for a day of the month
      result.Day = day;
      result.Month = 0;
    }
    if (mont) {
      switch (wn) {
        case -1 : woy = AppointmentWeekOfMonth.Last;   break;
        case  2 : woy = AppointmentWeekOfMonth.Second; break;
        case  3 : woy = AppointmentWeekOfMonth.Third;  break;
        case  4 : woy = AppointmentWeekOfMonth.Fourth;
      }
      result.WeekOfMonth = woy;
    }

    // Yearly rules overwrite Month and Day directly from m and md, with no fallback when md is 0.
    if (year) {
      result.Month = m;
      result.Day = md;
    }

    result.Unit = mode;
    result.Interval = interval;
    // Until is copied only for a valid tUNT, so a rule without an UNTIL leaves it unset on the new
    // object.
    if (tUNT.is_valid()) {
      if (DBG) d.DebugExotic("r_to_a", tUNT_());
      result.Until = new tzTime(tUNT);
    }

    return (result);
  }


  public void assign(AppointmentRecurrence _a, tzTime _bas, tzTime _unt)
  // assign r from WP8 AppointmentRecurrence
  {
    int mode;
    if (_a == null) return;
    // Resets the inherited state so that fields from an earlier rule cannot leak into this one.
    init(true);
    AppointmentRecurrenceUnit mode8 = _a.Unit;
    interval = _a.Interval;
    int wdm = _a.DaysOfWeek,
        woy = _a.WeekOfMonth.ordinal(),
        w1_4 = woy + 1;
    // A MonthlyOnDay with a day but no weekday bits is treated as a plain day-of-month rule.
    if (mode8 == AppointmentRecurrenceUnit.MonthlyOnDay && _a.Day > 0 && wdm == 0)
      mode8 = AppointmentRecurrenceUnit.Monthly;
    if (mode8 == AppointmentRecurrenceUnit.Daily) {
        mode = 1;                                                   // daily
    } else if (mode8 == AppointmentRecurrenceUnit.Weekly) {
        mode = 8;                                                   // weekly
        fMask = wdm;
    } else if (mode8 == AppointmentRecurrenceUnit.MonthlyOnDay) {
        mode = 4;                                                   // monthly by week day
        // A Last week stores the weekdays in lMask with wn -1, the inverse of the -1 to Last
        // mapping in r_to_a.
        if (_a.WeekOfMonth == AppointmentWeekOfMonth.Last) {
          lMask = wdm;
          w1_4 = -1;
        } else
          fMask = wdm << woy * 7;
        wn = w1_4;
    } else if (mode8 == AppointmentRecurrenceUnit.Monthly) {
        mode = 5;                                                   // monthly by day of month
        md = _a.Day;
    } else if (mode8 == AppointmentRecurrenceUnit.Yearly || mode8 == AppointmentRecurrenceUnit.YearlyOnDay) {
        mode = 6;                                                   // yearly
        m = _a.Month;;
    } else
      mode = -1;                                                    // none
    rr_mode = mode;
    tBAS.assign(_bas);
    tUNT.assign(_unt);
  }


  /**
   * An empty weekday list yields an empty string rather than a bare BYDAY assignment.
   */
  private String by_day(boolean _weekly) { String bd = _weekly ? WeekDaysText() : WeekDaysNText(); return empty(bd)  ? "" : SDK_util.Ass("BYDAY", bd); }


  /**
   * INTERVAL is added only above 1, BYDAY only for modes 8 and 4, and BYMONTHDAY only for mode 5
   * with a positive md.
   */
  public String build()
  // build rr from r
  { String r = Rep(rr_mode, null);
    if (interval > 1)
      r = SDK_util.Combine(r, ";", SDK_util.Ass("INTERVAL", interval));
    if (rr_mode == 8)
      r = SDK_util.Combine(r, ";", by_day(true));
    if (rr_mode == 4)
      r = SDK_util.Combine(r, ";", by_day(false));
    if (rr_mode == 5 && md > 0)
      r = SDK_util.Combine(r, ";", SDK_util.Ass("BYMONTHDAY", md));
    return build(null, FreqOf(rr_mode), r, tUNT.time);
  }


  public static String a_to_rr(debug_calls Daddy, tzTime _d, AppointmentRecurrence _rr, boolean _NextDay, boolean _UTC, boolean _DBG)
  // parse and convert Recurring events AppointmentRecurrence to rr string
  {
    String result = null;
    boolean aday;
    // Non-Master recurrences and null input produce null.
    if (_rr != null && _rr.RecurrenceType == RecurrenceType_.Master) {
        // aday follows _NextDay when it is true; otherwise it takes _d's date-only flag, or false
        // when _d is null.
        aday = !_NextDay && _d != null ? _d.is_date() : _NextDay;
        rrule_wp8 rr = new rrule_wp8(Daddy, _d, null, _DBG);
	    result = rr.a_to_r(_rr, aday, _UTC, _DBG);
    }
	return (result);
  }


  private void DebugDisp(String _caller, String _s, boolean _all_day)
  { d.DebugExotic(_caller, _s + " " + tBAS_() + " / " + tUNT_() + " / " + SDK_util.Bo("allDay", _all_day)); }


  private String a_to_r(AppointmentRecurrence _a, boolean _all_day, boolean _UTC, boolean _DBG)
  // compose rr from AppointmentRecurrence
  {
    boolean DBG = _DBG && d.fDBG;
    // Invalidating first means an appointment with no Until leaves tUNT invalid rather than
    // holding a previous value.
    tUNT.assignInvalid();         // prepare for invalid UNTIL
    if (_a.Until != null) {
      // When a valid tBAS exists, its date-only flag overrides the caller's _all_day.
      if (tzTime.is_valid(tBAS))
        _all_day = tBAS.is_date();
      tUNT.assign(_a.Until);
      if (setup.isWP) {
        tUNT.assign(tzTime.tzTime_utc(0L, _all_day));
        if (DBG)
          DebugDisp("a_to_r", "a)", _all_day);
        tUNT.assign(tzTime.tzTime_sys(43200000L, _all_day));       // 12 hours in ms
        if (DBG)
          DebugDisp("a_to_r", "b)", _all_day);
        // Timed events keep the date, set the time to 23:59:00 local and convert it to UTC; the
        // tests expect results such as T215900Z.
        if (!_all_day) {
          tUNT.toDate();
          tUNT.time += "T235900";                          // end of the day in local time
          tUNT.tz = "system";
          tUNT.toUTC(true);
  	    }
      }
      if (DBG)
        DebugDisp("a_to_r", "c)", _all_day);
      // All-day rules reduce UNTIL to a date, and timed rules express it in UTC.
      if (_all_day)
        tUNT.toDate();
      else
        tUNT.toUTC(true);
    }
    if (DBG)
        DebugDisp("a_to_r", "d)", _all_day);
    // assign reads tBAS and tUNT, so the UNTIL normalisation above must come first.
    assign(_a, tBAS, tUNT);
    rr = build();
    if (DBG)
      d.DebugExotic("a_to_r", a_disp(_a) + " => " + SDK_util.Apo(rr));
	return (rr);
  }


  /**
   * Formats the recurrence for debug lines, omitting the hex weekday mask when it is 0.
   */
  private static String a_disp(AppointmentRecurrence _a)
  { if (_a == null)
      return "null";
    int mde = _a.Unit.ordinal(),
        wom = _a.WeekOfMonth.ordinal();
    int wdm = _a.DaysOfWeek;
    String d_ = wdm == 0 ? "" : SDK_util.HexStr_0x(wdm, 2),
           day = SDK_util.Ass("day", _a.Day),
           mon = SDK_util.Ass("mon", _a.Month),
            iv = SDK_util.Ass("iv", _a.Interval);
    return SDK_util.mode_(mde) + SDK_util.SP___Ass("wdMsk", d_) + " " + SDK_util.n_(wom) + " / " + day + " " + mon + " " + iv;
  }


  private static void r_a_r(debug_calls Daddy, String _rr) { r_a_r(Daddy, null, _rr); }
  private static void r_a_r(debug_calls Daddy, String _rr, String r_a) { r_a_r(Daddy, _rr, r_a, null); }
  private static void r_a_r(debug_calls Daddy, String _rr, String r_a, String _b) { r_a_r(Daddy, _rr, r_a, _b, null); }
  private static void r_a_r(debug_calls Daddy, String _rr, String r_a, String _b, tzTime _tBAS)
  // round trip test: rr => AppointmentRecurrence => rr, compared to the input or the expected _b
  { String rr,
           rr_1,
           a_r;
    boolean OK,
            same;
    STR _disp = SDK_util.Str();
    // The base rule and the extra parts are joined with ';' to form the input.
    rr = SDK_util.to_null(SDK_util.Combine(_rr, ";", r_a));
    // An expected result is given the same base prefix, so callers pass only the parts that
    // differ.
    if (_b != null)
      _b = SDK_util.Combine(_rr, ";", _b);
    rr_1 = r_a_r_call(Daddy, rr, _tBAS, _disp, false);
    same = eq(rr_1, rr);
    a_r = same ? "" : " => " + SDK_util.Apo(rr_1);
    // Without an expected string the round trip must reproduce the input; with one, it must match
    // that string instead, as when UNTIL=20150930T140000Z is expected back as T215900Z.
    OK = empty(_b) ? same : eq(rr_1, _b);
    if (Daddy.fDBG)
      Daddy.DebugDBE("** r_a_r", SDK_util.Apo(rr) + a_r + " / " + _disp.v, !same);
    // A failed case is converted again with debug output on, so that its intermediate steps are
    // logged.
    if (!OK)
      r_a_r_call(Daddy, rr, _tBAS, SDK_util.Str(), true);          // repeat with debug output
  }

  private static String r_a_r_call(debug_calls Daddy, String _rr, tzTime _tBAS, STR _disp, boolean _DBG)
  // convert rr to AppointmentRecurrence and back
  { VAR_boolean _OKq = new VAR_boolean();
    AppointmentRecurrence _a = rr_to_a(Daddy, _tBAS, _rr, _OKq, _DBG);
    _disp.v = a_disp(_a);
    // The date-only flag from parsing becomes _NextDay, so a date-only UNTIL is treated as
    // all-day, and UTC output is always requested.
    return a_to_rr(Daddy, _tBAS, _a, _OKq.value, true, _DBG);
  }

  public static void test(debug_calls Daddy)
  { boolean DBG = Daddy.fDBG;
    if (DBG)
      Daddy.DebugBlock("test");

					 // A null and an empty rule exercise the path where rr_to_a returns null.
					 r_a_r(Daddy, null);
					 r_a_r(Daddy, "");
    r_a_r(Daddy, "FREQ=DAILY");
    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T215900Z");
    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T140000Z", "UNTIL=20150930T215900Z");
    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T180000Z", "UNTIL=20150930T215900Z");
    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T220000Z", "UNTIL=20150930T215900Z");
    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T235900Z", "UNTIL=20150930T215900Z");

    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T000000Z", "UNTIL=20150930T215900Z");
    r_a_r(Daddy, "FREQ=DAILY", "UNTIL=20150930T020000Z", "UNTIL=20150930T215900Z");

    r_a_r(Daddy, "FREQ=WEEKLY");
    r_a_r(Daddy, "FREQ=WEEKLY", "", "", new tzTime("20140204"));
    r_a_r(Daddy, "FREQ=WEEKLY", "BYDAY=MO,TU,WE,TH,FR");
    r_a_r(Daddy, "FREQ=WEEKLY", "BYDAY=TH");
    r_a_r(Daddy, "FREQ=WEEKLY", "INTERVAL=3;BYDAY=MO,TU");

    r_a_r(Daddy, "FREQ=MONTHLY", "", "BYMONTHDAY=1");
    r_a_r(Daddy, "FREQ=MONTHLY", "", "BYMONTHDAY=4", new tzTime("20140204"));

    r_a_r(Daddy, "FREQ=MONTHLY", "BYDAY=2WE");
    r_a_r(Daddy, "FREQ=MONTHLY", "BYDAY=-1SU");
    r_a_r(Daddy, "FREQ=MONTHLY", "BYMONTHDAY=15");

    r_a_r(Daddy, "FREQ=YEARLY");
    r_a_r(Daddy, "FREQ=YEARLY", "BYMONTH=1", "");
    r_a_r(Daddy, "FREQ=YEARLY", "BYMONTH=7", "");
    r_a_r(Daddy, "FREQ=YEARLY", "BYMONTH=12", "");
    r_a_r(Daddy, "FREQ=YEARLY", "INTERVAL=2");
    r_a_r(Daddy, "FREQ=YEARLY", "INTERVAL=4;UNTIL=20150930");

    if (DBG) Daddy.DebugExotic("---", "---");

    // Redundant or not round-tripping values:
    r_a_r(Daddy, "FREQ=MONTHLY", "BYDAY=FR", "BYDAY=1FR");
    r_a_r(Daddy, "FREQ=MONTHLY", "BYDAY=5MO", "BYDAY=-1MO");
    r_a_r(Daddy, "FREQ=MONTHLY", "BYDAY=5SA", "BYDAY=-1SA");
    r_a_r(Daddy, "FREQ=MONTHLY", "BYMONTHDAY=15,17", "BYMONTHDAY=15");
    r_a_r(Daddy, "FREQ=MONTHLY", "BYMONTHDAY=3,5;UNTIL=20140619T220000Z", "BYMONTHDAY=3;UNTIL=20140619T215900Z");

    if (DBG) Daddy.DebugExotic("---", "---");

    if (DBG)
      Daddy.DebugEndBlock("test");
  }

  /**
   * Keeps the lowest 7 bits, one per weekday.
   */
  private int Mask(int _mask) { return _mask & 0x7f; }

}
