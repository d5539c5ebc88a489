/*
 * Parses a recurrence rule string of KEY=VALUE items (FREQ, BYDAY, BYMONTHDAY, BYMONTH, INTERVAL,
 * WKST, UNTIL) into fields and bit masks, and uses them to decide whether a given time is an
 * occurrence. set() reads the items, builds the masks in WeekDMask, fills gaps from the start time
 * and classifies the rule into a numeric mode. TimeDone then uses that mode to pick the weekday,
 * nth-weekday, month-day or month test, and an interval check measured from tBAS. update() writes
 * the fields back into the rule string.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.debug_calls;
import com.belbelor.tokens;
import com.belbelor.uiapp;

public class rrule_entry extends util_rrule {

  private final static String TAG_C = "rrule_entry"; 
  
  private static String TAG_S(String s) { return TAG_C + "." + s; }

  protected debug_calls d;
  
  public rrule_entry() { set(null, null, null); }
  public rrule_entry(debug_calls debugger_) { set(debugger_, null, null); }
  public rrule_entry(String rr_) { set(null, null, rr_);  }
  public rrule_entry(debug_calls debugger_, String rr_) { set(debugger_, null, rr_); }
  public rrule_entry(tzTime t_, String rr_) { set(null, t_, rr_); }
  public rrule_entry(debug_calls debugger_, tzTime t_, String rr_, boolean dbg_in) { set(debugger_, t_, rr_, dbg_in); }
  
  protected String rr = null;
  
  // rr_mode: 1 daily, 2 work days, 3 weekly by day, 4 monthly n-th weekday, 5 monthly by month day,
  // 6 yearly, 7 monthly n-th last weekday, 8 weekly, 9 monthly, 10 yearly by month
  protected int rr_mode = 0; 
  /**
   * Copy of rr_mode, or -1 when a weekly or month-by-weekday rule has no single weekday (wd < 0)
   * or a month-by-day rule has no single month day (md <= 0).
   */
  private int rr_mode_strict = 0;  
  
  public static final int RRW_MODE_NONE      =  0;
  public static final int RRW_MODE_DAILY     =  1;
  public static final int RRW_MODE_WEEKLY    =  2;
  public static final int RRW_MODE_MONTHLY   =  3;
  public static final int RRW_MODE_ENDMONTH  =  4;
  public static final int RRW_MODE_YEARLY    =  5; 

  public String freq;
  public String byday;
  public String bymday;  
  public String bymonth;
  
  /**
   * For BYMONTHDAY, bit d marks day d. For BYDAY, bit weekday + 7*(n-1) marks the n-th weekday
   * counted from the start of the month. lMask uses the same layout, counted from the end.
   * Example: weekday index 2 with n=2 sets bit 9.
   */
  protected int fMask;   
  protected int lMask;
  /**
   * Token currently being parsed; WeekN strips its leading week number off in place.
   */
  private String fTok = null;
  /**
   * wd, wn and md hold a single weekday, week number and month day when every token agrees.
   * Otherwise wd and md are -1 and wn is 0; unset values are also -1 and 0.
   */
  public int wd;  
  public int wn;
  public int md;
  /**
   * Month from BYMONTH, or from the start time, counted 1 to 12.
   */
  public int m;

  public tzTime tBAS = tzTime.tz0();
  public tzTime tUNT = tzTime.tz0();

  public int interval;
  public String iv_1;
  
  public String wkst_su;
  public String wkst_mo;
  
  public String remain;
  
  /**
   * With clear_all false (as WeekDMask calls it), only the mask-derived values are reset, so
   * interval and the WKST items survive.
   */
  protected void init(boolean clear_all) { 
    wd = -1; wn = 0; md = 0;     
    fMask = 0; lMask = 0;
    if (clear_all) {
      interval = 1; m = 0; iv_1 = null; wkst_su = null; wkst_mo = null; remain = null; }
  }

  public String get() { return rr; }
  public String get(boolean update_ /*=false*/) { if (update_) update(); return rr; }
  
  public static boolean empty(String rr_) { return SDK_util.empty(rr_); } 
  public boolean empty() { return empty(this); }
  public static boolean empty(rrule_entry rr_) { return (rr_ == null) || empty(rr_.rr); }
  public boolean empty_masks() { return ((fMask == 0) && (lMask == 0)); }

  public boolean valid() { return !empty(); }

  public String tBAS_() { return tzTime.disp("tBAS", tBAS); }
  public String tUNT_() { return tzTime.disp("tUNT", tUNT); }
  
  public static boolean eq(String rr1, String rr2) { return SDK_util.eq(rr1,rr2); }
  public boolean eq(rrule_entry rr) { return eq(this,rr); } 
  /**
   * Two empty rules are equal. An empty rule never equals a non-empty one; otherwise the strings
   * are compared.
   */
  public static boolean eq(rrule_entry rr1, rrule_entry rr2) {
    String ss1 = (rr1 == null) ? null : rr1.get();
    String ss2 = (rr2 == null) ? null : rr2.get();
    return empty(ss1) ? empty(ss2) : (empty(ss2) ? false : eq(ss1, ss2));
  }

  public boolean FreqIs(String s) { return SDK_util.eqIgnore(s,freq); }
  
  public boolean FreqIs_Day() { return FreqIs("DAILY"); }
  public boolean FreqIs_Week() { return FreqIs("WEEKLY"); }
  public boolean FreqIs_Month() { return FreqIs("MONTHLY"); }
  public boolean FreqIs_Year() { return FreqIs("YEARLY"); } 

  public boolean WorkDays() { return eq(byday, "MO,TU,WE,TH,FR"); }
  
  public boolean FreqIs_Week_() { return FreqIs_Week(rr_mode); }
  public boolean FreqIs_MonthW() { return FreqIs_MonthW(rr_mode); }
  public boolean FreqIs_MonthD() { return FreqIs_MonthD(rr_mode); }
  
  public static char Freq_ch(String f_) {
    if (eq(f_, "DAILY")) return 'D'; 
      else if (eq(f_, "WEEKLY")) return 'W';
      else if (eq(f_, "MONTHLY")) return 'M';
      else if (eq(f_, "YEARLY")) return 'Y';
      else return '-';
  }
  
  /**
   * Reads an optional '-' and one digit 1 to 5 from fTok and removes them. The fifth week from
   * either end is folded to the opposite first week: "5MO" gives -1 and "-5MO" gives 1. Without a
   * digit it returns 0 and leaves fTok unchanged. Example: "-2FR" gives -2 and leaves "FR".
   */
  private int WeekN() { 
    boolean n_neg = (SDK_util.CharAt(fTok,0) == '-');
    char ch = SDK_util.CharAt(fTok, (n_neg ? 1 : 0));
    int n = (ch >= '1' && ch <= '5') ? (ch - '0') : 0;
    if (n_neg) { n = -n; }
    if (n == 5) { n = -1; }  
    if (n == -5) { n = 1; } 
    if (n != 0) fTok = SDK_util.SubStr(fTok, (n_neg ? 2 : 1)); 
    return n; 
  }
  
  /**
   * wn_ of 0 sets the weekday in each of the first four weeks, for example bits 2, 9, 16 and 23
   * for weekday 2. Any other wn_ sets one bit, in lMask when it is negative.
   */
  private void Mask(int wd_, int wn_) {
    final int n = 4;
    for (int i = 0; (i < n) ; i++) {
      int j = wd_ + 7 * ((wn_ == 0) ? i : (SDK_util.Abs(wn_) - 1));  
      int m = (0x01 << j);
      if (wn_ >= 0) { fMask |= m; } else { lMask |= m; }
      if (wn_ != 0) break;
    } 
  }
  
  /**
   * BYDAY takes precedence; BYMONTHDAY is only read when BYDAY is absent. Month days above zero
   * set their bit in fMask. Weekday tokens are matched against WEEKDAY by index, so the bit
   * positions follow that array's order.
   */
  private void WeekDMask(boolean dbg_in) {
    boolean dbg = dbg_in && d.fDBG;
    init(false);
    boolean by_day = !empty(byday);
    boolean is_by_mday = !by_day && !empty(bymday);
    if (!(is_by_mday || by_day)) return;
    // -2 / -6 mark values not yet set while scanning the tokens
    wd = -2; 
    wn = -6; 
    md = -2;
    boolean is_month = FreqIs_Month();    
    String s = is_by_mday ? bymday : byday;
    tokens t = new tokens(s, ",");
    while (t.NextToken()) {
      
      fTok = t.token;      
      if (is_by_mday) {
        int mDay = SDK_util.atoi(fTok);
        md = ((md == -2) || (md == mDay)) ? mDay : -1;
        if (mDay > 0) fMask |= (0x01 << mDay);
        if (dbg) d.DebugExotic("WeekDMask", SDK_util.Apo("t.token", t.token) + " / " + SDK_util.i_(mDay)); 
        continue;
      }
      
      int wn_ = WeekN();      
      // Week numbers only count for monthly rules; elsewhere "2MO" behaves like plain "MO".
      if (!is_month) wn_ = 0;
      if (dbg) d.DebugExotic("WeekDMask", SDK_util.Apo(t.token) + " => " + SDK_util.Apo(fTok) + " / " + SDK_util.n_(wn_));
      for (int i = 0; i < WEEKDAY.length; i++) {
        if (eq(fTok, WEEKDAY[i])) {
          wd = ((wd != -2) && (wd != i)) ? -1 : i;
          wn = ((wn != -6) && (wn != wn_)) ? 0 : wn_;
          Mask(i, wn_);
        }
      }
    }
    // Replaces any sentinel left by an empty token list with the not-set value.
    if (wd == -2) wd = -1;
    if (wn == -6) wn = 0;
    if (md == -2) md = -1;
    if (dbg) { 
      d.DebugExotic("WeekDMask", SDK_util.Ass("wd", wd)+ " " + SDK_util.Ass("wn", wn) + " " + SDK_util.Ass("md", md) + " / " + 
        SDK_util.Ass("fMask", SDK_util.HexStr(fMask)) + " / " + SDK_util.Ass("lMask", SDK_util.HexStr(lMask))); }
  }

  /**
   * With by_day_only and no mask (a weekly rule without BYDAY), the single weekday wd taken from
   * the start time decides. Otherwise the weekday's bit among the low seven bits of fMask decides.
   */
  public boolean WeekDay(syTime t, boolean by_day_only) {
    final String TAG_Z = TAG_S("WeekDay");
    boolean flag = (by_day_only && (fMask == 0) && (t.weekDay() == wd));
    if (!flag) flag = ((0x01 << t.weekDay()) & fMask) != 0;
    if (d.fDBG) d.DebugExotic(TAG_Z, SDK_util.Ass("t.weekDay", t.weekDay()) + " " + 
      SDK_util.Ass("fMask", SDK_util.HexStr(fMask)) + " / " + SDK_util.Bo("any", by_day_only) + " " + SDK_util.Bo("flag", flag));
    return flag;  
  }
  
  /**
   * Builds the index of t's weekday within its week from the start (n0) and from the end (n1,
   * which the formula expects to be negative) and tests fMask and lMask. Example: n1 = -1 gives
   * index weekday, the last-week row of lMask. The < 31 guards keep the shift in range.
   */
  public boolean NthWeekDay(syTime t) {
    final String TAG_Z = TAG_S("NthWeekDay");
    int n0 = WeekN(t);
    int iF = (n0 - 1) * 7 + t.weekDay();
    int n1 = LastWeekN(t);
    int iL = (-n1 - 1) * 7 + t.weekDay();    
    boolean flag = (((iF < 31) && ((0x01 << iF) & fMask) != 0)) || (((iL < 31) && ((0x01 << iL) & lMask) != 0));
    if (d.fDBG) d.DebugExotic(TAG_Z, SDK_util.Ass("t.weekDay", t.weekDay()) + " " + 
      SDK_util.Ass("wd", wd) + " " + SDK_util.Ass("wn", wn) + " / " + 
      SDK_util.Ass("fMask nF/iF", SDK_util.HexStr(fMask)) + " " + n0 + "/" + iF + " / " +
      SDK_util.Ass("lMask nL/iL", SDK_util.HexStr(lMask)) + " " + n1 + "/" + iL + " / " +
      SDK_util.Bo("flag", flag));
    return flag;
  }

  /**
   * Same scheme as WeekDay, with the month day of t as the bit index and md as the fallback for
   * rules without BYMONTHDAY.
   */
  public boolean MonthDay(syTime t, boolean by_mday_only) {
    final String TAG_Z = TAG_S("MonthDay");
    int mDay = t.time().monthDay;
    boolean flag = ((by_mday_only && (fMask == 0) && (mDay == md))); 
    if (!flag) flag = ((0x01 << mDay) & fMask) != 0;
    if (d.fDBG) d.DebugExotic(TAG_Z, SDK_util.Ass("t.monthDay", mDay) + " " + 
      SDK_util.Ass("fMask", SDK_util.HexStr(fMask)) + " / " + SDK_util.Bo("any", by_mday_only) + " " + SDK_util.Bo("flag", flag));
    return flag;      
  }
  
  public String WeekDaysText() { return WeekDaysText(WEEKDAY, true); }
  
  public String WeekDaysText(String[] weekday_text, boolean short_ /*=true*/) {
    int n = SDK_util.Min(7, SDK_util.Len(weekday_text));
    String s = "";
    for (int i = 0; i < n; i++) {
      if (((0x01 << i) & fMask) != 0) {
        s = SDK_util.Combine(s, short_ ? "," : ", ", weekday_text[i]); } }
    return s;
  }
  
  /**
   * Turns bit index i into a week number 1 + i/7. Example: i = 9 gives 2, or "-2" when counted
   * from the end in numeric form. In text form the first week from the end drops the number,
   * giving just inLast followed by a space.
   */
  private String IDot(int i, String inLast, boolean numeric) {
    boolean from_last = !empty(inLast);
    int n = 1 + i / 7;
    if (numeric) {
      n *= (from_last ? -1 : 1); 
      return "" + n;
    } else {
      String s = (n == 1) && from_last ? "" : (n + ".");
      return s + (from_last ? inLast + " " : inLast);
    }
  }
  
  private void Combine_wd(STR s, int i, int mask, String n_inlast, final String[] weekday_text) {
    if ((i < 31) && ((mask & (0x01 << i)) != 0)) {
      int j = i % 7;
      s.v = SDK_util.CombineCo(s.v, n_inlast + weekday_text[j]); }
  }
  
  public String WeekDaysNText() { return WeekDaysNText(WEEKDAY, "last", true); }
  
  public String WeekDaysNText(final String[] weekday_text, final String inLast /*="last"*/, boolean fNumeric) {
    if (SDK_util.Len(weekday_text) != 7) { return "?"; }
    STR s = SDK_util.Str("");
    // First the weeks counted from the start (bits below 31).
    for (int i = 0; i < 31; i++) { Combine_wd(s, i, fMask, IDot(i, "", fNumeric), weekday_text); };
    // Then the weeks counted from the end, from the farthest back (j = 4) down to the last week.
    // Indices of 31 and above are skipped by Combine_wd.
    for (int j = 4; j >= 0; j--) { for (int i = 0; i < 7; i++) {
      int k = j * 7 + i; Combine_wd(s, k, lMask, IDot(k, inLast, fNumeric), weekday_text); }};
    return s.v;
  }
  
  public String MonthDaysText() {
    String s = ""; 
    for (int i = 0; i < 32; i++) { if (((0x01 << i) & fMask) != 0) {
      s = SDK_util.CombineCo(s, i + "."); } }
    return s;
  }
  
  public String DateText() {
    return (tBAS == null) ? "?" : tBAS.LDatePure();
  }
  
  /**
   * The mode numbers follow the table beside rr_mode. A yearly rule becomes mode 10 only when
   * BYMONTH parses to a month above zero. A monthly BYDAY rule becomes mode 7 when its common week
   * number is negative.
   */
  private void set_mode() {
    rr_mode = RRW_MODE_NONE;
    if (FreqIs_Day()) { rr_mode = 1; }
      else if (FreqIs_Week()) { 
        if (WorkDays()) rr_mode = 2; 
          else rr_mode = !empty(byday) ? 3 : 8;
        }
      else if (FreqIs_Month()) {
        if (!empty(byday)) { rr_mode = (wn < 0) ? 7 : 4; }
          else if (!empty(bymday)) rr_mode = 5;  
          else rr_mode = 9;
        }
      else if (FreqIs_Year()) { 
        rr_mode = 6; if (!empty(bymonth)) rr_mode = (m > 0) ? 10 : 6; } 
  }
  
  public void set(String rr_) { set(null, null, rr_); }
  public void set(debug_calls o, tzTime t, String rr_) { set(o,t,rr_,true); }
  public void set(debug_calls debugger_, tzTime t, String rr_, boolean dbg_in) {
    d = (debugger_ == null) ? uiapp.du : debugger_;
    init(true); 
    rr = rr_;
    // An empty rule clears the parsed items and the mode and returns early; other fields keep the
    // values init(true) gave them.
    if (empty(rr)) { freq = null; byday = null; bymday = null; bymonth = null; rr_mode = RRW_MODE_NONE; return; }
    STR sRR = SDK_util.Str(rr);
    freq = SDK_util.GetItem(sRR, "FREQ");
    byday = SDK_util.GetItem(sRR, "BYDAY");
    bymday = SDK_util.GetItem(sRR, "BYMONTHDAY");
    // WeekDMask must run after freq, byday and bymday are read, since it depends on all three.
    WeekDMask(dbg_in);
    bymonth = SDK_util.GetItem(sRR, "BYMONTH");
    m = SDK_util.atoi(bymonth);
    tBAS.assign(t); tUNT.assign(SDK_util.GetItem(sRR, "UNTIL"));
    // Missing BYDAY, BYMONTHDAY or BYMONTH values are taken from the start time, so a plain
    // monthly rule repeats on the start's month day. time().month is zero-based, hence the +1.
    if (tBAS.is_valid()) {
      syTime t_l = t.GetTime(true);
      if (FreqIs_Month() || FreqIs_Year()) {
        if (empty(byday) && empty(bymday)) { md = t_l.time().monthDay; } 
        if (empty(bymonth)) { m = t_l.time().month + 1; } 
      } 
      if (FreqIs_Week()) {
        if (empty(byday)) { wd = t_l.weekDay(); wn = 0; } }
    }
    wkst_su = SDK_util.GetItem(sRR, "WKST=SU");
    wkst_mo = SDK_util.GetItem(sRR, "WKST=MO");
    iv_1 = SDK_util.GetItem(sRR, "INTERVAL=1");
    String s = SDK_util.GetItem(sRR, "INTERVAL");
    // Falls back to iv_1 when there is no INTERVAL item; anything below 1 becomes 1, which keeps
    // Iv from dividing by zero.
    interval = SDK_util.Max(SDK_util.atoi(empty(s) ? iv_1 : s), 1);
    // Whatever sRR holds after the lookups is kept and appended back by update().
    remain = sRR.v;
    set_mode();
    
    rr_mode_strict = rr_mode;
    if (FreqIs_Week_() || FreqIs_MonthW()) { if (wd < 0) rr_mode_strict = -1; }
    if (FreqIs_MonthD()) { if (md <= 0) rr_mode_strict = -1; }
    
  }
  
  public int mode() { return rr_mode; }
  /**
   * Callers that cannot apply intervals get -1 for any rule with an interval above 1.
   */
  public int mode_strict(boolean handle_iv) { return (!handle_iv && (interval > 1)) ? -1 : rr_mode_strict; }
  
  /**
   * Maps a rule mode onto the coarse RRW_MODE values. Modes 3 and 5 qualify only when their single
   * weekday or month day matches t; all other modes give RRW_MODE_NONE.
   */
  public int SpecialMode(int mode_, syTime t) {
    switch(mode_) {
    case 1 : return RRW_MODE_DAILY;
    case 3 : if (wd >= 0) { if (wd == t.weekDay()) { return RRW_MODE_WEEKLY; } } break;
    case 5 : if (md > 0) { if (md == t.time().monthDay) { return RRW_MODE_MONTHLY; }} break;
    case 8 : return RRW_MODE_WEEKLY;
    case 9 : return RRW_MODE_MONTHLY;
    default: break;
    }  
    return RRW_MODE_NONE;
  }
  
  private void AddRR(String s1, String s2) { AddRR(SDK_util.Ass(s1, s2)); }
  private void AddRR(String s) { rr = SDK_util.CombineRR(rr, s); }

  /**
   * Rebuilds rr in a fixed order from the fields; with no FREQ, rr stays null. UNTIL is converted
   * to UTC in tUNT itself before its time is appended.
   */
  public void update() {
    rr = null;
    if (!empty(freq)) { AddRR("FREQ", freq);
      if (!empty(byday)) AddRR("BYDAY", byday);
      if (!empty(bymday)) AddRR("BYMONTHDAY", bymday);
      if (interval > 1) { AddRR("INTERVAL", "" + interval); } else { AddRR(iv_1); } 
      AddRR(wkst_su); AddRR(wkst_mo); AddRR(remain);
      if (tUNT.is_valid()) { tUNT.toUTC(true); AddRR("UNTIL", tUNT.time); } }
  }  
  
  /**
   * True for non-negative multiples of interval. Example: interval 2 from base day 100 accepts day
   * 104 (4 % 2 == 0) and rejects day 103. Days before the base are always rejected.
   */
  private boolean Iv(int n) { return (n >= 0) && ((n % interval) == 0); }
  
  private boolean Iv_Day(syTime t) {
    int i1 = SDK_util.JulianDayNumber(tBAS.TimeMilli());
    int i2 = SDK_util.JulianDayNumber(t.toMillis());
    return Iv(i2 - i1); 
  }
  
  /**
   * Week index derived from the day number; shift moves the week boundary by one day when WKST=SU
   * is present.
   */
  private int Wk(long t, int shift) { return (SDK_util.JulianDayNumber(t) + shift) / 7; }
  
  private boolean Iv_Week(syTime t){
    int shift = !empty(wkst_su)  ? 1 : 0;
    int i1 = Wk(tBAS.TimeMilli(), shift);
    int i2 = Wk(t.toMillis(), shift);
    return Iv(i2 - i1);
  }
  
  private boolean Iv_Month(syTime t) {
    syTime t_l = tBAS.GetTime(true);
    int m1 = t_l.MonthsY();
    int m2 = t.MonthsY();
    return Iv(m2 - m1);
  }

  private boolean Iv_Year(syTime t) {
    syTime t_l = tBAS.GetTime(true);
    int y1 = t_l.time().year;
    int y2 = t.time().year;
    return Iv(y2 - y1);
  }
  
  private boolean Iv(int mode_, syTime t) {
    switch(mode_) {
    case 1 : return Iv_Day(t);
    case 2: case 3: case 8: return Iv_Week(t);
    case 4: case 5: case 7: case 9: return Iv_Month(t);
    case 6 : case 10: return Iv_Year(t);
    }
    return false;
  }
  
  /**
   * An occurrence at exactly the start time always counts. Otherwise the mode's pattern test runs
   * first and, for intervals above 1, the period distance from tBAS must also be a multiple of
   * interval. Mode 2 accepts weekDay 1 through 5. Unknown modes give false.
   */
  public boolean TimeDone(int mode_, syTime t) { 
    if (tBAS.is_valid()) 
      if (tBAS.TimeMilli() == t.toMillis()) 
        return true;
    
    boolean t_done = false;
    switch (mode_) {
    case 1: case 6: t_done = true; break;
    case 2: t_done = ((t.weekDay() >= 1) && (t.weekDay() <= 5)); break;
    case 3: t_done = WeekDay(t, false); break; 
    case 4: case 7: t_done = NthWeekDay(t); break;
    case 5: t_done = MonthDay(t, false); break;
    case 8: t_done = WeekDay(t, true); break;
    case 9: t_done = MonthDay(t, true); break;
    case 10: t_done = ((1 + t.time().month) == m); break;
    default: break;
    }
    if (t_done) {
      if (interval > 1) t_done = Iv(mode_, t);    
    }
    
    return t_done; 
    
  }
  
  public String disp() { return disp(this); }
  public static String disp(rrule_entry rr_) { return SDK_util.Apo("rrule", (rr_ == null) ? null : rr_.rr); } 
  public String disp1() { return valid() ? disp() : ""; }
  public String dispX() { return valid() ? (" / " + disp()) : ""; }
  
  /**
   * Debug text listing the parsed fields and mode, with t's local ISO 8601 time first when given.
   */
  public String disp_all(syTime t) { return 
    ((t != null) ? (SDK_util.Apo("t", util_time.Time8601(t.toMillis(), t.timezone())) + " / ") : "") +
    SDK_util.Apo("f", freq) + " / " + 
    SDK_util.Apo("byday", byday) + " " + SDK_util.Ass("wd", wd) + " " + SDK_util.Ass("wn", wn) + " / " + 
    SDK_util.Apo("bymday", bymday) + " " + SDK_util.Ass("md", md) + " / " + tBAS_() + " / " + tUNT_() + " / " +
    SDK_util.Ass("interval", interval) + " " + SDK_util.Apo("iv_1", iv_1) + " " + SDK_util.Apo("wkst_su", wkst_su) + " " + SDK_util.Apo("wkst_mo", wkst_mo) + " / " +
    SDK_util.Apo("rem", remain) + " / " + SDK_util.Ass("rr_mode", rr_mode);    
  }
  
}
