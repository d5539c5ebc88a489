/*
 * Builds, classifies and steps through recurrence rules in iCalendar RRULE form. Each preset mode
 * maps through FreqOf and Rep to a canonical rule string. RR_mode recovers the mode of a stored
 * rule by rebuilding it with RR_prep and comparing it with each preset. RR_next walks a syTime
 * forward one period at a time until rrule_entry accepts a date or UNTIL or tEND is passed.
 * RR_time uses RR_next, or a backward walk, to pick an occurrence relative to begin and due times,
 * while lastUNTIL and RR_extended complete or adjust UNTIL.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.setup;

public class util_rrule {

private static String TAG_S (String s) {
	return SDK_util.TAG_Cl (util_rrule.class, s);
	}


public static final String RR_IDENT 		= "RRULE";
public static final String RR_INTERVAL 	= "INTERVAL";

final static public String RR_BYMONTHDAY = "BYMONTHDAY";
final static public String RR_BYMONTH 	= "BYMONTH";
final static public String RR_BYDAY		= "BYDAY";
final static public String RR_UNTIL  	= "UNTIL";

final static public String RR_WKST			= "WKST";

public final static String FREQ_D = "DAILY",
							FREQ_W = "WEEKLY",
							FREQ_M = "MONTHLY",
							FREQ_Y = "YEARLY";

public final static String
		RR_INTERVAL_1 = RR_INTERVAL + "=" +1,
		RR_WKST_SU	  = RR_WKST  +"="+ "SU",
		RR_WKST_MO	  = RR_WKST  +"="+ "MO";


public final static String WORKDAYS = "MO,TU,WE,TH,FR";


/**
 * RR__N is the highest preset, so RR_mode tries modes 0..RR__N and returns RR_USER for a rule
 * matching none. The modes with a trailing underscore are forms without a day part, which Rep uses
 * when no time is given.
 */
public final static	int RR__N		= 10,
							RR_USER		= -1,
							RR_NONE		= 0,
							RR_DAY		= 1,
							RR_WORK		= 2,
							RR_WEEK		= 3,
							RR_MONTH_W	= 4,
							RR_MONTH_D	= 5,
							RR_YEAR		= 6,
							RR_MONTH_WL	= 7,
							RR_WEEK_	= 8,
	  						RR_MONTH_	= 9,
	  						RR_YEAR_M	= 10;

final public static String FD = "FREQ" +"="+ FREQ_D,
							FW = "FREQ" +"="+ FREQ_W,
							FM = "FREQ" +"="+ FREQ_M,
							FY = "FREQ" +"="+ FREQ_Y;


public final static String[] WEEKDAY = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };		// indexed by syTime.weekDay ()


public static boolean FreqIs_Work  (int mode)
	{
	return (mode == RR_WORK);
	}
			// FreqIs_Work

public static boolean FreqIs_Day		   (int mode)
	{
	return (mode == RR_DAY);
	}
			// FreqIs_Day

public static boolean FreqIs_Week   (int mode)
	{
	// Workday repetition counts as weekly, so FreqOf gives WEEKLY for it.
	return ((mode == RR_WEEK) || (mode == RR_WEEK_) || FreqIs_Work (mode));
	}
			// FreqIs_Week

public static boolean FreqIs_MonthW (int mode)
	{
	return ((mode == RR_MONTH_W) || (mode == RR_MONTH_WL));
	}

public static boolean FreqIs_MonthD		   (int mode)
	{
	return ((mode == RR_MONTH_D) || (mode == RR_MONTH_));
	}

public static boolean FreqIs_Month	   (int mode)
	{
	return (
				FreqIs_MonthW (mode)
			||	FreqIs_MonthD (mode)
			);
	}
			// FreqIs_Month

public static boolean FreqIs_Year	   (int mode)
	{
	return (
				(mode == RR_YEAR) || (mode == RR_YEAR_M)
			);
	}
			// FreqIs_Year


public static String FreqOf (int mode)
	{
	// RR_NONE, RR_USER and unknown modes get an empty frequency, which build turns into no rule.
	if (FreqIs_Day	(mode)) return (FREQ_D);
	if (FreqIs_Week (mode)) return (FREQ_W);
	if (FreqIs_Month(mode)) return (FREQ_M);
	if (FreqIs_Year (mode)) return (FREQ_Y);
	return ("");
	}

public static int LastDay (syTime time)
	{
	syTime_Info tm = time.time ();

	int m = tm.month,
		y = tm.year;

	// tm.month is zero-based, hence the +1. February follows the Gregorian leap rule, so a year
	// divisible by 100 but not by 400 gets 28 days.
	switch (m +1) 						// 1..12
		{
		case  1: case  3: case  5: case  7: case  8: case 10: case 12: return (31);
		case  2: return (((y % 4) == 0 && ((y % 100) != 0 || (y % 400) == 0)) ? 29  : 28);
		case  4: case  6: case  9: case 11: return (30);
		default:						   return (0);
		}
	}				// LastDay

public static int LastWeekN (syTime time)
	{
	int 	last = LastDay (time),
			day  = time.time ().monthDay,
			diff = (day -last);

	// Counts weeks back from the month end using truncating division. In a 31-day month, day 31
	// gives diff 0 and -1, day 25 gives -6/7 = 0 and -1, and day 24 gives -1 - 1 = -2.
	return ((diff /7) -1);				// -1 ... -5
	}			// LastWeekN

public static int WeekN (syTime time)
	{
	int day = time.time ().monthDay;		// 1..31

	// Days 1..7 are week 1, 8..14 are week 2, and 29..31 are week 5.
	return (1+ ((day -1) /7));				// 1,2,3,4,5
	}			// WeekN

public static boolean both_4L (syTime time)
	{ // true if the day lies both in the 4th and in the last week of its month
	if (time == null) return false;

	int	d	= time.time ().monthDay;			// 1..31

	// Only days 22..28 can be in the 4th week and also within seven days of the month end.
	if ((d <= 21) || (d >= 29)) return false;

	syTime	s4L	   = new syTime (time);

	s4L.monthDay_inc (7);
	int nWeek4 = s4L.time ().monthDay;

	s4L.normalize ();

	// If adding seven days ran past the month end, normalizing changes the day number. For
	// example, day 22 of a 28-day month becomes 29 and normalizes to day 1, so the result is true.
	return (s4L.time ().monthDay != nWeek4);
	}			// both_4L

private static String MByDay (syTime time, boolean last)
	{
	int	n = last ?   -1
				 :		  WeekN (time);
	// A fifth occurrence is written as the last one, so day 29 on a Friday gives -1FR, while day
	// 15 on a Tuesday gives 3TU.
	if (n == 5)
		n = -1;

	return (n +WEEKDAY [time.weekDay ()]);
	}				// MByDay

protected static String Rep (int mode, syTime time)
	{
	// Days not in both the 4th and last week are built as RR_MONTH_W, so RR_mode, which tries
	// lower modes first, reports RR_MONTH_W for them.
	if ((mode == RR_MONTH_WL) && !both_4L (time)) mode = RR_MONTH_W;

	// Without a time, modes needing a weekday, day or month fall back to forms with no BY part,
	// and RR_YEAR_M becomes RR_YEAR.
	if (time == null)
		switch (mode)
			{
			case RR_WEEK:		mode = RR_WEEK_;	break;
			case RR_MONTH_W:
			case RR_MONTH_D:
			case RR_MONTH_WL:	mode = RR_MONTH_;	break;

			case RR_YEAR_M:		mode= RR_YEAR;		break;
			}

	String s = "";

	// RR_DAY, RR_YEAR, RR_WEEK_, RR_MONTH_ and RR_NONE add no BY part, so only FREQ ends up in the
	// rule.
	switch (mode)
		{
	case RR_DAY:
		break;
	case RR_WORK:
		s = SDK_util.Ass (RR_BYDAY, WORKDAYS);
		break;
	case RR_WEEK:
		s = SDK_util.Ass (RR_BYDAY, WEEKDAY	[time.weekDay ()]);
		break;
	case RR_YEAR_M:
		// month is zero-based, while BYMONTH counts 1..12.
		s = SDK_util.Ass (RR_BYMONTH, 1 + time.time ().month);
		break;
	case RR_MONTH_D:
		s = SDK_util.Ass (RR_BYMONTHDAY, time.time ().monthDay);
		break;
	case RR_MONTH_W:
	case RR_MONTH_WL:
		s = SDK_util.Ass (RR_BYDAY, (mode == RR_MONTH_WL)
				? MByDay (time, true)
				: MByDay (time, false));
		break;
	case RR_NONE:
	case RR_MONTH_:
		break;
		}

	return (s);
	}				// Rep



protected static String build (String str, String freq, String rep, String ud)
	{
	if (SDK_util.empty (freq))
			return (null);

	// FREQ is merged first into whatever items str already holds, followed by the BY part and, if
	// given, UNTIL.
	str = SDK_util.CombineKeyValue   (str, "FREQ", freq);
	str = SDK_util.CombineRR (str, rep);
	if (!SDK_util.empty (ud))
		str = SDK_util.CombineKeyValue   (str, RR_UNTIL, ud);

	return (SDK_util.to_null (str));
	}			// build



private static String lastMin (String s, String tz)
	{
	// BKud marks one fixed UNTIL value under hidden.REND that always takes the end-of-day path
	// below.
	final boolean BKud = hidden.REND && SDK_util.eq (s, "20160731");

	// For a date-only zone, UNTIL is cut to its date part.
	if (SDK_util.is_date (tz) && !BKud)
			s = SDK_util.toDate (s);
	else if (setup.isWP ||
			 BKud)
			{	// UNTIL at 23:59 local time, given in UTC
			tzTime tt = new tzTime (s, tz);

			// The order matters here: the date is taken in the local zone before the clock is set
			// to 23:59:00, and only then is the value shifted to UTC.
			tt.new_tz (tz);
			tt.time = SDK_util.toDate (tt.time) +"T235900";
			tt.new_tz ("UTC");

			s = tt.time;
			}
	return (s);
	}			// lastMin


public static String lastUNTIL (String rep, String tz)
	{
	// Empty rules are returned unchanged, and an UNTIL that is absent or far in the future is left
	// as it is.
	if (SDK_util.empty (rep)) return (rep);

	STR str = SDK_util.Str (rep);
	String s = SDK_util.GetItem(str, RR_UNTIL);

	if (!SDK_util.empty (s)
	 && !SDK_util.FarFuture (s))
		{
		// CombineRR merges the rewritten UNTIL into str, whose text is returned.
		SDK_util.CombineRR (str, SDK_util.Ass (RR_UNTIL, lastMin (s, tz)));
		}
	return (str.v);
	}			// lastUNTIL


public static int RR_mode (String rep, syTime time, boolean bOnly)
	{
	// The stored rule is reduced to the canonical form Rep would build for its mode at this time,
	// with UNTIL kept only when bOnly is set, so that it can be compared string for string.
	String	s    = RR_prep (rep, time, bOnly);

	// Modes are tried in ascending order, and the first match wins.
	for (int i = RR_NONE; i <= RR__N; i++)
	  if (SDK_util.eq (RR_assign (i, time), s)) return (i);

	return (RR_USER);
	}			// RR_mode


public static String RR_extended (String rep, long begin, long first, long last, boolean dateOnly)
	{
	String str = rep;

	if (SDK_util.empty (rep)) return (rep);

	// begin is in milliseconds, and a value of zero skips the completion.
	if (begin != 0)
		{	// complete a missing BYDAY / BYMONTHDAY from the start time
		boolean weekly     = SDK_util.IndexOf (rep, SDK_util.Ass ("FREQ", FREQ_W)) >= 0,
				monthly    = SDK_util.IndexOf (rep, SDK_util.Ass ("FREQ", FREQ_M)) >= 0,
				byDay      = SDK_util.IndexOf (rep, RR_BYDAY) >= 0,
				byMonthDay = SDK_util.IndexOf (rep, RR_BYMONTHDAY) >= 0,
				addDay      = weekly && !byDay,
				addMonthDay = monthly && !byDay && !byMonthDay;

		syTime time = null;
		if (addDay || addMonthDay)
			time = new tzTime (begin, "").GetTime (true);

		// For example, a weekly rule without BYDAY whose begin falls on a Monday gets BYDAY=MO
		// appended.
		if (addDay)
			str = rep +";"+ SDK_util.Ass (RR_BYDAY, WEEKDAY [time.weekDay ()]);
		if (addMonthDay)
			str = str +";"+ SDK_util.Ass (RR_BYMONTHDAY, time.time ().monthDay);
		}

	// UNTIL is added only when it is missing and last differs from first. For date-only events,
	// one minute (60000 ms) is taken off last before conversion.
	if (SDK_util.IndexOf (str, RR_UNTIL) < 0 && last != 0 && last != first)
		return (str +";"+ SDK_util.Ass (RR_UNTIL, tzTime.tzTime_utc (dateOnly ? last - 60000L : last, dateOnly).time));

	return (str);
	}			// RR_extended


public static String RR_assign (int mode, syTime time)
	{
	String freq = FreqOf (mode),
		   rep  = Rep (mode, time),
		   str  = build ("", freq, rep, "");

	return (str);
	}			// RR_assign

private static String RR_prep (String is_in, syTime time, boolean utc)
	{
	String fn = TAG_S ("RR_prep");

	rrule_entry rE   = new rrule_entry (is_in);

	if (enabled.aDBG)
		{
		SDK_util.Log_t (fn, SDK_util.Apo ("rr", rE.get ()));
		SDK_util.Log_t (fn, rE.disp_all (time));
		}

	// The parsed rule's remaining items are kept, while FREQ and the BY part are rebuilt from its
	// mode; UNTIL is included only for the utc flag.
	String	rep  = Rep (rE.mode (), time),
			freq = rE.freq,
			ud   = utc ? rE.tUNT.time : "",
			str  = build (rE.remain, freq, rep, ud);
	return (str);
	} 			// RR_prep

private static String RR_next (tzTime tTime, rrule_entry rE)
	{
	syTime c_tm = tTime.GetTime (true);

	// Starts from the entry's own time with from_next set, so the first date tested is at least
	// one step later.
	return (RR_next (rE.mode (), c_tm, tTime.tz, null, rE, true));
	}			// RR_next

public static String RR_next (tzTime tTime, String is_in)
{
	return (RR_next (tTime, new rrule_entry(is_in)));
}

public static String RR_next (int mode, syTime time, String tz, tzTime tBEG, rrule_entry rE, boolean from_next)
	{
	// Searches with no due offset and no tEND bound.
	return (RR_next (mode, time, tz, 0, tBEG, null, rE, from_next));
	}

public static String RR_next (int mode, syTime time, String tz, long nms, tzTime tBEG, tzTime tEND, rrule_entry rE, boolean from_next)
	{
	// Each Time_BEGIN_ has a Time_END_ with the same name on every path, including the breaks
	// below.
	SDK_util.Time_BEGIN_("RR_next");

	tzTime t   = tzTime.tz0 (),
		   t2  = tzTime.tz0 ();

	t.tz 	= tz;
	t2.tz	= tz;

	tzTime tUNT = new tzTime (rE.tUNT);

	// For all-day zones, UNTIL is compared as a date.
	if (SDK_util.is_date (tz))
		tUNT.toDate ();

	if (tzTime.is_valid (tBEG))
		{
		String part = "RR_next tBEG "+ SDK_util.Bo (from_next);
		SDK_util.Time_BEGIN_(part);
		if (tUNT.newerThan (tBEG) && !from_next && FreqIs_Week (mode))
			{	// skip whole weeks up to tBEG
			t.time = util_time.Time8601 (time, false);

			// For example, tBEG 23 days after time gives 3 weeks and jumps 21 days, while a gap
			// under two weeks is walked one step at a time.
			long nWeeks = (tBEG.TimeMilli() - t.TimeMilli()) / 604800000L;	// ms per week

			if (nWeeks > 1)
				time.monthDay_inc (7 * (int) nWeeks);
			}
		SDK_util.Time_END_(part);
		}

	boolean aEND;

	while (true)
		{
		String part1 = "RR_next step "+ SDK_util.Bo (from_next) +" "+ mode;
		String part2 = "RR_next cmp " + SDK_util.Bo (from_next) +" "+ mode;

		// RR_YEAR adds a year. RR_MONTH_D jumps a month when on rE.md, and RR_MONTH_ always jumps
		// a month. Other cases step one day.
		SDK_util.Time_BEGIN_(part1);
		// With from_next false, the first pass tests time itself, and every later pass steps first
		// because from_next is set at the loop end.
		if (!from_next) ;
		else if (mode ==  RR_YEAR)
			time.year_inc  ();
		else if (mode ==  RR_YEAR_M)
			{
			// For RR_YEAR_M, once the rule's month rE.m is reached, the next step is a whole year.
			if (1 + time.time ().month == rE.m)
				time.year_inc  ();
			else
				time.month_inc ();
			}
		else if ((mode 	 ==  RR_MONTH_D) &&
				 (time.time ().monthDay == rE.md))
			time.month_inc ();
		else if (mode == RR_MONTH_)
			time.month_inc ();
		else
			time.monthDay_inc ();

		time.normalize_special ();
		t.time = util_time.Time8601 (time, false);

		// Passing UNTIL ends the search with an empty string only when from_next is set, while
		// reaching or passing tEND always does.
		aEND = t.newerThan (tUNT);
		SDK_util.Time_END_(part1);

//		did reach the end ...
		if ( aEND &&  from_next)
			{ t.time = "";	break; }
//		did reach tEND ...
		if (tEND != null &&
			!t.olderThan (tEND))
			{ t.time = "";	break; }

		SDK_util.Time_BEGIN_(part2);

		// t2 is t shifted by nms, the due offset, so a candidate counts only once its shifted time
		// is after tBEG.
		if (tBEG != null)
			{
			t2.assign (t);
			t2.add_ms (nms);
			}

		boolean 	is =   tBEG == null
						||	t2.newerThan (tBEG);

		// rE.TimeDone then decides whether the date fits the rule.
		if (is)
			is = rE.TimeDone (mode, time);

		SDK_util.Time_END_(part2);

		if (is)
			break;

		from_next = true;
		}

	SDK_util.Time_END_("RR_next");

	// The result is empty when the search stopped at UNTIL or tEND.
	return (t.time);
	} 			// RR_next


public static tzTime start_due (tzTime tBEG, tzTime tD5)
    {
    tzTime tTime = (tBEG.is_valid ())
                        ?  tBEG
                        :  tD5;

	return (tTime);
    }			// start_due

public static long RR_offs (tzTime tBEG, tzTime tD5)
	{
	boolean both = tD5.is_valid () &&  tBEG.is_valid ();

	// For example, a begin of 10:00 and a due time of 11:30 give 5400000 ms, and if either time is
	// invalid the offset is 0.
	return both ?   tD5.TimeMilli() - tBEG.TimeMilli()
				 :  0;

	}			// RR_offs


private static void tAssign (int mode, syTime res, syTime tMin)
	{
	syTime_Info inf = tMin.time ();

	// RR_YEAR copies only the year, while the other modes copy year, month and day.
	if (mode ==  RR_YEAR)
			res.year (inf.year);
	else
			res.ymd (inf.year, inf.month, inf.monthDay);
	} 				// tAssign


public static tzTime RR_time (tzTime tBEG, tzTime tD5, tzTime cF, String rep, boolean from_next)
{
	// Works on a copy of cF, which is returned unchanged when it is invalid or when there is no
	// rule.
	tzTime res     = new tzTime(cF);

	if (res.is_valid ()
		&&  !SDK_util.empty (rep))
			{
			// When stepping onward from the due time itself, that time is returned as is.
			if (from_next && tD5.eq (res))
                return (res);

			tzTime tMin   = new tzTime (0, 0, 1, "");

			rrule_entry rE= new rrule_entry (start_due (tBEG, tD5),
											 rep);

			// Without from_next, a date after tMin or after UNTIL is returned as is.
			boolean valid = !from_next &&
							   ( res.  newerThan(tMin)
							   ||res.  newerThan(rE.tUNT));

			if  (valid)
				return res;

            long 	 		nms = RR_offs (tBEG, tD5);
            tzTime tBEG1 = new tzTime(tBEG);

            // tBEG1 is the lower bound for the backward search: tBEG, or else the due time.
            if (!tBEG1.is_valid())
            	tBEG1.assign(tD5);

			syTime	minT   = tMin.GetTime (true);
			syTime	cT = res.GetTime (true);

			int 	mode = RR_mode (rep, cT, false);

			// RR_NONE and RR_USER have no preset stepping, so only the due offset is added.
			if (mode <= 0)
				{
				res.add_ms (nms);
				return (res);
				}

			syTime pT   	= res.GetTime (true);

			// pT starts one period before res: a year for RR_YEAR and a day otherwise.
			if  (from_next)
				{
					 if (mode ==  RR_YEAR)
							  pT.  year_dec();
					 else
							  pT.monthDay_dec();
				}

			// Otherwise the search runs forward from tMin's date, and if it finds nothing, the
			// backward search below runs from tMin's date.
			if (!from_next)
				{
				tAssign (mode, cT, minT);
				res.time = RR_next (mode, cT, res.tz, tMin, rE, false);
				from_next = !res.is_valid ();
				tAssign (mode, pT, minT);
				}

			if (from_next)
				{		// step back until a matching date, but not before tBEG1
				tAssign (mode, cT, pT);

				while (true)
					{
					cT.normalize_ignore ();
					res.time = util_time.Time8601 (cT, false);

					// Returns tBEG1 itself when reached, a copy of the due time once the walk has
					// gone before tBEG1, or the first date on or before UNTIL that the rule
					// accepts.
					if (res.eq (tBEG1))
						return (res);
					if (res.olderThan (tBEG1))
						return (new tzTime (tD5));
					if (!res.newerThan (rE.tUNT) && rE.TimeDone (mode, cT))
						return (res);

					if (mode == RR_YEAR)
						cT.year_dec ();
					else
						cT.monthDay_dec ();
					}
				}
			}
	return (res);
	}
			// RR_time

	}
