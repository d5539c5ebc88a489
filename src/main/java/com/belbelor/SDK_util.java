package com.belbelor;

public class SDK_util extends SDK_lang
{
  public static String DS_usr(int nr) { return "[JNI]!/com/belbelor/ds_usr" + nr; }

  /**
   * The one- and two-argument forms fill in an empty message and a fixed tag, so all BEGIN lines
   * end up in the three-argument form.
   */
  public static void Log_t_BEGIN(String str) { Log_t_BEGIN(str,""); }
  public static void  Log_t_BEGIN(String str, String msg) { Log_t_BEGIN("BelbeLor", str, msg); }
  /**
   * The "> " prefix here and the "< " prefix in Log_t_END mark where a section opens and closes.
   * SP___Ass adds the message after a single space only when it is non-empty, so an empty message
   * leaves just "BEGIN".
   */
  public static void  Log_t_BEGIN(String zusatz, String str, String msg) { Log_t(zusatz, "> " + str, "BEGIN" + SP___Ass(msg)); }

  public static void Log_t_END(String str) { Log_t_END(str,""); }
  public static void  Log_t_END(String str, String msg) { Log_t_END("BelbeLor", str, msg); }
  public static void  Log_t_END(String zusatz, String str, String msg) { Log_t(zusatz, "< " + str, "END"   + SP___Ass(msg)); }

  /**
   * Logs the current PRO state, the PRO licence flag and setup.sw_type in one line, for tracing
   * which edition logic is active.
   */
  public static void Log_t_PRO(String str, String msg) { Log_t(str, Bo("isPRO", setup.isPRO()) + " " + Bo(setup.isPRO_lic) + " " + setup.sw_type + SP___Ass(msg)); }

  public static void Log_t_stars(String str, String msg) { Log_t(str, "**** " + msg + " ****"); }

  public static void Log_W(String str, String msg) { Log_t("SWidget", str, msg); }
  public static void Log_W_BEGIN(String str, String msg) { Log_t_BEGIN("SWidget", str, msg); }
  public static void Log_W_END(String str) { Log_t_END("SWidget", str, ""); }
  public static void Log_W_END(String str, String msg) { Log_t_END("SWidget", str, msg); }

  public static void Log_D(String str, String msg) { Log_t("DWidget", str, msg); }

  /**
   * Logs only while enabled.aDBG is set, so callers can leave detailed traces in place.
   */
  public static void Log_x(String func, String msg) { if (enabled.aDBG) Log_t(func, msg); }

  public static void Log_eq(String msg, boolean rejected, STR str)
  {
    Log_t("== " + msg, STR.toStr(rejected, str));
  }

  /**
   * Thread IDs of 1 or less are left out, so the timestamp stands alone for them. Any other thread
   * adds its ID after a space before msg is joined on.
   */
  public static String now_th(String msg)
  {
    String str = Now_t();
    long thID = ThreadID();
    if (thID > 1)
      str = str + " " + thID;

    return CombineSP(str, msg);
  }

  /**
   * A negative count gives an empty string. hidden.N999 then replaces any value with "9999". The
   * -2 check comes last, so -2 always shows "..." even under N999. Example: 5 gives "5", -1 gives
   * "".
   */
  public static String dispCnt(int len)
  {
    String lenS = "";
    if (len >= 0)
      lenS = "" + len;
    if (hidden.N999)
      lenS = "9999";

    if (len == -2)
      lenS = "...";

    return lenS;
  }

  /**
   * Reads the first four characters as the year. Example: a value starting with "3000" makes
   * FarFuture true, one starting with "2999" does not.
   */
  public static int YearOf(String str) { return atoi(SubStr(str, 0, 4)); }
  public static boolean FarFuture(String str) { return YearOf(str) >= 3000; }

  /**
   * Receiver for timing statistics. While it is null, every Time_* call below does nothing.
   */
  public static interface_stat fStat = null;

  public static void Time_BEGIN_Statistics() { Time_BEGIN_("Session"); }

  public static void Time_BEGIN_(String name) { Time_BEGIN(name, null); }
  /**
   * Begin passes count 1 and true, and the end methods pass false, so the receiver pairs the two
   * calls by name and datastore.
   */
  public static void Time_BEGIN(String name, datastore ds) { if (fStat != null) fStat.Time(name, ds, 1, true); }

  public static void Time_END_Statistics() { Time_END_("Session"); }

  public static void Time_END_(String name) { Time_END_n(name, 1, null); }
  public static void Time_END(String name, datastore ds) { Time_END_n(name, 1, ds); }
  public static void Time_END_n_(String name, int nr) { Time_END_n(name, nr, null); }
  public static void Time_END_n(String name, int nr, datastore ds) { if (fStat != null) fStat.Time(name, ds, nr, false); }

  /**
   * Forces enabled.stat_show on for the closing "Session" end, so the totals are shown, and then
   * restores the caller's previous setting.
   */
  public static void Time_END_Statistics_Show()
  {
    boolean xST = enabled.stat_show;
    enabled.stat_show = true;
    Time_END_Statistics();
    enabled.stat_show = xST;
  }

  public static void Time_CHECK(String name, datastore ds) { Time_CHECK_n(name, 1, ds); }
  /**
   * Records a begin immediately followed by an end, i.e. an event of nearly zero duration counted
   * nr times.
   */
  public static void Time_CHECK_n(String name, int nr, datastore ds)
  {
    Time_BEGIN(name, ds);
    Time_END_n(name, nr, ds);
  }

  /**
   * Unlike the Time_* calls, this does not check SDK_time.fReporting for null before calling it.
   */
  public static void ReportDel(datastore ds, int id, int i) { SDK_time.fReporting.Report('d', ds, id, i); }

  /**
   * Passes -1 as nr, which forces the stored counter to be read, and hands the caller's nr on as
   * the minimum. The new value is saved at once. Example: stored "7" with minimum 1 gives and
   * saves 8.
   */
  public static int CreID(String key, int nr)
  {
    nr = CreID(key, -1, nr);
    SavID(key, nr);
    return nr;
  }

  public static int CreID(String key, int nr, int min)
  {
    // The minimum is at least 1, so IDs start at 1 and 0 is never returned.
    if (min < 1)
      min = 1;

    // With no stored value yet, min - 1 is written first so the increment below yields exactly
    // min. Example: empty key with min 5 writes 4, reads 4 and returns 5.
    if (nr < 0)
    {
      String nrS = VA_Read(key);
      if (empty(nrS))
      {
        VA_WriteL(key, min - 1);
        nrS = VA_Read(key);
      }
      nr = atoi(nrS);
    }
    // A value below the minimum jumps to the minimum instead of being incremented. Example: nr 0,
    // min 1 gives 1; nr 3, min 1 gives 4.
    if (nr < min)
      nr = min;
    else
      nr++;

    return nr;
  }

  public static void SavID(String key, int nr)
  {
    // Zero and negative values are never stored, so a failed or unset ID leaves the counter
    // unchanged.
    if (nr > 0)
      VA_WriteL(key, nr);
  }

  /**
   * Bounds check shared by Field and SetField. An index outside 0..Len(arr)-1 makes reads return
   * null (0 for the number forms) and makes writes do nothing.
   */
  public static boolean FieldOK(String[] arr, int idx)
  {
    return (idx >= 0) && (idx < Len(arr));
  }

  public static int FieldI(String[] arr, int idx) { return atoi(Field(arr, idx)); }
  public static long FieldL(String[] arr, int idx) { return atol(Field(arr, idx)); }
  public static String Field(String[] arr, int idx)
  {
    String res = null;
    if (FieldOK(arr, idx))
      res = arr[idx];
    return res;
  }

  public static boolean is_1(String[] arr, int idx) { return is_1(Field(arr, idx)); }

  /**
   * The STR overloads treat a null STR as an empty record: 0, null or false on read, and no action
   * on write.
   */
  public static int FieldI(STR str, int idx) { return (str == null) ? 0 : FieldI(str.arr, idx); }
  public static long FieldL(STR str, int idx) { return (str == null) ? 0 : FieldL(str.arr, idx); }
  public static String Field(STR str, int idx) { return (str == null) ? null : Field(str.arr, idx); }
  public static boolean is_1(STR str, int idx) { return (str != null) && is_1(str.arr, idx); }

  public static void SetField(String[] arr, int idx, boolean val) { SetField(arr, idx, BoStr(val)); }
  public static void SetField(String[] arr, int idx, long l) { SetField(arr, idx, "" + l); }
  public static void SetField(String[] arr, int idx, String val)
  {
    if (FieldOK(arr, idx))
       arr[idx] = val;
  }

  public static void SetField(STR str, int idx, boolean val) { if (str != null) SetField(str.arr, idx, val); }
  public static void SetField(STR str, int idx, long l) { if (str != null) SetField(str.arr, idx, l); }
  public static void SetField(STR str, int idx, String val) { if (str != null) SetField(str.arr, idx, val); }

  public static boolean eq(String s1, long l2) { return eq(s1, "" + l2); }

  public static boolean eq(String s1, STR s2) { return eq(Str(s1), s2); }
  public static boolean eq(STR s1, String s2) { return eq(s1, Str(s2)); }

  public static boolean eq(STR s1, STR s2) { return cmp(s1, s2) == 0; }

  public static boolean eqIgnore(String s1, String s2) { return eq(s1, s2, true); }

  public static boolean eq(String s1, String s2, boolean ignCase) { return cmp(s1, s2, ignCase) == 0; }

  /**
   * Clearing subtracts i only when isFlag finds it set, so clearing an absent single-bit flag
   * leaves the other bits untouched. Example: 6 with flag 2 cleared gives 4; clearing 2 again
   * keeps 4.
   */
  public static boolean isFlag(INT nr, int i) { return isFlag(nr.i, i); }
  public static void setFlag(INT nr, int i, boolean set)
  {
    if (set)
      nr.i |= i;
    else if (isFlag(nr, i))
      nr.i -= i;
  }

  public static int cmp(String s1, String s2) { return cmp(s1, s2, false); }
  public static int cmpI(String s1, String s2)
  {
    // Both sides are compared as numbers only when both atoi results are non-zero. "0" or text
    // without a number falls back to a case-insensitive string comparison. Example: "10" vs "9"
    // gives +1 numerically.
    long l1 = atoi(s1);
    long l2 = atoi(s2);
    return ((l1 != 0) && (l2 != 0))
      ? cmp(l1, l2)  // different normal integers
      : cmpIgnore(s1, s2);
  }

  public static int cmpIgnore(String s1, String s2) { return cmp(s1, s2, true); }

  public static int cmp(STR s1, STR s2)
  {
    // A null STR and a null v both count as empty. An empty side sorts before a non-empty one, and
    // two empties are equal. The comparison ignores case if either STR asks for it.
    boolean e1 = (s1 == null) || (s1.v == null);
    boolean e2 = (s2 == null) || (s2.v == null);
    if (!e1 && !e2)
      return cmp(toStr(s1), toStr(s2), s1.ignoreCase || s2.ignoreCase);

    if (!e1) return 1;
    if (!e2) return -1;
    return 0;
  }

  public static boolean inRange(int idx, Object[] arr) { return inRange(idx, Len(arr)); }

  public static int IntOf(String s)
  {
    // Every non-positive result becomes -1 unless the text is exactly "0", so negative numbers and
    // unparsable text both give -1. Example: "-5" gives -1, "0" gives 0.
    int res = atoi(s);
    if (res <= 0)
      res = eq(s, "0") ? 0 : -1;

    return res;
  }

  public static long LongOf(String s)
  {
    long res = atol(s);
    if (res <= 0)
      res = eq(s, "0") ? 0 : -1;

    return res;
  }

  public static String NZ(int nr) { return (nr == 0) ? "" : "" + nr; }

  public static  int Len(STR d) { return (d != null) ? Len(d.v) : 0; }

  /**
   * Rewrites str.v in place. str must not be null.
   */
  public static void SubStr(STR str, int from, int till) { str.v = SubStr(str.v, from, till); }

  public static int IndexOf(String str, String sub) { return (str != null) ? str.indexOf(sub) : -1; }
  public static int IndexOf(String str, String sub, int from)
  {
    // A start past the end of the string returns -1 without calling indexOf.
    return ((str != null) && (from <= Len(str))) ? str.indexOf(sub, from) : -1;
  }

  public static int LastIndexOf(String str, String sub) { return (str != null) ? str.lastIndexOf(sub) : -1; }

  /**
   * Passes the STR's ignoreCase flag along, so case handling follows the wrapper.
   */
  public static char CharAt(STR str, int idx) { return CharAt(str.v, idx, str.ignoreCase); }

  public static  String HexStr(long l) { return HexStr(l, 8); }
  public static  String HexStr_0x(long l, int nr) { return "0x" + HexStr(l, nr); }
  public static  String HexStr_0x(long l) { return HexStr_0x(l, 8); }
  public static  String A0x(String key, long l, int nr) { return Ass(key, HexStr_0x(l, nr)); }
  public static  String A0x(String key, long l) { return A0x(key, l, 8);  }

  public static  long ToInt(byte[] a)
  {
    // Reads a little-endian two's-complement number: the unsigned bytes are summed with weights
    // 256^i, and when the last byte has its sign bit set, 256^len is subtracted. Example: FF FF
    // gives 65535 - 65536 = -1.
    int l = Len(a);
    boolean neg = (l > 0) && (a[l - 1] < 0);
    long res = 0;
    long fac = 1;
    for (int i = 0; i < l; i++)
    {
      int val = toInt(a[i]);
      res += val * fac;
      fac *= 256;
    }
    if (neg)
      res -= fac;
    return res;
  }

  /**
   * Writes l least significant byte first into len bytes, and drops higher bytes that don't fit.
   * For a negative value, once the shifted value reaches -1 the remaining bytes are 0xFF and
   * the sign bit of the last byte is set. Example: -1 with len 2 gives FF FF.
   */
  public static  byte[] ToByteArray(long l, int len)
  {
    byte[] res = new byte[len];
    boolean neg = l < 0;
    for (int i = 0; i < len; i++)
    {
      res[i] = (byte)(l & 0xFF);
      l >>= 8;
    }
    if (neg)
      res[len-1] |= 0x80;

    return res;
  }

  /**
   * A char ANDed with Surro_BITS equals Surro_HIGH for a high surrogate and Surro_LOW for a low
   * one. Surro_MASK keeps the 10 payload bits of either.
   */
  static final int Surro_BITS = 0xFC00;
  static final int Surro_HIGH = 0xD800;
  static final int Surro_LOW  = 0xDC00;
  static final int Surro_MASK = 0x3FF;
  /**
   * Length of one escape: backslash, 'u' and five hex digits. StrU asks HexStr for U_LEN - 2
   * digits, and FromUTF_E reads the same five digits back.
   */
  static final int U_LEN = 7;

  private static boolean SurroMask(String str, int idx, int type)
  {
    return ((CharAt(str, idx) & Surro_BITS) == type);
  }

  /**
   * True only for a well-formed high/low pair. A lone surrogate does not count.
   */
  public static boolean Surrogates(String str) { return SurroAt(str, 0) >= 0; }

  private static int SurroAt(String str, int from)
  {
    int res = -1;
    int till = Len(str);
    // Stops one position before the end so that i + 1 is always a valid index for the low half.
    for (int i = from; i < till - 1; i++)
      if (SurroMask(str, i, Surro_HIGH) && SurroMask(str, i + 1, Surro_LOW))
      {
        res = i;
        break;
      }

    return res;
  }

  static final int UpperRANGE = 0x10000;

  static final String Bk_u = "\\u";

  private static int unicodeEscapeAt(String str, int from)
  {
    int max = Len(str);
    int at = IndexOf(str, Bk_u, from);
    if (at + U_LEN > max)
      at = -1;

    if ((at >= 0) && !is_num(CharAt(str, at + 2)))
      at = -1;

    return at;
  }

  private static String StrU(String str, int at, int fill)
  {
    return Bk_u + HexStr(CharAt(str, at), fill);
  }

  private static int surrogateLowBits(String str, int at) { return CharAt(str, at) & Surro_MASK; }

  /**
   * Standard surrogate decoding: high payload shifted left 10, plus 0x10000, plus low payload.
   * Example: D83D DE00 gives (0x3D << 10) + 0x10000 + 0x200 = 0x1F600.
   */
  private static String FullU(String str, int at)
  {
    int c = (surrogateLowBits(str, at) << 10) + UpperRANGE + surrogateLowBits(str, at + 1);
    return Bk_u + HexStr(c, -1);
  }

  /**
   * Returns how far the caller should move on. ASCII (at most 0x7F) in single-char mode is left
   * alone and returns 1. Otherwise one char, or two for a pair, is replaced by its escape, and the
   * escape's length is returned so the scan resumes behind the inserted text.
   */
  private static int replaceWithEscape(STR str, int at, boolean upper)
  {
    if (!upper && (CharAt(str, at) <= 0x7F))
      return 1;

    String res;
    int org = upper ? 2 : 1;
    String cut1 = "";
    String cut2 = "";
    if (at > 0)
      cut1 = SubStr(str.v, 0, at);

    int till = at + org;
    if (till < Len(str))
      cut2 = SubStr(str.v, till);

    if (upper)
      res = FullU(str.v, at);
    else
      res = StrU(str.v, at, U_LEN - 2);

    str.v = cut1 + res + cut2;

    return Len(res);
  }

  /**
   * With skipUpper, every non-ASCII char before the next pair is escaped one by one, and ASCII is
   * stepped over. Without it, only surrogate pairs are replaced and the scan jumps from pair to
   * pair. The length is re-read on each pass because every replacement makes the text longer.
   */
  public static String ToUTF_E(String str, boolean skipUpper)
  {
    STR res = Str(str);

    int from = 0;
    do
    {
      int till = Len(res);
      if (from >= till)
        break;

      int next = SurroAt(res.v, from);
      if (next < 0)
        next = till;

      // After the singles up to the next pair are done, continue recomputes till and next from the
      // new position, so the pair itself is handled by the branch below on the next pass.
      if (skipUpper && (from < next))
      {
        while (from < next)
          from += replaceWithEscape(res, from, false); // single chars below the surrogates
        continue;
      }

      if (next < till)
        next += replaceWithEscape(res, next, true); // surrogate pair from both HIGH and LOW char
      from = next;
    }
    while (true);

    return res.v;
  }

  public static String FromUTF_E(String str)
  {
    int from = 0;
    String l  = "";
    String r  = "";
    String res = str;

    do
    {
      from = unicodeEscapeAt(res, from);
      if (from < 0)
        break;

      int till = from + U_LEN;
      int code = toHex(SubStr(res, from + 2, till));
      // A zero code leaves the escape text as it is, and the search moves on one char.
      if (code != 0)
      {
        l = "";
        if (from > 0)
          l = SubStr(res, 0, from);

        r = "";
        if (till < Len(res))
          r = SubStr(res, till);

        if (code >= UpperRANGE)
        {
          int offs = code - UpperRANGE;
          res = l + (char)(Surro_HIGH + ((offs >> 10) & Surro_MASK)) + (char)(Surro_LOW + (offs & Surro_MASK)) + r;
          from += 2;  // continue behind the surrogate pair
          continue;
        }

        res = l + (char)code + r;
      }

      from++;
    }
    while (true);

    return res;
  }

  public static byte[] As_UTF8(String str) { return As_UTF8(str, false); }
  public static byte[] As_UTF8(String str, boolean E_flag) { return As_UTF8(str, hidden.CharsetName(), E_flag); }
  /**
   * The names "UTF-S" and "UTF-E" are encoded as real UTF-8. With E_flag set, escaping runs first:
   * UTF-E escapes all non-ASCII chars, UTF-S only surrogate pairs. Other charset names pass
   * through unchanged. Null input returns null.
   */
  public static byte[] As_UTF8(String str, String cs, boolean E_flag)
  {
    if (str == null)
      return null;

    boolean S_flag = eq(cs, "UTF-S");
    boolean compat = eq(cs, "UTF-E");
    if (S_flag || compat)
    {
      if (E_flag)
        str = ToUTF_E(str, compat);
      cs = "UTF-8";
    }

    return As_UTF8_loc(str, cs);
  }

  public static String As_StringU(byte[] arr, long len, boolean compat)
  {
     if (arr == null)
      return null;

    String res = As_String_loc(arr, len);
    if (compat)
      res = FromUTF_E(res);

    return res;
  }

  /**
   * Values outside 0..7 show as "unknown". The raw number is always appended in parentheses, so
   * unmapped codes stay visible.
   */
  public static String ts_mode_disp(int val)
  {
     String s = "unknown";
     switch (val)
     {
       case 0: s = "TS_DEFAULT"; break;
       case 1: s = "TS_BOOT"; break;
       case 2: s = "TS_INACTIVE"; break;
       case 3: s = "TS_APP_START"; break;
       case 4: s = "TS_ALARM_START"; break;
       case 5: s = "TS_FORCED"; break;
       case 6: s = "TS_CHANGED"; break;
       case 7: s = "TS_PROFILE"; break;
       }
    return Ass("ts_mode", s) + " " + Parans(val);
  }

  /**
   * Minutes are shown as hours'minutes". Example: 135 gives 2'15", 45 gives 45", and 0 gives an
   * empty string.
   */
  public static String DurationStr(int min)
  {
    if (min == 0)
      return "";

    int h = min / 60;
    int m = min % 60;
    return h == 0
      ? (m + "\"")
      : (h + "'" + D2(m) + "\"");
  }

  /**
   * Truncates the current time to the start of the minute.
   */
  public static long NowMin() { return (Now() / 60000L) * 60000L; }

  public static int JulianDayNumber() { return JulianDayNumber(Now()); }
  /**
   * Whole days since the epoch, offset by 2440588. Example: 86,400,000 ms gives 1 + 2440588 =
   * 2440589.
   */
  public static int JulianDayNumber(long l) { return (int)(l / 86400000L) + 2440588; }

  private static String twoDigitOrPlain(int val, boolean doubleDigit) { return doubleDigit ? D2(val) : ("" + val); }

  /**
   * Empty input counts as "00", a single char gets a leading zero, and anything longer than two
   * chars gives an empty string. Example: "7" gives "07", "123" gives "".
   */
  public static String D2(String str)
  {
    if (empty(str))
      str = "00";

    String res = str;
    if (Len(str) > 2)
       res = "";
    else if (Len(str) == 1)
       res = "0" + str;
    return res;
  }

  /**
   * Left-pads the decimal text with zeros up to len. Longer values are kept whole. Example: Dn(5,
   * 4) gives "0005", Dn(12345, 4) gives "12345".
   */
  public static String Dn(long l, int len)
  {
    String res = "";
    String str = "" + l;
    str = to_empS(str);
    for (int i = Len(str); i < len; i++)
      res = res + "0";

    res = res + str;
    return res;
  }

  public static String D2(long l) { return Dn(l, 2); }
  public static String D4(long l) { return Dn(l, 4); }

  public static String TimeH(double hourFrac, boolean h24)
  {
    // Input is clamped to -24..24, and negative values are wrapped by adding 24, which makes the
    // negative local hours produced by HourT display as normal times.
    double h = lim(hourFrac, -24.0, 24.0);
    if (h < 0.0)
      h += 24.0;

    int h_h = (int)h;
    String ap = "";
    // Minutes are rounded to the nearest whole minute. In 12-hour mode hour 0 is shown as 12, and
    // the hour is not zero-padded. Example: 13.5 gives "1:30 pm", or "13:30" with h24.
    int h_m = (int)((h - h_h) * 60.0 + 0.5);
    if (!h24)
    {
      if (h_h >= 12)
      {
        h_h = h_h - 12;
        ap = " pm";
      }
      else
        ap = " am";

      if (h_h == 0)
        h_h = 12;
    }

    return twoDigitOrPlain(h_h, h24) + ":" + D2(h_m) + ap;
  }

  /**
   * Parses "h:mm" with an optional am/pm suffix. Example: "1:30 pm" becomes "1:30" and then 13.5;
   * without as_utc it becomes 13.5 - 24 = -10.5, which TimeH shows as 1:30 pm again.
   */
  public static double HourT(String str, boolean as_utc)
  {
    double res;

    String ap;
    boolean pm;
    boolean am;
    int len = Len(str) - 2;
    if (len > 0)
    {
      ap = SubStr(str, len);
      am = eqIgnore(ap, "am");
      pm = eqIgnore(ap, "pm");
      if (am || pm)
        str = SubStr(str, 0, len);

      str = CutSP_E(str);
    }
    else
      am = pm = false;

    String[] hS = Split(str, ":");
    if (hS.length < 1)
      res = 0;
    else
    {
      // "12" with am or pm becomes 0 before the pm shift, so 12 am gives 0 and 12 pm gives 12.
      if ((am || pm) && eq(hS[0], "12"))
        hS[0] = "0";

      res = atod(hS[0]);
      if (pm)
      {
        if (res < 12)
          res += 12;
      }

      if (hS.length >= 2)
      {
        // Minutes are accepted only as exactly two digits after a non-empty hour. Otherwise the
        // whole result is 0. A text without ":" keeps its plain hour, and the -24 shift is not
        // applied to it.
        if ((Len(hS[0]) >= 1) && (Len(hS[1]) == 2))
        {
          res += atod(hS[1]) / 60;
          if (as_utc)
          {
            // UTC values are capped at 23 + 50/60, i.e. no later than 23:50.
            if (res > 23 + 50.0 / 60.0)
              res = 23 + 50.0 / 60.0;
          }
          else
            res -= 24;
        }
        else
          res = 0;
      }
    }

    return res;
  }

  public static String toDate(String str, boolean withT)
  {
    // withT cuts only at an all-zero time part "T000000", so a timestamp with a real time keeps
    // it. Without withT the cut happens at the first "T". A "T" at index 0 is never cut.
    String cut = withT ? "T000000" : "T";
    if (str != null)
    {
      int idx = IndexOf(str, cut);
      if (idx > 0)
        str = SubStr(str, 0, idx);
    }
    return str;
  }

  public static String toDate(String str) { return toDate(str, false); }

  public static String AssN(String key, double val) { return AssN(key, val, 4); }

  public static String AssN(String key, double val, int fl) { return Ass(key, RealStr(val, 0, fl)); }

  public static double TD(long l) { return l / 86400000.0; }

  /**
   * Divides by 1024 while the value is above 1024: one step gives kB, two give MB, and more give "
   * ??". Example: 3,000,000 gives 2.86 MB. Exactly 1024 stays "1024" with no unit.
   */
  public static String kB(long l)
  {
    double val = l;
    int nr = 0;
    while (val > 1024)
    {
      val /= 1024;
      nr++;
    }
    String ext = nr == 0
      ? ""
      : (nr == 1) ? " kB"
      : (nr == 2) ? " MB"
      : " ??";
    return RealStr(val, 0, nr == 0 ? 0 : 2) + ext;
  }

  public static String k_(String str, boolean parans)
  {
    int l = atoi(str);
    // With parans, a zero count gives an empty string instead of "(0 )".
    if ((l == 0) && parans)
      return "";

    str = k_(l);
    return parans ? Parans(str) : str;
  }

  public static String k_(long l)
  {
    // Uses M with two decimals from 5 MiB up, whole k above 50 KiB, and plain bytes with a
    // trailing space below that. Example: 60000 gives "58k", 5242880 gives "5.00M".
    long abs = Abs(l);
    String str;
    if (abs >= 5 * 1048576L)
      str = RealStr((double)l / 1048576.0, 0, 2) + "M";
    else if (abs > 50 * 1024)
      str = (l / 1024) + "k";
    else
      str = l + " ";

    return str;
  }

  public static String ToSy(String pkg)
  {
    STR pkgS = Str(pkg);
    // A trailing "2" is removed before matching and put back afterwards, so the "2" variant of
    // each of the six listed package names maps to the base name plus "2".
    boolean tail = CutEnd(pkgS, "2");
    if (eq(pkgS, "com.synthesis_lite") ||
        eq(pkgS, "com.synthesis_cal") ||
        eq(pkgS, "com.synthesis_std") ||
        eq(pkgS, "com.synthesis_pro") ||
        eq(pkgS, "com.synthesis") ||
        eq(pkgS, "com.syncml"))
     pkgS.v = "com.belbelor";

    return pkgS.v + (tail ? "2" : "");
  }

  public static String ToPkg(String pkg)
  {
    STR pkgS = Str(pkg);
    boolean tail = CutEnd(pkgS, "2");
    // Reverse of ToSy: only the base package name, with or without the trailing "2", is replaced,
    // by setup.pkgType().
    if (eq(pkgS, "com.belbelor"))
      pkgS.v = setup.pkgType();

    return pkgS.v + (tail ? "2" : "");
  }

  public static long B64_size(long src)
  {
    // Estimate from (n + 2) * 4 / 3. Checked by residue of n mod 3, it is never below the padded
    // Base64 length 4 * ceil(n / 3). Example: 3 gives 6, 4 gives 8.
    return ((src + 2) * 4) / 3;
  }

  public static void TitleI(String label, String text, String more)
  {
    Log_t(label, ">>>>> " + text, more + " <<<<<");
  }

  public static void TitleS(String text)
  {
    Log_t("", Title_S(text));
  }

  /**
   * Fills with stars so that text plus fill reaches 63 chars. Text of 63 chars or more gets no
   * fill. Example: "abc" gets 60 stars.
   */
  public static String Title_S(String text) // ******...
  {
    String str = "";
    for (int i = Len("" + text); i < 63; i++)
      str += "*";

    return "***** " + text + " " + str;
  }

  public static void TitleL(String text)
  {
    Log_t("", Title_L(text));
  }

  public static String Title_L(String text) // -------...
  {
    String str = "";
    for (int i = Len("" + text); i < 63; i++)
      str += "-";

    return "----- " + text + " " + str;
  }

  public static char ch_first(String text) { return !empty(text) ? CharAt(text, 0) : 0; }
  public static  char ch_firstU(String text) { return ToUpper(ch_first(text)); }
  public static  String str_firstU(String text) { return "" + ch_firstU(text); }

  public static char ch_last(String text) { return empty(text) ? 0 : CharAt(text, Len(text) - 1); }
  public static char ch_lastU(String text) { return ToUpper(ch_last(text)); }

  public static boolean is_date(String str) { return eqIgnore(str, "DATE"); }
  public static boolean is_system(String str) { return eqIgnore(str, "system"); }
  public static boolean is_utc(String str) { return eqIgnore(str, "UTC"); }
  public static boolean is_gmt(String str) { return eqIgnore(str, "GMT"); }
  public static boolean is_num(char ch) { return (ch >= '0') && (ch <= '9'); }
  public static boolean is_hex(char ch) {
	  boolean is_af = (ch >= 'A') && (ch <= 'F');
	  boolean is_af_lower = (ch >= 'a') && (ch <= 'f');
	  return is_af || is_af_lower || SDK_util.is_num(ch);
  }

  public static boolean empty_or_M(String s) { return empty(s) || eq(s, "-"); }
  public static boolean is_Null(String str) { return empty(str) || eq(str, "null"); }

  public static String to_null(String str) { return empty(str) ? null : str; }
  public static String to_empS(String str) { return empty(str) ? "" : str; }
  public static String to_Minus(String str) { return empty(str) ? "-" : str; }

  public static String ApoEscIn(String key, String val) { return Apo(key, EscIn(val)); }
  public static String ApoEscIn(String val) { return Apo(EscIn(val)); }

  public static String len_ID(int[] iID)
  {
    int iLen = Len(iID);
    String str = len_(iLen);

    // With no IDs, " / ?" marks the empty list. Otherwise each ID is listed as idN=value in array
    // order.
    if (iLen == 0)
      str += " / ?";

    for (int k = 0; k < iLen; k++)
       str += " / " + Ass("id" + k, iID[k]);

    return str;
  }

  public static String AAss(String key, boolean val1, String key2, boolean val2)
  {
    // Equal values print only the new pair, and an empty key2 then reuses key. Different values
    // print "old => new". Example: key "on", false then true gives on=false => key2=true, in the
    // form Bo produces.
    String k2 = ((val1 == val2) && empty(key2)) ? key : key2;
    return ((val1 == val2) ? "" : (Bo(key, val1) + " => ")) + Bo(k2, val2);
  }

  public static String AAss(String key, long val1, String key2, long val2)
  {
    String k2 = ((val1 == val2) && empty(key2)) ? key : key2;
    return ((val1 == val2) ? "" : (Ass(key, val1) + " => ")) + Ass(k2, val2);
  }

  /**
   * val1 is shown only when it differs from val2. When it differs it is followed by a space, so
   * the four- and six-argument forms print a chain of values that differ and collapse equal
   * neighbours.
   */
  public static String AssC(String key, String val1, String val2) { return Ass(key, eq(val1, val2) ? "" : (val1 + " ")); }
  public static String Ass(String key1, String val1, String key2, String val2) { return AssC(key1, val1, val2) + Ass(key2, val2); }
  public static String Ass(String key1, long val1, String key2, long val2) { return Ass(key1, "" + val1, key2, "" + val2); }
  public static String Ass(String key1, String val1, String key2, String val2, String key3, String val3)
  {
    return AssC(key1, val1, val2) + AssC(key2, val2, val3) + Ass(key3, val3);
  }

  public static String Ass(String key1, long val1, String key2, long val2, String key3, long val3)
  {
    return Ass(key1, "" + val1, key2, "" + val2, key3, "" + val3);
  }

  public static String E(String errS) { return Ass("err", errS); }
  public static String E(short err) { return E("" + err); }
  public static String E(STR s) { return E(s.err); }

  public static  String Sl_E(short err)
  {
    // A zero error code adds nothing, so this can be appended to any log line unconditionally.
    return (err != 0)
      ? (" / " + E(err))
      : "";
  }

  public static String mode_(char ch) { return Apo("mode", ch); }
  public static String mode_(int mode) { return Apo("mode", mode); }
  public static String PIU_(boolean pUpd) { return Parans(IU_(pUpd)); }
  public static String IU_(boolean pUpd) { return pUpd ? "insert" : "update"; }
  public static char IUch(boolean upd) { return upd ? 'I' : 'U'; }

  public static String iID_(String iID) { return Apo("iID", iID); }
  public static String iID_(STR iID) { return Apo("iID", iID); }
  public static String iID_(int iID) { return iID_("" + iID); }

  public static String aID_(String aID) { return Apo("aID", aID); }
  /**
   * A null ItemID shows as "<>" instead of failing.
   */
  public static String aID_(ItemID iID) { return aID_((iID == null) ? "<>" : iID.item); }

  public static String cID_(int cID) { return Ass("cID", cID); }
  public static String wpID_(String wpID) { return Apo("wpID", wpID); }
  public static String gUID_(String gUID) { return Apo("gUID", gUID); }
  public static String sUID_(String sUID) { return Apo("sUID", sUID); }
  public static String len_(int l) { return Ass("len", l); }
  public static String len_(String s) { return len_(Len(s)); }
  public static String size_(long l) { return Ass("size", l); }

  public static String sum_(String sum) { return Apo("sum", sum); }
  public static String nDel_(long n) { return Ass("nDel", n); }
  public static String h_(long l) { return Ass("h", l); }
  public static String ok_(boolean ok) { return Bo("ok", ok); }

  public static String sel_(String sel) { return Apo("sel", sel); }

  public static String ic_(long l) { return i_(l) + ": "; }
  public static String i_(long l) { return x_("i", l); }
  public static String j_(long l) { return x_("j", l); }

  public static String nc_(long l) { return n_(l) + ": "; }
  public static String n_(long l) { return x_("n", l); }

  public static String xc_(String key, long l) { return x_(key, l) + ": "; }
  /**
   * Values up to 99 are padded with trailing spaces to width 3 so that index columns line up in
   * logs. Larger values are printed as they are.
   */
  public static String x_(String key, long l) { return Ass(key, l > 99 ? ("" + l) : StrBlk(l, -3)); }

  /**
   * Converts milliseconds to minutes with two decimals in a 7-wide field.
   */
  public static String Diff(String key, long diff) { return Ass(key, RealStr(diff / 60000.0, 7, 2)); }

  public static String AApo(String s1, String s2) { return AApo(s1, s2, false); }
  public static String AApo(String s1, String s2, boolean ignC) { return AApo("", s1, "", s2, ignC); }
  /**
   * Same old => new scheme as AAss, for quoted strings. ignC decides whether values that differ
   * only in case count as equal.
   */
  public static String AApo(String key1, String s1, String key2, String s2, boolean ignC)
  {
    return (eq(s1, s2, ignC) ? "" : (Apo(key1, s1) + " => ")) + Apo(key2, s2);
  }

  public static String Apo(String val1, String val2, String val3, String val4)
  {
    return Ass(val1, Apo(val2), val3, Apo(val4));
  }

  public static String Bracks(String val) { return "[" + val + "]"; }
  public static String ABracks(String val) { return "<" + val + ">"; }
  public static String PParans(int val) { return (val >= 0) ? Parans(val) : ""; }
  public static String ABracks(int val) { return ABracks("" + val); }

  /**
   * Each SP___/Sl___ helper adds its separator and text only for a non-empty value, so optional
   * parts can be appended without checks.
   */
  public static  String SP___Ass(String msg) { return empty(msg) ? "" : (" " + msg); }
  public static  String SP___Ass(String key, String msg) { return empty(msg) ? "" : (" " + Ass(key, msg)); }

  public static String SP___Apo(String s) { return empty(s) ? "" : (" " + Apo(s)); }
  public static String SP___Apo(String key, String s) { return empty(s) ? "" : (" " + Apo(key, s)); }
  public static String Sl___Apo(String key, String s) { return empty(s) ? "" : (" / " + Apo(key, s)); }

  public static String SP___Parans(String s) { return empty(s) ? "" : (" " + Parans(s)); }
  /**
   * A space char counts as no value.
   */
  public static String SP___Parans(char ch) { return (ch == ' ') ? "" : (" " + Parans(ch)); }

  public static boolean In_Parans(String s) { return Inside(s, "(", ")"); }
  public static boolean In_S_Quotes(String s) { return Inside(s, "'", "'"); }
  public static boolean In_D_Quotes(String s) { return Inside(s, "\"", "\""); }

  public static String Peel_Parans(String s) { return Peel(s, "(", ")"); }
  public static String Peel_ABracks(String s) { return Peel(s, "<", ">"); }
  public static String Peel_S_Quotes(String s) { return Peel(s, "'", "'"); }
  public static String Peel_D_Quotes(String s) { return Peel(s, "\"", "\""); }
  /**
   * Double quotes are peeled first, then single quotes, so "'x'" wrapped in double quotes becomes
   * x. Empty input is returned unchanged.
   */
  public static String Peel_Quotes(String s) { return !empty(s) ? Peel_S_Quotes(Peel_D_Quotes(s)) : s; }

  public static String Peel(String s, String first, String last)
  {
    // The ends are removed only when both delimiters are present.
    return Inside(s, first, last) ? CutEnd(CutBegin(s, first), last) : s;
  }

  public static boolean Inside(String s, String first, String last)
  {
    // SameBegin and SameEnd pass their third argument to eq as the ignore-case flag. The
    // two-argument forms therefore ignore case, while Inside passes false and needs an exact
    // match.
    return SameBegin(s, first, false) && SameEnd(s, last, false);
  }


  public static String CombineLF(String s1, String s2) { return Combine(s1, "\n", s2); }
  public static String CombineSl(String s1, String s2) { return Combine(s1, " / ", s2); }
  public static String CombineRR(String s1, String s2) { return Combine(s1, ";", s2); }
  public static String CombineSP(String s1, String s2) { return Combine(s1, " ", s2); }

  public static String CombineSP(String s1, String s2, String s3)
  {
    // Nests from the right: s2 and s3 are joined first, then s1 is joined onto that result.
    return CombineSP(s1, CombineSP(s2, s3));
  }

  public static String CombineSP(String s1, String s2, String s3, String s4)
  {
    return CombineSP(s1, CombineSP(s2, s3, s4));
  }

  public static String CombineCo(String s1, String s2)
  {
    return Combine(s1, ", ", s2);
  }

  public static String CombineCo(String s1, String s2, String s3)
  {
    return CombineCo(s1, CombineCo(s2, s3));
  }

  public static String CombineKeyValue(String s1, String key, String value)
  {
    // The pair is appended only when both key and value are non-empty. Otherwise s1 goes to
    // Combine with an empty part.
    String s = (empty(key) || empty(value)) ? "" : Ass(key, value);
    return Combine(s1, ";", s);
  }

  public static  void CombineLF(STR d, String s) { Combine(d, "\n", s); }
  public static  void CombineSl(STR d, String s) { Combine(d, " / ", s); }
  public static  void CombineRR(STR d, String s) { Combine(d, ";", s); }
  public static  void CombineSP(STR d, String s) { Combine(d, " ", s); }
  public static  void CombineCo(STR d, String s) { Combine(d, ", ", s); }

  /**
   * Builds the condition form that Selector parses back: an empty value becomes "key IS NULL",
   * anything else a quoted assignment.
   */
  public static String SelStr(String key, String val)
  {
    String res;
    if (empty(val))
      res = key + " IS NULL";
    else
      res = Apo(key, val);
    return res;
  }

  public static void sel_AND(STR d, String s) { Combine(d, " AND ", s, true); }
  public static String sel_AND(String s1, String s2) { return Combine(s1, " AND ", s2, true); }
  public static String sel_OR(String s1, String s2) { return Combine(s1, " OR ", s2, true); }
  public static String sel_OR(String s1, String s2, String s3) { return sel_OR(sel_OR(s1, s2), s3); }
  public static String sel_OR(String s1, String s2, String s3, String s4, String s5)
  {
    return sel_OR(sel_OR(s1, s2, s3), s4, s5);
  }

  public static String CutCo(String s)
  {
    String res = s;
    // Keeps the text before the first ", ", but only when that separator is not at the very start.
    int i = IndexOf(s, ", ");
    if (i > 0)
      res = SubStr(s, 0, i);

    return res;
  }

  public static String PercentRange(String str)
  {
    // Exactly zero gives "0". Values with magnitude below 1e-6 give an empty string. Others are
    // rounded and clamped to 0..100. Example: "42.6" gives 43, "150" gives 100, "-3" gives 0.
    if (eq(str, 0))
      return "0";

    double herz = atod(str);
    return (Abs(herz) < 0.000001)
      ? ""
      : ("" + lim((int) Math.round(herz), 0, 100));
  }

  public static String Duration(long duration)  // e.g. P2D or P90S
  {
    String str = "";
    if (duration != 0)
    {
      String mi = "S";
      // Milliseconds are truncated to whole seconds first, and a whole number of days switches the
      // unit to D. Example: 172,800,000 gives P2D, 90,000 gives P90S, -86,400,000 gives -P1D, and
      // 500 gives P0D.
      duration /= 1000;
      if (duration % 86400 == 0)
      {
        mi = "D";  // 'D'ays instead of seconds
        duration /= 86400;
      }

      String neg = "";
      if (duration < 0)
      {
        duration = -duration;
        neg = "-";
      }

      str = neg + "P" + duration + mi;
    }
    return str;
  }


  protected static String P(String str) { return empty(str) ? "" : ": " + str; }

  protected static String DTxt(String zusatz, String func,  String msg)
  {
    String res;
    // With no function name, only the message is returned. Otherwise the "#####" marker, tag and
    // function name are followed by ": msg" when msg is non-empty.
    if (empty(func))
      res = empty(msg) ? "" : msg;
    else
      res = "##### " + zusatz + " " + func + P(msg);

    return res;
  }

  /**
   * Parses a duration of the form P…: each non-digit ends a run of digits starting at b. D, H, M
   * and S scale that run, and any other letter, such as T, adds 0 but still starts a new run.
   * Example: "PT1H30M" gives 3,600,000 + 1,800,000 = 5,400,000. Empty input means one hour.
   * Trailing digits with no unit are ignored.
   */
  public long DurationMilli(long errorConstraint, String tDist)
  {
     if (empty(tDist)) return 3600000L;
     if (tDist.startsWith("-") || !tDist.startsWith("P")) return 0;  // negative durations are not supported

     // A non-zero errorConstraint turns on step-by-step DebugExotic output for this parse. It does
     // not change the result.
     if (errorConstraint != 0) DebugExotic(errorConstraint, DTxt("", "DurationMilli", Apo(tDist)));

     int len = Len(tDist);
     int b = 1;
     long dMi = 0;

     for (int i = 1; i < len; i++)
     {
       char ch = CharAt(tDist, i);
       if (!is_num(ch))
       {
         long fac = 0;
         switch (ch)
         {
           // M is always minutes here, so "P1M" gives 60,000.
           case 'D': fac = 86400000L; break;
           case 'H': fac = 3600000L; break;
           case 'M': fac = 60000L; break;
           case 'S': fac = 1000L; break;
         }

         if (errorConstraint != 0) DebugExotic(errorConstraint, DTxt("", "DurationMilli", Ass("b", b) + " / " + i_(i)));

         long dx = atol(SubStr(tDist, b, i));
         dMi += fac * dx;

         if (errorConstraint != 0) DebugExotic(errorConstraint, DTxt("", "DurationMilli", Ass("dTot", dMi) + ": " + dx + " " + ch));

         b = i + 1;
       }
     }

     return dMi;
  }

  public static String TitleSuff(String zusatz, String title)
  {
    return zusatz + "  " + Parans(title);
  }

  public static String UnitBlkZ(double d, String msg, int tot, int nS)
  {
    // Magnitudes below 1e-6 are shown as blanks of the full width, so zero cells stay empty in
    // tables.
    return (Abs(d) > 0.000001)
      ? UnitBlk(d, msg, tot, nS)
      : StrBlk(tot);
  }

  public static String UnitBlk(double d, String msg, int tot, int nS)
  {
    // The sign of tot chooses alignment: negative is left-aligned, positive right-aligned. The
    // number gets the width left over after msg. If msg alone fills the width, only msg is shown,
    // padded.
    int nSiZ = Abs(tot);
    if (nSiZ > 0)
    {
      nSiZ -= Len(msg);
      if (nSiZ <= 0)
        return StrBlk(msg, tot);
    }

    // For left alignment the number's padding is trimmed and the whole is padded again, so the
    // unit follows the number directly.
    String str = StrBlk(d, nSiZ, nS) + msg;
    return (tot < 0)
      ? StrBlk(CutSP(str), tot)    // left aligned: reduce, then fill again
      : str;
  }

  /**
   * Shortens s to the width |tot|. Right alignment keeps the tail behind "..", and left alignment
   * keeps the head followed by "..". apos reserves two chars for quotes. Example: "abcdefgh" with
   * -6 gives "abcd..", with 6 gives "..efgh", and with 6 plus apos gives the quoted form of
   * "ab..".
   */
  public static String Str_Pt(String s, int tot, boolean apos)
  {
    int msgL = Len(s);
    int rr = (tot < 0) ? 1 : 0;
    int tot_a = Abs(tot);
    int totS = tot_a;
    if (apos)
      totS = totS - 2;

    if (msgL > totS)
    {
      // When the space left is 0 or less, s becomes empty. When it is exactly 1, s becomes "."
      // because no text fits next to the marker.
      if (totS <= 0)
        s = "";
      else if (totS == 1)
        s = ".";
      else if (rr != 0)
         s = SubStr(s, 0, totS - 2) + "..";
      else
         s = ".." + SubStr(s, msgL - (totS - 2), msgL);
    }
    else
      totS = tot_a;

    // Quoting is applied only when the width allows at least two chars. When s was not shortened,
    // the full width counts here.
    if (apos && (totS >= 2))
      s = Apo(s);

    return s;
  }

  public static String StrBlk(double d, int tot, int nS_pos)
  {
    // RealStr gets the absolute width. A zero tot skips padding.
    String msg = RealStr(d, Abs(tot), nS_pos);
    if (tot != 0)
      msg = StrBlk(msg, tot);

    return msg;
  }

  public static  String StrBlk(int tot) { return StrBlk(Str(), tot); }
  public static String StrBlk(long l, int tot) { return StrBlk(Str(l), tot); }
  public static String StrBlk(String s, int tot) { return StrBlk(Str(s), tot); }
  public static String StrBlk(STR s, int tot) { return StrBlk(s, tot, false); }
  public static String StrBlk(STR s, int tot, boolean apos)
  {
    String val = empty(s) ? "" : s.v;
    // Negative tot puts the spaces after the text and positive tot puts them before it. Str_Pt
    // keeps the text within |tot|, so the result is exactly |tot| wide. Example: tot 0 gives an
    // empty string.
    boolean rr = (tot < 0);
    String msg = Str_Pt(val, tot, apos);
    int len = Abs(tot) - Len(msg);
    String str = "";
    for (int i = 0; i < len; i++)
      str += " ";

    return rr
      ? (msg + str)
      : (str + msg);
  }

  /**
   * Only strings longer than |len_| are cut, and shorter ones are not padded. ApoM uses -80,
   * keeping the head of long messages before quoting.
   */
  public static String StrMax(String s, int len_) { return (Len(s) > Abs(len_)) ? StrBlk(s, len_) : s; }

  public static String ApoM(String msg) { return ApoM(null, msg); }
  public static String ApoM(String key, String msg) { return Apo(key, StrMax(msg, -80)); }

  private static String VersionStr(int version, boolean withV, int plus, boolean isUS)
  {
    // -1 and 0 get fixed marker strings instead of numbers.
    if (version == -1)
      return "<unknown>";
    if (version == 0)
      return "--";
    String versS = "";
    for (int i = 0; i < 4; i++)
    {
      if ((i >= 4 - plus) && !((i == 1) && isUS))
      {
        if (!empty(versS))
          versS = "." + versS;

        versS = (version % 256) + versS;
      }
      version /= 256;
    }
    return (withV ? "V" : "") + versS;
  }

  public static String VersionStr(int version, boolean withV) { return VersionStr(version, withV, 4, false); }
  public static String VersionStr(int version)
  {
    return VersionStr(version, true);
  }

  public static String PVersionStr(int version, boolean withV) { return VersionStr(version, withV, 4, true); }
  public static String SVersionStr(int version, boolean withV) { return VersionStr(version, withV, 3, false); }
  /**
   * Joins the decimal byte values with no dots, highest first. The lowest byte is zero-padded to
   * two digits when below 10. Example: 0x01020304 gives "12304".
   */
  public static String VNrStr(int version)
  {
    if ((version == -1) || (version == 0))
      return "0";

    String versS = "";
    for (int i = 0; i < 4; i++)
    {
      int nr = version % 256;
      String lead = ((i == 0) && (nr < 10)) ? "0" : "";
      versS = lead + nr + versS;
      version /= 256;
    }
    return versS;
  }

  public static int VersionNr(String s) { return VersionNr(s, -1); }
  public static int VersionNr(Version vers)
  {
    return VersionNr(vers.Major + "." + vers.Minor + "." + vers.Build, 3);
  }

  /**
   * Ignores text after the first "-", splits on dots and packs up to four parts into bytes, each
   * capped at 255. At part index noH - 1 an extra shift inserts a zero byte. Example: "1.2.3" with
   * noH 3 gives 0x01020003, which PVersionStr shows as 1.2.3.
   */
  public static int VersionNr(String s, int noH)
  {
    String[] arr = Split(s, "-");
    if (Len(arr) < 1)
      return 0;

    arr = Split(arr[0], "\\.");
    int len = Len(arr);
    int nr = 0;

    for (int i = 0; (i < len) && (i != 4); i++)
    {
      if (i == noH-1)
    	nr *= 256;

      int curr = atov(arr[i]);
      if (curr > 255)
        curr = 255;
      nr = nr * 256 + curr;
    }
    return nr;
  }


  /**
   * True as soon as a backslash, tab, CR or LF appears, i.e. exactly the chars EscIn rewrites.
   */
  public static boolean chkEscIn(String s)
  {
    int len = Len(s);
    for (int i = 0; i < len; i++)
    {
      char ch = CharAt(s, i);
      if ((ch == '\\') || (ch == '\t') || (ch == '\r') || (ch == '\n'))
        return true;
    }
    return false;
  }

  public static String EscIn(String s) { return EscIn(s, true, false); }
  public static String EscIn(String s, boolean checkOnly, boolean no_Esc)
  {
    // With checkOnly, strings that need no escaping are returned unchanged without being copied.
    if (!empty(s) && (!checkOnly || chkEscIn(s)))
    {
      int len = Len(s);
      // Escaping only makes the text longer, so the buffer gets about 10% plus 10 spare chars.
      // no_Esc never makes it longer.
      int addInit = no_Esc ? 0 : len / 10 + 10;
      StringBuilder res = new StringBuilder(len + addInit);
      for (int i = 0; i < len; i++)
      {
        char ch = CharAt(s, i);
        switch (ch)
        {
          // With no_Esc nothing is escaped: backslashes stay, tab and LF become spaces, and CR is
          // dropped. This gives a single-line text that EscOut cannot restore exactly.
          case '\\': res.append(no_Esc ? "\\" : "\\\\"); break;
          case '\t': res.append(no_Esc ? " " : "\\t"); break;
          case '\r': res.append(no_Esc ? "" : "\\r"); break;

          case '\n': res.append(no_Esc ? " " : "\\n"); break;

          default:
            res.append(ch);
            break;
        }
      }
      s = res.toString();
    }
    return s;
  }

  public static String EscOut(String str) { return EscOut(str, null); }
  public static String EscOut(String str, datastore curr_ds) { return EscOut(str, curr_ds, true, true); }
  public static String EscOut(String str, datastore curr_ds, boolean convert, boolean checkDbg)
  {
    STR res = Str(str);
    EscOut(res, curr_ds, convert, checkDbg);
    return res.v;
  }

  /**
   * Reverses EscIn in place. Each pair of backslashes collapses to one, and the scan resumes
   * behind the collapsed ones so they are not read again. With convert, a lone backslash before n,
   * r or t becomes LF, CR or tab. Other escapes stay as they are. Example: three backslashes and n
   * give one backslash and a newline.
   */
  public static void EscOut(STR str, datastore curr_ds, boolean convert, boolean checkDbg)
  {
    if (str == null)
      return;

    // A null value becomes an empty string.
    if (str.v == null)
    {
      str.v = "";
      return;
    }

    Time_BEGIN("EscOut", curr_ds);

    debug_calls DC = uiapp.du;

    boolean dbg = checkDbg && DC.fDBG;

    int sub = 0;
    int pos;
    while (true)
    {
      pos = str.v.indexOf("\\", sub);
      if (dbg && ((pos >= 0) || (sub > 0)))
        DC.DebugExotic("EscOut", i_(pos) + " " + j_(sub) + " / " + ApoM(str.v));

      if (pos < 0)
      {
        sub = pos;
        break;
      }

      int len = Len(str);
      // A single backslash as the last char is kept, since nothing follows it.
      sub = pos + 1;
      if (sub >= len)
        break;

      // nr counts backslash pairs. For an odd run the loop steps back one so that the last
      // backslash, together with the char after it, is handled on the next pass.
      int nr = 0;  // number of doubled backslashes
      char ch;
      while (true)
      {
        ch = CharAt(str, sub);
        if (ch != '\\')
        {
          if (nr <= 0)
            break;
        }
        else
        {
          nr++;
          sub++;
          if ((sub >= len) || (CharAt(str, sub) != '\\'))
            break;

          sub++;
          if (sub < len)
            continue;
        }
        sub--;
        break;
      }

      if (nr > 0)
      {
        // Keeps the first nr backslashes of the run and cuts the rest. Example: four backslashes
        // before n leave two and the n, and resuming at pos stops the n from being converted.
        pos += nr; // remove the doubled backslashes
        String msg = SubStr(str.v, 0, pos);
        String msg2 = SubStr(str.v, sub);
        str.v = msg + msg2;
        if (dbg)
          DC.DebugExotic("EscOut", n_(nr) + " " + Apo("l", msg) + " " + Apo("r", msg2));
        sub = pos;
        continue;
      }

      // Without convert, only doubled backslashes are collapsed, and the next search starts after
      // this backslash.
      if (!convert)
        continue;

      String re = null;
      switch (ch)
      {
        case 'n': re = "\n"; break;
        case 'r': re = "\r"; break;
        case 't': re = "\t"; break;
      }
      if (re == null)
        continue;

      // Replaces both the backslash and the letter with the single control char.
      String msg = SubStr(str.v, 0, pos);
      String msg2 = SubStr(str.v, sub + 1);
      str.v = msg + re + msg2;
      if (dbg)
        DC.DebugExotic("EscOut", Apo("l", msg) + " " + Apo("r", msg2));
    }
    if (dbg && (pos >= 0))
      DC.DebugDB("EscOut", i_(pos) + " " + j_(sub) + " / " + ApoM(str.v));

    Time_END("EscOut", curr_ds);
  }

  public static int nLines(String xx)
  {
    int len = Len(xx);
    // Counts LF chars plus one, so empty or null text counts as one line.
    int lines = 1;
    for (int i = 0; i < len; i++)
    {
      char ch = CharAt(xx, i);
      if (ch == '\n')
        lines++;
    }
    return lines;
  }

  public static String Cut_AllSpec(String str)
  {
    int len = Len(str);
    String chs = "";
    for (int i = 0; i < len; i++)
    {
      char ch = CharAt(str, i);
      // Keeps only chars from '0' up to 126. This drops spaces, punctuation below '0' such as '-',
      // '.' and '/', control chars and all non-ASCII. Example: "a-b 1" gives "ab1".
      if ((ch >= '0') && (ch < 127))
        chs = chs + ch;
    }
    return chs;
  }

  /**
   * The numbers select Cut's mode: 1 trims the start, 2 the end and 3 both ends.
   */
  public static String CutSP_B(String msg) { return Cut(msg, " ", 1); }
  public static String CutSP_E(String msg) { return Cut(msg, " ", 2); }

  public static String CutSP(String s) { return Cut(s, " ", 3); }
  public static String NoSP(String s) { return ReplaceAll(s, " ", ""); }
  public static String CutSP(String s, boolean all) { return all ? NoSP(s) : CutSP(s); }

  public static String CutCL(String msg, int pos)
  {
    return Cut(msg, "\r\n", pos);
  }

  /**
   * Trims spaces, commas, CR and LF, but only at the end.
   */
  private static String CutSCCL_E(String msg) { return Cut(msg, " ,\r\n", 2); }
  public static String CutSCD_E(String msg) { return Cut(msg, " ,.", 2); }

  public static String CRLF_to_LF(String msg, boolean cutLines)
  {
    if (!empty(msg))
      do
      {
        // Repeats until nothing changes, because one pass turns CR CR LF into CR LF, which needs
        // another pass. cutLines then removes trailing CR and LF.
        String str = msg.replace("\r\n", "\n");
        if (eq(str, msg))
        {
          msg = str;
          if (cutLines)
            msg = CutCL(msg, 2);
          break;
        }
        msg = str;
      } while (true);

    return msg;
  }

  public static  String Cut_CL(String msg)
  {
    if (empty(msg))
      return msg;

    msg = CRLF_to_LF(msg, false);

    do
    {
      // After the CRLF pass, every remaining CR or LF becomes one space, so runs of line breaks
      // are not collapsed. Only the ends are then trimmed.
      String str = msg;
      str = str.replace("\r\n", " ");
      str = str.replace("\r", " ");
      str = str.replace("\n", " ");
      if (eq(str, msg))
      {
        msg = str;
        msg = CutSP(msg);
        break;
      }
      msg = str;
    } while (true);

    return msg;
  }

  public static String CutSP_CLT(String msg)
  {
    if (empty(msg))
      return msg;

    msg = CRLF_to_LF(msg, false);
    String htV = "\t\r\n";
    // Mode 5 turns each tab, CR or LF anywhere into a space before both ends are trimmed.
    msg = Cut(msg, htV, 5);
    return CutSP(msg);
  }

  public static String CutSP_CoCLT(String msg) { return ReplaceAll(CutSP_CLT(msg), ":", ""); }

  public static  String CutSpec(String msg, boolean SP_sh, boolean two) { return CutSpec(msg, SP_sh, two, ",;\t"); }

  public static  String CutSpec(String msg, boolean SP_sh, boolean two, String spec)
  {
    STR msgS = Str(msg);
    String rep = SP_sh ? " " : "";
    ReplaceAll(msgS, "\r\n", " ");
    // A lone CR becomes rep only when setup.isWP is set and is removed otherwise, while LF and
    // CRLF always become a space.
    ReplaceAll(msgS, "\r", setup.isWP ? rep : "");
    ReplaceAll(msgS, "\n", " ");

    int len = Len(spec);
    for (int n = 0; n < len; n++)
       ReplaceAll(msgS, "" + CharAt(spec, n), rep);

    // With two, double spaces are replaced again and again until none remain. Example: "a,\tb"
    // with SP_sh and two gives "a b".
    if (two)
      Replace(msgS, "  ", " ", true, true);

    return CutSP(msgS.v);
  }

  // where: 1 = begin, 2 = end, 3 = both ends, 4 = remove anywhere, 5 = replace anywhere by a space
  public static String Cut(String msg, String fromStr, int where)
  {
    // fromStr is a set of single chars, not a substring. A where value outside 1..5 trims nothing,
    // and msg comes back whole. Example: Cut(" ,a, ", " ,", 3) gives "a".
    if (empty(msg) || empty(fromStr))
      return msg;

    int len = Len(msg);

    boolean anywhere = (where == 4) || (where == 5);
    if (!anywhere)
    {
      int l = 0;
      int r = len - 1;
      boolean cl = (where == 2) || (where == 3);
      boolean cb = (where == 1) || (where == 3);
      if (cb)
        while ( (l < len) && (IndexOf(fromStr, "" + CharAt(msg, l)) >= 0) )
          l++;

      // The end loop stops at l, so a string made entirely of cut chars gives an empty result.
      if (cl)
        while ( (r >= l) && (IndexOf(fromStr, "" + CharAt(msg, r)) >= 0) )
          r--;

      return SubStr(msg, l, r + 1);
    }

    String res = "";
    for (int i = 0; i < len; i++)
    {
      char ch = CharAt(msg, i);
      boolean replace = IndexOf(fromStr, "" + ch) >= 0;
      if (!replace)
        res += ch;
      else if (where == 5)
        res += " ";
    }

    return res;
  }

  public static String CutSP_CL_E(String msg, boolean all) { return CutSP(CutCL(msg, 2), all); }
  public static String CutSP_CCL_E(String msg) { return CutSP(CutSCCL_E(msg)); }
  public static String CutSpec(String msg) { return CutSpec(msg, false, false); }

  public static boolean SameBegin(String msg, String begin) { return SameBegin(msg, begin, true); }
  public static boolean SameBegin(String msg, String begin, boolean cs)
  {
    // An empty prefix always matches. Comparing the first char decides most mismatches without
    // building a substring.
    if (empty(begin))
      return true;

    if (empty(msg))
      return false;

    if (CharAt(msg, 0, cs) != CharAt(begin, 0, cs))
      return false;

    boolean res = false;
    int beginLen = Len(begin);
    if (beginLen <= Len(msg))
    {
      String msg1 = SubStr(msg, 0, beginLen);
      res = eq(msg1, begin, cs);
    }

    return res;
  }

  public static boolean CutBegin(STR msg, String begin)
  {
    // Uses the two-argument SameBegin, so the prefix match ignores case, and exactly Len(begin)
    // chars are removed from the STR in place.
    boolean res = SameBegin(msg.v, begin);
    if (res)
      SubStr(msg, Len(begin), Len(msg));

    return res;
  }

  public static String CutBegin(String msg, String begin)
  {
    STR msgS = Str(msg);
    CutBegin(msgS, begin);
    return msgS.v;
  }

  public static boolean SameEnd(String msg, String end) { return SameEnd(msg, end, true); }
  public static boolean SameEnd(String msg, String end, boolean cs)
  {
    if (empty(end))
      return true;

    // A suffix longer than msg can never match.
    int i = Len(msg) - Len(end);
    if (i < 0)
      return false;

    String msg1 = SubStr(msg, i);
    return eq(msg1, end, cs);
  }

  public static boolean CutEnd(STR msg, String end)
  {
    // Same as CutBegin, for the end: the suffix match ignores case, and the STR is shortened in
    // place.
    boolean res = SameEnd(msg.v, end);
    if (res)
      SubStr(msg, 0, Len(msg) - Len(end));

    return res;
  }

  public static String CutEnd(String msg, String end)
  {
    STR msgS = Str(msg);
    CutEnd(msgS, end);
    return msgS.v;
  }

  public static  String Cut_0E(String name)
  {
    String res = name;

    // Strips trailing zeros but stops once the text ends in ".0", so one decimal remains. Example:
    // "1.500" gives "1.5", "2.000" gives "2.0".
    while (!SameEnd(res, ".0") && SameEnd(res, "0"))
      res = CutEnd(res, "0");

    return res;
  }

  public static String CutIndex(String str)
  {
    // Removes a trailing "_digits" suffix only when at least one digit sits directly before the
    // end. Example: "name_12" gives "name", while "name_" and "12" stay unchanged.
    int i = Len(str) - 1;
    boolean numberIdx = false;
    while (i >= 0)
    {
      char ch = CharAt(str, i);
      if ((ch == '_') && numberIdx)
      {
        str = SubStr(str, 0, i);
        break;
      }

      numberIdx = is_num(ch);
      if (!numberIdx)
        break;

      i--;
    }

    return str;
  }

  public static String CutItem(String val, String item, String delim)
  {
    if (empty(val))
      return "";

    if (empty(item))
      return val;

    if (eq(val, item))
      return "";

    STR valS = Str(val);
    // The item is removed at the start or the end including its separator. Otherwise the first
    // delim-item-delim in the middle becomes a single delim. Example: "a;b;c" without "b" gives
    // "a;c".
    if (CutBegin(valS, item + delim) || CutEnd(valS, delim + item))
      return valS.v;

    valS.v = Replace(valS.v, delim + item + delim, delim);
    return valS.v;
  }

  public static  String GetItem(String val, String key, String delim)
  {
    if (empty(val))
      return "";

    // A key that is not at the start must follow a delim, which keeps "xname=" from matching
    // "name=".
    int idx = val.indexOf(key);
    if (idx > 0)
      idx = val.indexOf(delim + key);

    if (idx < 0)
      return "";

    if (idx > 0)
      val = SubStr(val, idx + Len(delim));

    // If a "='" appears within the key's length, the value is quoted, so the item ends at the
    // closing quote followed by delim. Example: "x=1;name='a;b';y=2" with "name=" gives
    // "name='a;b'".
    idx = val.indexOf("='");
    boolean hasQuots = (idx > 0) && (idx <= Len(key));
    idx = val.indexOf((hasQuots ? ("'" + delim) : delim));
    if (hasQuots)
      idx++;

    if (idx > 0)
      val = SubStr(val, 0, idx);

    return val;
  }

  public static String GetItem(STR msg, String name) { return GetItem(msg, name, ";", true); }
  public static String GetItem(STR msg, String name, String delim, boolean cut)
  {
    // idx ends on the "=" position of the name, with "=" appended when missing. The item is
    // removed from msg.v. With cut only the value after "=" is returned. Example: "a=1;b=2" with
    // "b" returns "2" and leaves "a=1".
    int idx = name.indexOf("=");
    if (idx < 0)
    {
      name = name + "=";
      idx = Len(name) - 1;
    }

    String str = GetItem(msg.v, name, delim);
    if (empty(str))
      return "";

    msg.v = CutItem(msg.v, str, delim);

    if (cut)
    {
      idx++;
      str = SubStr(str, idx, Len(str));
    }

    return str;
  }

  /**
   * Each Replace is non-global, so only the first occurrence of every placeholder is filled. An
   * empty placeholder leaves the text unchanged.
   */
  private static String RTitle(STR str, String msg1, String msg2, String msg3, String msgs)
  {
    str.v = Replace(str, msg1, msgs);
    str.v = Replace(str, msg2, msgs);
    str.v = Replace(str, msg3, msgs);
    return str.v;
  }

  /**
   * "%s1" is replaced before "%s", because "%s" also matches the start of "%s1".
   */
  public static String RTitle(String str, String msgs) { return RTitle(Str(str), "%1", "%s1", "%s", msgs); }
  public static String RTitle(String str, String val1, String val2)
  {
    // Higher-numbered placeholders are filled first for the same reason. Example: "%s and %s2"
    // with A and B gives "A and B".
    STR res2 = Str(str);
    RTitle(res2, "%2", "%s2", "", val2);
    return RTitle(res2.v, val1);
  }
  public static String RTitle(String str, String val1, String val2, String val3)
  {
    STR res3 = Str(str);
    RTitle(res3, "%3", "%s3", "", val3);
    return RTitle(res3.v, val1, val2);
  }

  public static String RTitleA(String str, String msg) { return RTitle(str, Apo(msg)); }
  public static String RTitleA(String str, String val1, String val2) { return RTitle(str, Apo(val1), Apo(val2)); }
  public static String RTitleA(String str, String val1, String val2, String val3)
  {
    return RTitle(str, Apo(val1), Apo(val2), Apo(val3));
  }

  public static String ReplaceAll(String str, String from, String to) { return ReplaceAll(Str(str), from, to); }
  public static String ReplaceAll(STR str, String from, String to) { return Replace(str, from, to, true, false); }

  public static String Replace(String str, String from, String to) { return Replace(Str(str), from, to); }
  public static String Replace(STR str, String from, String to) { return Replace(str, from, to, false, false); }

  public static String Replace(String str, String from, String to, boolean global, boolean repeat)
  {
    return Replace(Str(str), from, to, global, repeat);
  }

  // global: replace all occurrences; repeat: restart from the beginning after each replacement
  public static String Replace(STR str, String from, String to, boolean global, boolean repeat)
  {
    // A null v becomes "" and an empty from returns at once. Without global only the first match
    // is replaced. global resumes after the inserted text, so ReplaceAll("aaa", "a", "aa") gives
    // six a's. repeat restarts from 0 each time, and in this class it is used only for
    // replacements that shorten the text.
    int flen = Len(from);
    int tlen = Len(to);

    if (str.v == null)
      str.v = "";

    if (flen == 0)
      return str.v;

    if (to == null)
      to = "";

    int p = 0;
    while (true)
    {
      if (empty(str))
        break;

      p = IndexOf(str.v, from, p);
      if (p >= 0)
      {
        String msg = SubStr(str.v, 0, p) + to + SubStr(str.v, p + flen);
        str.v = msg;
        if (global)
        {
          if (repeat)
          {
            p = 0;
            continue;
          }

          p += tlen;
          continue;
        }
      }
      break;
    }

    return str.v;
  }

  public static String ReplaceABracks(String err)
  {
    STR str = Str(err);

    // Turns angle brackets into their HTML entities so the text can go inside HTML.
    ReplaceAll(str, "<", "&lt;");
    ReplaceAll(str, ">", "&gt;");

    return str.v;
  }


  public static  String LF_Adapt(String str)
  {
    STR str_j = Str(str);
    // "\n " is handled first so a break followed by an indent yields one space. Remaining double
    // spaces are then collapsed repeatedly.
    ReplaceAll(str_j, "\n ", " ");
    ReplaceAll(str_j, "\n", " ");
    Replace(str_j, "  ", " ", true, true);

    return str_j.v;
  }

  public static String Comma_Dot(String str) { return ReplaceAll(str, ",", "."); }

  public static String CutSum(String name)
  {
    String res = name;
    // Removes any number of trailing " (EXDATE)" and " (DELETED)" markers, in any order.
    while (SameEnd(res, " (EXDATE)") || SameEnd(res, " (DELETED)"))
      res = CutEnd(CutEnd(res, " (EXDATE)"), " (DELETED)");

    return res;
  }

  public static int PCnt(String msg) {  return atoi(Peel_Parans(msg)); }

  private static  String Pair(String s1, String s2) { return Parans(Combine(s1, ",", s2)); }

  public static String MapInfo(MapID mapID)
  {
    // Shows the ID pair in parentheses, the flags as 4 hex digits and ident as an int.
    return Pair(mapID.localID, mapID.remoteID) + " " + HexStr(mapID.flags, 4) + " " + (int) mapID.ident;
  }

  public static String DispUID(String sUID, String gUID) { return DispUID(sUID, gUID, null, true); }
  public static String DispUID(String sUID, String gUID, String pUID, boolean apoUID)
  {
    // Equal sUID and gUID print as a single "sUID=gUID=" value. When gUID equals a non-empty pUID,
    // the marker p_sUID is shown, with the quoted pUID only when apoUID is set.
    String msg = (!eq(sUID, gUID) ? ("sUID=" + Apo(sUID) + " / ") : "sUID=") + "gUID=";

    if (!empty(pUID) && eq(gUID, pUID))
    {
      msg += "p_sUID";
      if (apoUID)
         msg += "=" + Apo(pUID);
    }
    else
      msg += Apo(gUID);

    return msg;
  }


  /**
   * True when the ID ends in an edition suffix other than the one setup.pkgSub is configured for.
   */
  private static boolean BadSuff(String uid, String suff) { return SameEnd(uid, suff) && !eq(setup.pkgSub, "synthesis" + suff); }
  private static boolean BadSuff(String uid) { return BadSuff(uid, "_lite") || BadSuff(uid, "_cal") || BadSuff(uid, "_std") || BadSuff(uid, "_pro"); }

  /**
   * True when setup.pkgSub asks for an edition suffix that the ID does not end with.
   */
  private static boolean No_Suff(String uid, String suff) { return eq(setup.pkgSub, "synthesis" + suff) && !SameEnd(uid, suff); }
  private static boolean No_Suff(String uid) { return No_Suff(uid, "_lite") || No_Suff(uid, "_cal") || No_Suff(uid, "_std") || No_Suff(uid, "_pro"); }

  private static String SySuff()
  {
    // WP builds get no suffix. Otherwise the first edition check that holds chooses the suffix, in
    // the order shown.
    return setup.isWP ? ""
      : setup.IsSyPRO() ? "_pro"
      : setup.IsSySTD() ? "_std"
      : setup.IsSyCAL() ? "_cal"
      : setup.IsSyLITE() ? "_lite"
      : "";
  }

  public static String Stable_DeviceID(int mode) { return Stable_DeviceID(mode, profile.useAltDeviceID); }

  public static String Stable_DeviceID(int mode, boolean alt)
  {
    String deviceID = "";
    String suff = "";
    String suff2 = "";
    boolean bad = false;

    // The stored suffix from deviceID.txt is kept unless custom reports an unknown ID,
    // custom.WithMAC rejects it, or it carries a suffix for another edition. With a provisioning
    // prefix, the expected suffix must also be present. A rejected suffix is rebuilt from
    // custom.devID() plus SySuff() and stored.
    if (custom.UNK_devID())
      bad = true;
    else
    {
      suff = VA_Read("deviceID.txt");
      bad = custom.UNK_devID(suff) || !custom.WithMAC(suff);
      suff2 = suff;
    }

    String prefix = profile.isProvisioning ? profile.prefix : null;

    if (!bad && BadSuff(suff2))
      bad = true;
    if (!bad && !empty(prefix) && No_Suff(suff2))
      bad = true;

    // The prefix is cleared only after the suffix checks, so a provisioning prefix still enforces
    // the edition suffix on a playStore build even though it is not prepended.
    if (setup.playStore)
      prefix = null;

    if (bad)
    {
      suff2 = custom.devID() + SySuff();
      VA_Write("deviceID.txt", suff2);
    }

    deviceID = Combine(profile.serverUsr_pure(), "-", suff2);
    if (!empty(prefix))
      deviceID = prefix + "-" + deviceID;
    else if (mode != 1)
    {
      if (alt)
        deviceID = deviceID + "_ALTA" + profile.curProfile;
      else if (enabled.useAltDeviceID)
        deviceID = deviceID + "_ALTA";
      else if (mode == 2)
        deviceID = "-";
    }

    if (custom.userID > 0)
    {
      // A positive custom.userID is appended after ":", except to the "-" placeholder.
      if (!eq(deviceID, "-"))
         deviceID = deviceID + ":" + custom.userID;
    }

    if (enabled.aDBG)
    {
      String res = "";
      if (!eq(suff, suff2))
         res += Apo("sdiORG", suff) + " => ";
      Log_t("Stable_DeviceID", res + Apo("sdiNEW", deviceID));
    }

    return deviceID;
  }

  public static String CreateNewUID(String devURI)
  {
    if (empty(devURI))
      devURI = "unk";

    String sessionID = setup.sessionID;
    // Without a session ID, the current time after "X" serves as the distinguishing part.
    String devPort = empty(sessionID) ? ("X" + Now()) : sessionID;
    return "aSyUID" + devURI + "." + devPort;
  }

  public static  int Get_Nr(STR str)
  {
    // Strips the trailing digits from str in place and returns their value. With no trailing
    // digit, str is unchanged and the result is -1. Example: "item42" returns 42 and leaves
    // "item".
    int j = Len(str);
    boolean notNum = false;
    boolean found = false;
    int i = j;
    int res = -1;

    while (true)
    {
      if (--i < 0)
        break;

      char ch = CharAt(str, i);
      notNum = !is_num(ch);
      if (notNum)
        break;

      found = true;
    }

    if (found)
    {
      String iBaseS = SubStr(str.v, i + 1);
      res = atoi(iBaseS);
      SubStr(str, 0, i + 1);
    }

    return res;
  }

  public static Entry[] Selector(String xx)
  {
    if (xx == null)
      return null;

    // Parses the text built by SelStr and sel_AND: parts are split on " AND ". "key IS NULL" gives
    // a null value, and key=value has its quotes peeled. Null input returns null.
    tokens me = new tokens(xx, " AND ");
    Entry[] entrys = new Entry[me.len];

    for (int i = 0; i < me.len; i++)
    {
      String xx_i = me.NextStr();
      String key;
      String val;
      if (SameEnd(xx_i, " IS NULL"))
      {
        key = CutEnd(xx_i, " IS NULL");
        val = null;
      }
      else
      {
        tokens same = new tokens(xx_i, "=");

        key = same.NextStr();
        val = same.NextStr();
        val = Peel_Quotes(val);
      }
      entrys[i] = new Entry(key, val);
    }

    return entrys;
  }

  // with is_NULL an empty value matches any selector value
  public static boolean Selected(Entry[] xx, Entry[] yy, boolean is_NULL)
  {
    // Every selector in yy must find an entry in xx with the same key, ignoring case, and an
    // accepted value. One miss returns false, and an empty yy matches anything.
    int yyLen = Len(yy);
    int k = 0;

    while (k < yyLen)
    {
      boolean found = false;
      String key = yy[k].key;
      int xxLen = Len(xx);
      int l = 0;

      while (l < xxLen)
      {
        if (eqIgnore(key, xx[l].key))
        {
          String val = xx[l].value;
          if ((is_NULL && empty(val)) || eq(yy[k].value, val))
          {
            found = true;
            break;
          }
        }
        l++;
      }

      if (!found)
        return false;

      k++;
    }

    return true;
  }

  /**
   * Same matching as above over parallel name and value arrays. The loop is bounded by the length
   * of xxV, so xxN must be at least as long.
   */
  public static boolean Selected(String[] xxN, String[] xxV, Entry[] yy, boolean is_NULL)
  {
    int yyLen = Len(yy);
    int k = 0;
    while (k < yyLen)
    {
      boolean found = false;

      int xxLen = Len(xxV);
      int l = 0;

      while (l < xxLen)
      {
        if (eqIgnore(yy[k].key, xxN[l]))
        {
          String val = xxV[l];
          if ((is_NULL && empty(val)) || eq(yy[k].value, val))
          {
            found = true;
            break;
          }
        }
        l++;
      }

      if (!found)
        return false;

      k++;
    }

    return true;
  }

  public static void CopyFile(String from, String to, boolean overW, boolean LA)
  {
    boolean ok = CopyFile(from, to, overW);
    if (LA)
    {
      Log_t("CopyFile", Apo(from));
      // The size is read back from the target after copying, which helps tell a failed copy from
      // an empty file.
      Log_t(" => ", Apo(to) + " " + ok_(ok) + " / " + size_(FileSize(to)));
    }
  }

  public static boolean FileFound(STR name) { return (name != null) && FileFound(name.v); }
  public static boolean FileFound(String name) { return FileFoundT(null, name); }
  /**
   * A non-negative size is taken to mean the file exists.
   */
  public static boolean FileFoundT(String path, String name) { return FileSizeT(path, name) >= 0; }
  public static long FileSize(String name) { return FileSizeT(null, name); }

  public static boolean CopySettings(String val_from, String val_to, boolean fc)
  {
    // A forced reset, or a missing source, deletes the target so that no stale settings remain.
    // Returns true when it deleted.
    boolean del = fc || !FileFound(val_from);
    if (del)
       DeleteFile(val_to);
    else
       CopyFile(val_from, val_to, true);

    return del;
  }

  public static String Concat3Paths(String p1, String p2, String p3)
  {
    return ConcatPaths(p1, ConcatPaths(p2, p3));
  }

  public static String ConcatPaths(String p1, String p2) { return ConcatPaths(p1, File_separator, p2); }
  public static String ConcatPaths(String p1, String delim, String p2)
  {
    boolean p1Empty = empty(p1);
    boolean p2Empty = empty(p2);

    // A p2 that starts with the delimiter is returned alone, replacing p1. The delimiter goes in
    // only between two non-empty parts, and null parts are skipped. Example: "a" and "b" give "a",
    // separator, "b".
    if (!p2Empty && SameBegin(p2, delim))
      return p2;

    String msg = "";
    if (p1 != null)
      msg = p1 + "";

    if (!p1Empty && !p2Empty)
      msg += delim;

    if (p2 != null)
      msg += p2;

    return msg;
  }

  public static String ToKeep(String msg, boolean chk)
  {
    // Adds "_kept" before the first ".html" only once; names that already end in "_kept.html" are
    // left alone.
    if (chk && SameEnd(msg, ".html") && !SameEnd(msg, "_kept.html"))
      msg = Replace(msg, ".html", "_kept.html");
    return msg;
  }

  public static String CutPath(String name)
  {
    // Keeps the text after the last separator. A name without one is returned unchanged.
    int idx = (name == null) ? -1 : name.lastIndexOf(File_separator);
    if (idx >= 0)
      name = SubStr(name, idx + 1);

    return name;
  }

  /**
   * Encodes the sign as a letter so the result has no '-' in it. Example: -5 gives "N5", 7 gives
   * "P7".
   */
  public static String HashFile(long len) { return (len >= 0) ? ("P" + len) : ("N" + (-len)); }

  /**
   * The default is passed as text and the stored value is trimmed before atoi, so padded numbers
   * still parse.
   */
  public static int V_ReadI(String p, int def, boolean curr) { return atoi(CutSP(SDK_rw.V_Read(p, "" + def, curr))); }
  public static long V_ReadL(String p) { return atol(SDK_rw.V_Read(p, null, false)); }

  public static int V_ReadI(String p, boolean curr) { return atoi(SDK_rw.V_Read(p, null, curr)); }

  /**
   * Only values above zero count as true.
   */
  public static boolean V_ReadBo(String p, boolean curr) { return V_ReadI(p, curr) > 0; }

  public static void VA_Write(String id, String msg, boolean forceAppD) { SDK_rw.V_DB_Write(id, msg, 'w', forceAppD); }
  public static void VA_Write(String id, String msg) { VA_Write(id, msg, false); }

  public static void VA_WriteL(String key, long nr, boolean forceAppD) { VA_Write(key, "" + nr, forceAppD); }
  public static void VA_WriteL(String key, long nr) { VA_WriteL(key, nr, false); }

  public static void VA_WriteBo(String key, boolean on) { VA_WriteL(key, BoInt(on)); }

  public static String VA_Read(String id, String def) { return SDK_rw.V_Read(id, def, true); }
  public static String VA_Read(String id) { return SDK_rw.V_Read(id, "", true); }

  public static int VA_ReadI(String p, int def) { return V_ReadI(p, def, true); }
  public static int VA_ReadI(String p) { return V_ReadI(p, true); }

  public static boolean VA_ReadBo(String p) { return V_ReadBo(p, true); }
  /**
   * Unlike the other VA_ readers, this one maps the key through setup.myDatSubPath and reads with
   * curr false.
   */
  public static long VA_ReadL(String p) { return V_ReadL(setup.myDatSubPath(p)); }

  /**
   * Strips ".txt" and appends the profile number, so each profile gets its own key. Example:
   * "x.txt" with 2 gives "x_2". An empty id gives null.
   */
  private static String profileFileName(String id, int nr) { return !empty(id) ? (CutEnd(id, ".txt") + "_" + nr) : null; }

  public static String VA_PRead(String id) { return VA_Read(profileFileName(id, profile.curProfile)); }

  public static String VA_PReadP(String id, int nr) { return VA_Read(profileFileName(id, nr)); }

  public static void VA_PWrite(String id, long nr) { VA_PWriteP(id, nr, profile.curProfile); }
  public static void VA_PWrite(String id, String val) { VA_PWriteP(id, val, profile.curProfile); }
  public static void VA_PWriteP(String id, long nr, int curr) { VA_PWriteP(id, "" + nr, curr); }
  public static void VA_PWriteP(String id, String val, int curr) { VA_Write(profileFileName(id, curr), val); }

  public static String VER_Read() { return VA_Read("version.txt"); }
  public static void VER_Write(String val) { VA_Write("version.txt", val); }

  public static String USR_Read()
  {
    // Caches the stored user in profile.serverUsr_attr, which USR_Write compares against so that
    // unchanged values are not written again.
    profile.serverUsr_attr = VA_Read("usr.txt");
    return profile.serverUsr_attr;
  }

  public static void USR_Write(String msg)
  {
    if (!eq(msg, profile.serverUsr_attr))
    {
      profile.serverUsr_attr = msg;
      VA_Write("usr.txt", msg);
    }
  }

  public static boolean HttpError(short err)
  {
    return (err >= 30000) || (err == 20047) || (err == 20046);
  }

  public static boolean UserError(short err)
  {
    return (err == 20032) || (err == 20017);
  }

  public static String Yes(boolean on) { return on ? "yes" : ""; }
  public static String YesNo(boolean on) { return on ? "yes" : "no"; }

  public static String ProgressInfo(TEngineProgressInfo pInfo) { return ProgressInfo(pInfo.extra1, pInfo.extra2); }
  public static String ProgressInfo(int l1, int l2)
  {
    String str = "";
    // Shows nothing unless l1 is positive. "/l2" is added only when l1 does not exceed l2.
    // Example: 3 and 10 give "  3/10".
    if (l1 > 0)
    {
      str = "  " + l1;
      if (l1 <= l2)
        str += "/" + l2;
    }
    return str;
  }

  public static int dbN_p(TEngineProgressInfo pInfo)
  {
    int id = pInfo.targetID - 1001;  // datastore target IDs start at 1001
    // Only the targets 1001 to 1016 map to indexes 0..15. Anything else gives -1. Example: 1003
    // gives 2.
    return ((id < 0) || (id >= 16)) ? -1 : id;
  }

  public static datastore ds_p(TEngineProgressInfo pInfo) { return datastore.dsN(dbN_p(pInfo)); }
  public static String dsName_p(TEngineProgressInfo pInfo)
  {
    datastore ds = ds_p(pInfo);
    return (ds == null) ? "" : ds.dsName;
  }

  public static String disp(TEngineProgressInfo pInfo, short pID, short err) { return disp(pInfo, pID, "extra1", "extra2", "extra3", false, err); }
  public static String disp(TEngineProgressInfo pInfo, short pID, String key0, String key1, String key2, boolean db, short err)
  {
    // Prints the progress ID, event type, target and the three extras under the given keys. With
    // db the datastore name is added, and the error comes last.
    return pID + " " + pInfo.eventtype +
      " " + Ass("targetID", pInfo.targetID) + " / " +
      Ass(key0, pInfo.extra1) + " " +
      Ass(key1, pInfo.extra2) + " " +
      Ass(key2, pInfo.extra3) +
      (db ? (" / " + dsName_p(pInfo)) : "") +
      " / " + E(err);
  }

  public static int cmp (long l1, long l2) { return (l1 == l2) ? 0 : ((l1 > l2) ? +1 : -1); };
  /**
   * Orders false before true.
   */
  public static int cmp (boolean b1, boolean b2) { return (b1 == b2) ? 0 : (b1 ? +1 : -1); };

  public static String eqS(boolean b) { return b ? " (=)" : ""; };

  public static boolean inRange (int nr, int len) { return (nr >= 0) && (nr < len); };
  /**
   * True when any bit of i is set in r.
   */
  public static boolean isFlag(int r, int i) { return (r & i) != 0; }
  /**
   * Masks to 0..255 so negative bytes read as unsigned, as ToInt needs.
   */
  public static int toInt(byte v) { return v & 0xFF; }
}
