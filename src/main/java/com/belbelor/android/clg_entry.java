/*
 * Holds one call log entry, filled from a CallLog cursor row (org set), from a tab-separated line
 * written by TabInfo, from a subject and body text pair, or from a thread line when mode is 'u'.
 * Times are kept in milliseconds, with the formatted text cached until the time changes. The
 * static filter flags are written by is_t and read by ok, so is_t must run before any ok check.
 * compareTo reads the static sortMode and counts its calls in sort_n. Entries created here get ids
 * of "X_" plus a number from debug.CreID, seeded with the largest such number that MinID has
 * recorded.
 */
package com.belbelor.android;

import static com.belbelor.SDK_util.*;

import android.database.Cursor;
import android.provider.CallLog;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.datastore;
import com.belbelor.tokens;

// Single Call-Log-Entry

public class clg_entry implements Comparable <clg_entry>
{
  /**
   * Written as the first TabInfo column; assign(line) reads it and discards it.
   */
  private static final int VERSION = 1;

  private static final String PrefX = "X_";

  /**
   * TypeS maps the cursor's numeric call type with these codes, and ctype maps the stored strings
   * back to them.
   */
  private static final int CA_UNDEF  =  0;
  public static final int  CA_IN     =  1;
  public static final int  CA_OUT    =  2;
  public static final int  CA_MISSED =  3;
  public static final int  CA_DEL    =  4;
  public static final int  CA_REJECT =  5;
  public static final int  CA_FILTER =  6;

  private static final String K_NAME     = CallLog.Calls.CACHED_NAME;
  private static final String K_NR       = CallLog.Calls.NUMBER;
  private static final String K_NR_TYPE  = CallLog.Calls.CACHED_NUMBER_TYPE;
  private static final String K_CALLTYPE = CallLog.Calls.TYPE;
  private static final String K_DATE     = CallLog.Calls.DATE;
  private static final String K_DURATION = CallLog.Calls.DURATION;

  /**
   * Incremented by every compareTo call, including calls with a null argument.
   */
  public static int sort_n = 0;
  /**
   * Largest numeric suffix seen among "X_" ids through MinID; it is passed to CreID when a new id
   * is made.
   */
  private static int fID_min = 0;

  public static final int  SORT_OLDEST_1ST = 0,
                           SORT_NEWEST_1ST = 1,
                           SORT_BY_ID      = 2;

  public static int  sortMode;

  /**
   * Shared by every entry: is_t sets them from a bit mask and ok filters against them.
   */
  private static boolean
    tIn   = false,
    tOut  = false,
    tMiss = false,
    tDel  = false,
    tFilt = false;

  private util_debug debug;
  private boolean    fDBG;

  public  String iID;

  public  String name;
  public  String nr;
  private String nrType;

  private String durS;
  private String ctype_str;

  public  int    cnt    = 0;
  public  String sep    = "";

  public  long   tim_m  = 0;  // [milli-sec.]
  private String tim_str = "";

  /**
   * Every assign variant sets mode to 'r'; the constructor's mode argument only selects the parser
   * and is not stored.
   */
  public  char   mode = ' ';
  public  boolean del = false,
                  upd = false,
                  ins = false,
                  org = false,
                  pair= false;

  // ======
  // Create
  // ======

  public clg_entry (util_debug _debug, Cursor cur)
  {
    assign (_debug);
    assign (cur);
  }

  public clg_entry (util_debug _debug, boolean _upd)
  {
    assign (_debug);

    iID = createId ();
    upd = _upd;
  }

  /**
   * A mode of 'u' parses xx as a thread line, keeping xID or creating a new id; any other mode
   * parses it as a TabInfo line.
   */
  public clg_entry (util_debug _debug, String xx, String xID, char mode)
  {
    assign (_debug, xx, xID, mode);
  }

  private static int parseXId (String iID)
  {
    // Ids without the "X_" prefix yield 0, and "X_17" yields 17.
    if (!SameBegin (iID, PrefX))
      return 0;

    return atoi (CutBegin (iID, PrefX));
  }

  public void MinID ()
  {
    int id = parseXId (iID);
    // Keeps the running maximum so later createId calls are seeded above every loaded X id.
    fID_min = Max (fID_min, id);
  }

  public int Secs ()
  {
    return Secs (durS, mode);
  }

  private int Secs (String xS, char mode)
  {
    int m = 0,
        s = 0;

    // Accepts "1'02\"" as 62 s and "45\"" as 45 s; a bare "3'" is caught by the second test as 180
    // s; any other text gives 0.
    if (SameEnd (xS, "\"")) {  // 1'02"
      xS = CutEnd (xS, "\"");

      int n = IndexOf (xS, "'");
      if (n >= 0) {
        m = atoi (SubStr (xS, 0, n));
        s = atoi (SubStr (xS, n+1));
      }
      else
        s = atoi (xS);
    }

    if (SameEnd (xS, "'")) {
      xS = CutEnd (xS, "'");
      m = atoi (xS);
    }

    int secs = 60*m + s;

    if (fDBG)
      debug.DebugExotic ("Secs", mode + " " + Apo (xS) + ": " + Ass ("m", m) + " " + Ass ("s", s) + " / " + secs);

    return secs;
  }

  private int compareDur (String _durS)
  {
    // Equal strings short-circuit without parsing. The 'L' and 'R' arguments only label the debug
    // output.
    if (eq (durS, _durS))
      return 0;

    return cmp (Secs (durS, 'L'), Secs (_durS, 'R'));
  }

  @Override
  public int compareTo (clg_entry _e)
  {
    sort_n++;

    // A null argument sorts before this entry.
    if (_e == null)
      return 1;

    // Under SORT_BY_ID, entries with different ids skip both the time and the field comparisons
    // below and are ordered only by the base/X split and then by id.
    boolean fDiffIDs = sortMode == SORT_BY_ID && !eq (iID, _e.iID);

    if (!fDiffIDs && tim_m != _e.tim_m) {
      int cmp = cmp (tim_m, _e.tim_m);

      // SORT_NEWEST_1ST reverses the time order; the other modes keep ascending time.
      return sortMode == SORT_NEWEST_1ST ? -cmp : cmp;
    }

    // Separate base entries from X-entries
    boolean baseID = SameBegin (iID, PrefX),
            baseID2= SameBegin (_e.iID, PrefX);

    if (baseID != baseID2)
      return cmp (baseID, baseID2);

    if (!fDiffIDs) {
      // Equal times fall through to name and number ignoring case, then number type, duration in
      // seconds, call type and the del and ins flags.
      int cmp = cmpIgnore (name, _e.name);
      if (cmp != 0) return cmp;

      cmp = cmpIgnore (nr, _e.nr);
      if (cmp != 0) return cmp;

      cmp = cmp (nrType, _e.nrType);
      if (cmp != 0) return cmp;

      cmp = compareDur (_e.durS);
      if (cmp != 0) return cmp;

      cmp = cmp (ctype_str, _e.ctype_str);
      if (cmp != 0) return cmp;

      if (del != _e.del)
        return cmp (del, _e.del);

      if (ins != _e.ins)
        return cmp (ins, _e.ins);
    }

    if (!SameBegin (iID, PrefX)) {  // this is not an exotic entry
      if (SameBegin (_e.iID, PrefX))
        return -1;
      else  // compare base entries by ID
        return cmpI (iID, _e.iID);
    }

    if (!SameBegin (_e.iID, PrefX))
      return 1;

    // Compare exotic entries by ID (= <num>)
    return cmpI (CutBegin (iID, PrefX), CutBegin (_e.iID, PrefX));
  }

  private void assign (util_debug _debug)
  {
    debug = _debug;
    // fDBG is false when there is no debug object, so every debug call guarded by fDBG is skipped.
    fDBG  = debug != null && debug.fDBG;
  }

  private void assign (Cursor cur) {
    if (cur == null) return;

    if (debug != null)
      debug.Time_BEGIN ("assign (cur)");

    iID      = util_dat.Dat  (cur, "_id");

    // NamS falls back to the number when the cached name is empty, so name equals nr for unnamed
    // callers.
    name     = NamS   (cur);
    nr       = NumS   (cur);
    nrType   = NumTyS (cur);

    set_tim  (Tim     (cur));
    durS     = DurS   (cur);
    ctype_str= TypeS  (cur);

    mode     = 'r';
    del      = false;
    upd      = false;
    // Only cursor rows are marked org; every other assign variant clears it.
    org      = true;

    if (debug != null)
      debug.Time_END ("assign (cur)");
  }

  private void assign (String line)
  {
    // Columns are read in the order TabInfo writes them, so both methods must change together.
    tokens t = new tokens (line, "\t");

    t.NextInt ();  // version

    iID = t.NextStr ();

    name  =              t.EscOut (datastore.ds_CLG);
    nr    =              t.EscOut (datastore.ds_CLG);
    nrType=              t.NextStr ();

    set_tim (Tim (t));
    durS = t.NextStr ();
    ctype_str = t.NextStr ();

    mode = 'r';
    del = false;
    upd = false;
    org = false;

    // The last column is the XCh flag: 'd' or 'v' marks a deletion and 'u' an update; any other
    // character leaves all flags false.
    switch (t.NextCh ()) {
    case 'd':
    case 'v':
      del = true;
      break;

    case 'u':
      upd = true;
    }
  }

  private void assign (util_debug _debug, String xx, String xID, char mode)
  {
    assign (_debug);

    if (mode != 'u') {
      assign (xx);
      return;
    }

    // A null xID makes a new "X_" id, so a thread line without an id still gets a unique one.
    iID = (xID == null) ? createId (): xID;
    upd = true;

    assign_th (xx);
  }

  public void assign (String xS, String xR)
  {
    if (fDBG) debug.DebugDB ("assign", Apo ("subj", xS) + " / " + Apo ("text", xR));

    // A subject like "<name> (OUT)" yields the name and the call type "OUT"; without a trailing
    // parenthesis the call type is empty and the whole subject becomes the name.
    Name_CallType (xS);  // Name / CallType

    tokens t = new tokens (xR, "\n");

    // Resetting first means an empty body leaves nr and nrType empty and the time at 0.
    nr = nrType = "";
    set_tim (0);

    durS = "";

    if (t.NextLine ()) {
      if (fDBG) debug.DebugExotic ("assign", Apo (t.token));

      String phS = t.token;

      boolean isMore = t.NextLine ();

      if (fDBG) debug.DebugExotic ("assign", Apo (t.token) + " " + Bo (isMore));

      // With two lines, the first is "number (Type)" and the second holds date, time and duration.
      // With one line, that line holds the date and the number is taken from the name with type
      // CUSTOM.
      Phone (phS, isMore);
      More  (isMore ? t.token : phS);
    }

    mode = 'r';
    del = false;
    upd = false;
    org = false;
  }

  private void assign_th (String txt)
  {
    if (fDBG) debug.DebugExotic ("assign_th", Apo ("txt", txt));

    // cnt  sep  date  time  [/ dur]  calltype
    tokens t = new tokens (txt);

    cnt = t.NextInt ();

    sep = t.NextStr ();

    String d = t.NextStr ();
    String ti= t.NextStr ();

    durS = t.NextStr ();
    // Example: "3 x <date> <time> / 0'45\" IN" gives durS "0'45\"" and call type "IN"; without the
    // "/" the fifth token is the call type and durS stays empty.
    if (eq (durS, "/")) {  // with duration
      durS = t.NextStr ();

      ctype_str = t.NextStr ();
    }
    else {  // without duration
      ctype_str = durS;
      durS = "";
    }

    tzTime dt = tzTime.tz0 ();
    dt.assignDT (d, ti);

    set_tim (dt.TimeMilli ());
  }

  // ===========
  // Time (base)
  // ===========

  public long tim ()
  {
    return tim_m;
  }

  public void set_tim (long t)
  {
    // Clearing the cache only on a change lets tim_str() keep its formatted text when the same
    // time is set again.
    if (t != tim_m)
      tim_str = "";

    tim_m = t;
  }

  public String tim_str ()
  {
    if (empty (tim_str))
      tim_str = tim_str (tim_m);

    return tim_str;
  }

  private static String tim_str (long t)
  {
    return util_time.Time_Conv (datastore.ds_CLG, t, true);
  }

  public long MIN ()
  {
    return MIN (tim_m);
  }

  public static long MIN (long t)
  {
    // Floors to the whole minute, for example 125500 ms becomes 120000 ms.
    return 60*1000 * (t / (60*1000));
  }

  private static long SEC (long t)
  {
    // Drops the milliseconds, so 1375810309387 becomes 1375810309000.
    return 1000 * (t / 1000);
  }

  private static long Tim (Cursor cur) {  // 1375810309387
    return SEC (util_dat.DatL (cur, K_DATE));
  }

  private static long Tim (tokens t) {
    return SEC (t.NextLong ());
  }

  public tzTime   tzTime ()
  {
    return new tzTime (tim_m);
  }

  // ===
  // Raw
  // ===

  public String ctype_str ()  // "IN"
  {
    return ctype_str;
  }

  public int    ctype ()  // 1
  {
    return ctype (ctype_str);
  }

  public static int    ctype (String ctS)  // 1
  {
    if (eq (ctS, "IN")     ) return CA_IN;
    if (eq (ctS, "OUT")    ) return CA_OUT;
    if (eq (ctS, "MISSED") ) return CA_MISSED;
    if (eq (ctS, "DEL")    ) return CA_DEL;
    if (eq (ctS, "REJECT") ) return CA_REJECT;
    if (eq (ctS, "FILTER") ) return CA_FILTER;

    return CA_UNDEF;
  }

  // ============
  // Comparisions
  // ============

  private boolean eq_base (clg_entry entry)
  {
    // Compares every stored field except the time; eqB_tim adds an exact millisecond match and
    // eqB_min a same-minute match.
    return entry != null &&
           eq (name     , entry.name  ) &&
           eq (nr       , entry.nr    ) &&
           eq (nrType   , entry.nrType) &&
           eq (durS     , entry.durS  ) &&
           eq (ctype_str, entry.ctype_str);
  }

  public boolean eq_min (clg_entry entry)
  {
    return entry != null && MIN (tim_m) == MIN (entry.tim_m);
  }

  public boolean eqB_tim (clg_entry entry)
  {
    return eq_base (entry) && tim_m == entry.tim_m;
  }

  public boolean eqB_min (clg_entry entry)
  {
    return eq_base (entry) && eq_min (entry);
  }

  // ======
  // Filter
  // ======

  public static boolean is_t (int mode, STR ts)
  {
    // Bits: 1 incoming, 2 outgoing, 4 missed (which also covers rejected calls), 8 deleted and 16
    // filtered.
    tIn   = (mode & 1) != 0;
    tOut  = (mode & 2) != 0;
    tMiss = (mode & 4) != 0;

    tDel  = (mode & 8) != 0;
    tFilt = (mode & 16) != 0;

    // Bit 8 alone does not make the filter active. When all four type bits are set, ts.v becomes
    // null to lift the type restriction. Otherwise unselected types contribute empty strings to
    // sel_OR, so mode 5 selects IN, MISSED and REJECT. When no type bit is set, ts is left
    // untouched.
    boolean active = tIn || tOut || tMiss || tFilt;
    if (active)
      ts.v = tIn && tOut && tMiss && tFilt ? null
             :(sel_OR (TypeIs (CA_IN    , tIn),
                       TypeIs (CA_OUT   , tOut),
                       TypeIs (CA_MISSED, tMiss),
                       TypeIs (CA_REJECT, tMiss),
                       TypeIs (CA_FILTER, tFilt)));

    return active;
  }

  public boolean ok ()
  {
    return ok (ctype (), del);
  }

  public static boolean ok (int ctype, boolean del)
  {
    // A deleted entry is rejected unless bit 8 was set. With bit 8 and no type bits, every deleted
    // entry passes whatever its type, while non-deleted entries fail because every type flag is
    // off.
    if (del) {
      if (!tDel)
        return false;

      if (!tIn && !tOut && !tMiss && !tFilt)
        return true;
    }

    boolean ok = false;

    switch (ctype) {
    case CA_IN    : ok = tIn    ; break;
    case CA_OUT   : ok = tOut   ; break;
    case CA_MISSED: ok = tMiss  ; break;
    case CA_REJECT: ok = tMiss  ; break;
    case CA_FILTER: ok = tFilt  ; break;

    // CA_DEL, CA_UNDEF and unknown codes are logged and rejected.
    default:
      Log_t ("ok", Ass ("ctype", ctype));
    }

    return ok;
  }

  // =======
  // Exotics
  // =======

  public boolean exotic ()
  {
    return del || upd;
  }

  // =======
  // Partial
  // =======

  public static String L_Txt (String xS)
  {
    STR s = SDK_util.Str (xS);
    // Returns the text left of a trailing parenthesis, so "0123 (Mobile)" gives "0123"; without
    // one the string comes back unchanged.
    R_InParans (s);
    return s.v;
  }

  public static String R_InParans (String xS)
  {
    return R_InParans (SDK_util.Str (xS));
  }

  private static String R_InParans (STR xS)
  {
    if (empty (xS))
      return "";

    String s = xS.v;
    int  i1 = s.lastIndexOf ("("),
         i2 = s.lastIndexOf (")");

    // The inner text is taken only when the last ")" closes the string after the last "(": "a (b)
    // (c)" returns "c" and leaves "a (b)" in xS, while "x (y) z" returns "" and leaves xS
    // unchanged.
    if (i1 < 0 || i2 < 0 || i1 > i2 || i2 != Len (s)-1)
      return "";

    xS.v = CutSP (SubStr (s, 0, i1));
    return SubStr (s, i1+1, i2);
  }

  public static String Ty_InParans (String xS) // "<number> (Mobile)"
  {
    String s = R_InParans (xS);
    // An entry without a bracketed type falls back to CUSTOM, which nr_and_type then omits.
    return empty (s) ? "CUSTOM" : s;
  }

  // ===================
  // Calculated (Derive)
  // ===================

  private void Name_CallType (String xS) {  // "<name> (OUT)"

    STR s = SDK_util.Str (xS);
    ctype_str = R_InParans (s);

    name = s.v;
  }

  private void Phone (String ph, boolean isMore) {
    if (fDBG) debug.DebugDB ("Phone", Apo ("ph", ph));

    if (isMore) {
      nr     = L_Txt      (ph);
      nrType = Ty_InParans(ph);
    }
    else {
      nr     = name;
      nrType = "CUSTOM";
    }

    if (fDBG) debug.DebugDB ("Phone", Apo ("nr", nr) + " / " + Apo ("nrType", nrType));
  }

  private void More (String ad) {  // "<date> <time> <dur>"
    if (fDBG) debug.DebugDB ("More", Apo ("ad", ad));

    tokens t = new tokens (ad);

    String d = t.NextStr ();
    String ti= t.NextStr ();

    boolean fD = empty (ti) || eq (ti, "/");

    tzTime dt = tzTime.tz0 ();

    if (fD)
      dt.assign (d);
    else
      dt.assignDT (d, ti);

    set_tim (dt.TimeMilli ());

    durS = t.NextStr ();
    if (eq (durS, "/"))
      durS = t.NextStr ();
  }

  // ======
  // Output
  // ======

  private char XCh ()
  {
    // Deletion outranks update, matching the 'd' and 'u' that assign(line) reads back.
    return del ? 'd' : upd ? 'u' : org ? ' ' : ' ';
  }

  public String XF ()
  {
    String xF = "";

    // Each set flag appends its tag, so a deleted, inserted entry shows " (DEL) (INS)".
    if (del) xF += " (DEL)";
    if (upd) xF += " (UPD)";
    if (ins) xF += " (INS)";
    if (org) xF += " (ORG)";

    return xF;
  }

  public String disp ()
  {
    return iID_ (iID) + " " + Apo ("name", name) + " " + Apo ("nr", nr) + " " + Apo ("type", nrType) + " / " + Ass ("tim", tim_str ()) + " " + Ass ("dur", durS) + " " + Apo ("call", ctype_str) + XF ();
  }

  public String dispI (int s)
  {
    return ic_ (s) + iID + " " + Apo (name) + " / " + Apo (tim_str ()) + " / " + tim_m + " / " + Ass ("durS", durS) + " / " + Apo (mode) + XF ();
  }

  private String createId ()
  {
    // Uses the debug object for the number, so this path needs a non-null debug.
    return PrefX + debug.CreID (fID_min);
  }

  public String TabInfo ()
  {
    // Name and number pass through EscIn and are read back with EscOut; the time is written in raw
    // milliseconds and the XCh flag comes last.
    return VERSION + "\t" +
           iID + "\t" +
           EscIn (name) + "\t" +
           EscIn (nr) + "\t" +
           nrType + "\t" +
           tim_m + "\t" +
           durS + "\t" +
           ctype_str + "\t" +
           XCh ();
  }

  // ==========
  // Public Get
  // ==========

  public void set_nrType  (String _nrType) {
    nrType = _nrType;
  }

  public String nr_and_type () {
    // The CUSTOM type is hidden and the number is shown alone; any other type is added through
    // Parans.
    return eq (nrType, "CUSTOM") ? nr : CombineSP (nr, Parans (nrType));
  }

  public String nr_pure () {
    // Empty when the name fell back to the number, so the number is not shown twice.
    return eq (name, nr) ? "" : nr;
  }

  public String tim_and_dur ()
  {
    return CombineSl (tim_str (), durS);
  }

  public String single_title ()
  {
    return name + (ctype () > 0 ? "  " + Parans (ctype_str ()) : "");
  }

  // ======
  // CurCol
  // ======

  private String NamS (Cursor cur)
  {
    String name = util_dat.Dat (cur, K_NAME);  // Name

    if (SDK_util.empty (name))
      name = NumS (cur);

    return name;
  }

  private String NumS (Cursor cur)
  {
    String Num = util_dat.Dat (cur, K_NR);  // Number

    // An empty number or "-1" is stored as "unknown".
    if (SDK_util.empty (Num) || eq (Num, "-1"))  // Unknown
      Num = "unknown";

    return Num;
  }

  private String NumTyS (Cursor cur)
  {
    int    t  = util_dat.DatI (cur, K_NR_TYPE);
    STR    ts = SDK_util.Str ();

    // GetTelFlags writes the type text into ts for the numeric CACHED_NUMBER_TYPE.
    util_divers.GetTelFlags (t, ts, true);

    return ts.v;
  }

  private String DurS (Cursor cur)
  {
    // The column holds seconds and is formatted by DurationStr, so Secs can turn it back into
    // seconds when comparing.
    return SDK_util.DurationStr (util_dat.DatI (cur, K_DURATION));  // [sec.]
  }

  // =====
  // Types
  // =====

  private String TypeS (Cursor cur)
  {
    int t = util_dat.DatI (cur, K_CALLTYPE);

    switch (t) {
    case CA_IN    : return "IN";
    case CA_OUT   : return "OUT";
    case CA_MISSED: return "MISSED";
    case CA_FILTER: return "FILTER";
    case CA_REJECT: return "REJECT";
    case CA_DEL   : return "DEL";
    }

    // Unmapped codes are kept as decimal text, for example 7 becomes "7", which ctype then maps to
    // CA_UNDEF.
    String tS = "" + t;
    return tS;
  }

  private static String TypeIs (int m, boolean is)
  {
    // Unselected types give an empty string, so is_t can pass every type to sel_OR in a fixed
    // order.
    return is ? TypeIs (m) : "";
  }

  public static String TypeIs  (int m)
  {
    return Ass ("type", m);
  }
}
