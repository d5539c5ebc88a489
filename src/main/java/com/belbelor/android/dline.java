/*
 * Models one display line of a list view for an item from a datastore, holding its title,
 * organiser, times and rule in ha, plus the derived display mode tMode and the texts for the info
 * column. Each constructor resets its fields and then calls assign. The two-argument assign also
 * runs install, which sets uID, may move the original time into the start, lets Get_tMode classify
 * the title and strip markers from it, and merges title and org. Callers then call sAssign to fill
 * sEXT, sB, sE and rFLD, which exf, enf, wDiff and exf_col read.
 */
package com.belbelor.android;

import android.graphics.Color;

import com.priteno.R;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.hidden;
import com.belbelor.tokens;

public
class dline extends SDK_util
{
  /**
   * Values of tMode, set by Get_tMode or by a constructor and turned into a prefix by sEXT_Info
   * and a colour by exf_col.
   */
  public static final int L_NONE     = 0;
  public static final int L_TIME     = 1; // date/time
  public static final int L_DEL      = 2; // deleted
  public static final int L_EX       = 3; // exception
  public static final int L_RR       = 4; // recurrence rule

  public static final int L_INV      = 5;
  public static final int L_RR_E     = 6;

  public static final int L_IN       = 7; // call in
  public static final int L_OUT      = 8; // call out
  public static final int L_MISSED   = 9; // call missed

  public static final int L_REJECT   = 10; // call rejected
  public static final int L_CNT      = 11; // count in parentheses
  public static final int L_FILTER   = 12;

  //-------------------------------------------------------------------------
  public datastore ds;
  public account acc;

  public int nPos;
  public String tit;
  public String uID;

  public boolean sbV; // start time or start value is set
  public haParams ha = haParams.haZ();
  //-------------------------------------------------------------------------
  public int tMode; // L_...
  public int   tCnt; // count of L_CNT
  /**
   * Colour that txt_col returns for lines that are neither BB nor L_OUT; every constructor sets it
   * to 0.
   */
  public int   tCol;
  public String sB;
  public String sE;

  /**
   * All three start null; c drives is_ins, is_del, is_masked and titF, and vv supplies the
   * original time, location and end time.
   */
  public cur_event vv;
  public HIF_acc   ca;
  public HIF_elem  c;

  /**
   * When set, oti returns null and exf_col returns light grey.
   */
  public boolean eINV;
  /**
   * Both are filled by sAssign and joined by exf.
   */
  public String  sEXT, rFLD;
  public tokens t;
  /**
   * NextTZ reads an optional time token only when vers is above its threshold.
   */
  public int vers;
  /**
   * '!' makes isBB true, and 'm' makes install copy the original time into the start and stops
   * titF from adding the location.
   */
  public char mode;
  public boolean with_aID; // dline with account ID

  //-------------------------------------------------------------------------
  public dline (datastore ds, account account, String t, haParams p, char m, boolean with_aID)
  {
    tCol = 0;
    eINV = false;
    vv =null;
    ca =null;
    c  =null;
    sEXT       ="";
    rFLD       ="";

    this.tit = empty(t) ? ABracks(util_base.RS(R.string.no_title)) : t;
    ha.copy (p, true);
    mode = m;
    this.with_aID = with_aID;
    assign (ds, account);
  }

  //-------------------------------------------------------------------------
  public dline (datastore ds, account account, String t)
  {
    tCol = 0;
    eINV = false;
    vv =null;
    ca =null;
    c  =null;
    sEXT       ="";
    rFLD       ="";
    // Neither of the next two constructors runs install, so the title is kept as given.
    assign (ds, account, t, L_NONE, -1, false);
  }

  //-------------------------------------------------------------------------
  public dline (datastore ds, account account, int periode)
  {
    tCol = 0;
    eINV = false;
    vv =null;
    ca =null;
    c  =null;
    sEXT       ="";
    rFLD       ="";
    // The periode value is used directly as tMode.
    assign (ds, account, "", periode, -1, false);
  }

  //-------------------------------------------------------------------------
  public dline(datastore ds, account account, tokens toks, int vers, char m, boolean with_aID)
  {
    tCol = 0;
    eINV = false;
    vv =null;
    ca =null;
    c  =null;
    sEXT       ="";
    rFLD       ="";
    t=toks;
    this.vers =vers;
    // The reads below must follow the token layout in order: two longs are skipped, then title,
    // org, rule, optional start, rule text and optional end.
    t.NextLong();
    t.NextLong();
    tit = t.EscOut(null, false);
    ha.org= t.EscOut(null, false);
    ha.rr=t.NextStr();
    // A rule token of -1 is replaced by a FREQ placeholder, so is_recurring becomes true.
    if (eq(ha.rr, -1L))
      ha.rr="FREQ=???";
    boolean is_recurring = IndexOf(ha.rr,    "FREQ")>=0;
    // A token without FREQ is a time, not a rule, and becomes the original time; a real rule gives
    // an original time built from "-1".
    ha.oTIM=new tzTime(is_recurring ? "-1" : ha.rr, true);
    // For example, with vers 3 the start token is read, but NextTZ(4) returns tz0 without taking
    // the end token.
    ha.sBEG=NextTZ(2);
    ha.rTxt= t.NextStr();
    ha.sEND=NextTZ(4);

    mode=m;
    this.with_aID=with_aID;
    assign (ds, account);
  }

  //-------------------------------------------------------------------------
  // same: copy title, org, tMode and position too
  public dline (dline dl, boolean same)
  {
    tCol = 0;
    eINV = false;
    vv =null;
    ca =null;
    c  =null;
    sEXT       ="";
    rFLD       ="";
    // Without same, title and org are empty, tMode is L_RR_E and the position is -1, so the copy
    // is a BB line.
    tit = same ? dl.tit : "";
    ha.org = same ? dl.ha.org : "";
    int tm  = same ? dl.tMode : L_RR_E;
    int pos = same ? dl.nPos : -1;
    ha.copy (dl.ha, same);
    mode = dl.mode;
    with_aID = dl.with_aID;
    uID = dl.uID;
    sEXT = dl.sEXT;
    rFLD = dl.rFLD;
    assign (dl.ds, dl.acc, tit, tm, pos, false);
  }

  //-------------------------------------------------------------------------
  public String oti ()
  {
    // Prefers vv's original time over ha.oTIM; returns null when the line is invalid or has no
    // usable original time.
    if (!eINV)
    {
      if (vv != null && vv.ot_ok()) return vv.oTIM().LDateTime();
      if (tzTime.is_valid(ha.oTIM)) return otf();
    }
    return null;
  }

  //-------------------------------------------------------------------------
  private tzTime NextTZ (int c)
  {
    return vers > c ? new tzTime(t.NextStr(), true) : tzTime.tz0();
  }

  //-------------------------------------------------------------------------
  private void assign
  (
      datastore ds, account a   // data store, account
  )
  {
    assign(ds, a, this.tit, L_NONE, -1, true);
  }

  //-------------------------------------------------------------------------
  private void assign
  (
      datastore ds, account a,  // data store, account
      String t,	      // title
      int tm,             // L_...
      int pos,            // position
      boolean cut_pf      // install?
  )
  {
    this.ds=ds;
    acc =new account(a);
    tit=t;
    tMode=tm;
    nPos=pos;
    // sbV must be set before install, which uses it to decide whether the original time replaces
    // the start.
    sbV=ha.sb!=0L || tzTime.is_valid(ha.sBEG);
    if (cut_pf)
      install();
  }

  /**
   * A line counts as BB when it has no position, is an end-of-rule line or has mode '!'; txt_col
   * then returns blue.
   */
  public boolean isBB  () { return nPos<0 || tMode==L_RR_E  || mode=='!'; }
  public boolean is_L_RR    () { return tMode==L_RR; }
  public boolean is_L_RR_E  () { return tMode==L_RR_E; }
  public boolean is_L_RR_X  () { return is_L_RR() || is_L_RR_E(); }
  public boolean is_ins     () { return c!=null && c.is_ins(); }
  public boolean is_del     () { return c!=null && c.is_del(); }
  public boolean is_delZ    () { return c!=null && c.is_delZ(); }
  public boolean is_masked  () { return c!=null && c.is_masked(); }
  /**
   * Matches f exactly or as a first word, so "IN 123" matches "IN" but "INBOX" does not.
   */
  private static boolean SameToken1 (String t, String f) { return eq (t, f) || SameBegin (t, f+ " "); }

  public int compareTo (dline a, boolean byDT)
  {
    tzTime at =       ha.sBEG ;
    tzTime bt = a.ha.sBEG;
    // Done, cancelled and bad times are ordered by their tzTime helpers first; a tie between bad
    // times falls back to the original times, and byDT swaps the operands to reverse the order.
    if (tzTime.oneDone (at, bt)) return tzTime.cmpDone  (at, bt);
    if (tzTime.oneCancel (at, bt)) return tzTime.cmpCancel  (at, bt);
    if (tzTime.oneBAD (at, bt))
    {
      int r = tzTime.cmpBAD  (at, bt); if (r != 0) return r;
      at =       ha.oTIM;
      bt = a.ha.oTIM;
    }
    return tzTime.cmp (byDT ? bt : at, byDT ? at : bt);
  }
  //--------------------------------------------------------------------------
  private static boolean cutTitle (STR s, String f)
  {
    // Removes a trailing marker made of two spaces and Parans(f).
    return CutEnd (s, "  "+Parans(f));
  }
  //--------------------------------------------------------------------------
  // cuts a trailing count in parentheses after the last " ("
  private boolean cutParens (STR s)
  {
    // Walks forward until c holds the last " (" in the text; a match at index 0 or no match counts
    // as none.
    for (int c=-1; true; )
    {
      int n=IndexOf (s.v, " (", c+1);
      if (n<0)
      {
        if (c <= 0) return false;
        tCnt = PCnt (SubStr(s.v, c+1));
        // A zero count leaves the text unchanged, so a parenthesised word is not taken for a
        // count.
        if (tCnt == 0) return false;
        s.v = SubStr (s.v, 0, c-1);
        return true;
      }
      c=n;
    }
  }
  public String CharSize (boolean minus_1)
  {
    // With a positive size, minus_1 chooses the kB text over the duration; without a size the
    // result is empty.
    return ha.size() > 0L ? minus_1 ? ha.kB() : dur() : "";
  }

  public String Char1Size (boolean minus_1)
  {
    return ha.size() > 0L ? str_firstU(CharSize(minus_1)) : YearMonth();
  }

  public String YearMonth ()
  { if (ha.sBEG==null) ha.LDateTime_sBEG(true);
    return ha.sBEG == null ? "" : SubStr(ha.sBEG.time, 0,6);
  }

  //-------------------------------------------------------------------------
  public void Get_tMode (long tim, STR t, boolean is_pfx, boolean cut_pfx)
  {
    tMode=L_NONE;
    if (is_pfx)
    {
      // A time mode of 0 means a date and -1 means a rule; any other value is L_DEL when the
      // original time was moved into the start and L_EX otherwise, and a deleted line whose title
      // ends in " (DELETED)" becomes L_INV.
      if      (tim ==0L) tMode = L_TIME; // date
      else if (tim==-1L) tMode = L_RR;   // recurring
      else tMode = cut_pfx ? L_DEL : L_EX;
      if (tMode ==L_DEL && SameEnd (t.v, " (DELETED)"))
        tMode =L_INV;
    }
    tCnt=0;

    // For a call log, only the first marker in this order that matches is cut off, and it then
    // sets tMode.
    if (ds.isCLG())
      if      (cutTitle    (t, "IN"    ))	tMode=L_IN;
      else if (cutTitle    (t, "OUT"   )) 	tMode=L_OUT;
      else if (cutTitle    (t, "MISSED"))	tMode=L_MISSED;
      else if (cutTitle    (t, "DEL"   ))  	tMode=L_DEL;
      else if (cutTitle    (t, "REJECT"))    tMode=L_REJECT;
      else if (cutParens   (t)) 	 	tMode=L_CNT;
      else if (cutTitle    (t, "FILTER"))  	tMode=L_FILTER;
    if (ds.isSMS())
    {
      // Both checks run in turn, each cutting its leading word and the space after it.
      if (SameToken1 (t.v, "IN"))  {CutBegin (t, "IN");  CutBegin(t, " "); tMode=L_IN;}
      if (SameToken1 (t.v, "OUT")) {CutBegin (t, "OUT"); CutBegin(t, " "); tMode=L_OUT;}
    }
  }

  //-------------------------------------------------------------------------
  private void install ()
  {
    Time_BEGIN("install", ds);
    boolean is_con = ds.isCON();
    boolean is_sms = ds.isSMS();
    boolean is_bkm = ds.isBKM();
    boolean is_clg = ds.isCLG();
    // This local mode shadows the field mode; it is 0 when there is no original time.
    long mode = this.ha.oTIM==null ? 0 : util_time.TimeMode(this.ha.oTIM.time);
    // Call-log lines are never HT lines, whatever the other flags say.
    boolean is_HT =     with_aID || mode != 0 || sbV || is_con || ds.isTSK();
    if (is_clg) is_HT=false;
    uID =               is_HT && !is_sms ? ha.org : "";
    // Except for contacts, bookmarks and SMS, org is cleared on HT lines and when it only repeats
    // the title or is "---".
    if            ((is_HT || eq (tit, ha.org) || eq ("---", ha.org)) && !is_con && !is_bkm && !is_sms)
      this.ha.org="";

    boolean b_oTIM = false;
    // Time modes 0 and -1 mean date and rule, so only a real original time is copied into the
    // start, either into sBEG or as milliseconds in sb.
    if (is_HT && mode != 0 && mode != -1)
    {
      b_oTIM = !sbV || this.mode=='m';
      if (b_oTIM)
      {
        if (this.ha.sBEG != null)
          this.ha.sBEG.assign(this.ha.oTIM);
        else
          this.ha.sb =                                    tzTime.TimeMilli(this.ha.oTIM);
      }
    }

    // For SMS the organiser field, not the title, carries the IN/OUT marker; the cut text is
    // written back to the same field.
    STR t = Str (is_sms ? this.ha.org : tit);
    Get_tMode (mode, t, is_HT, b_oTIM);
    if (is_sms)  this.ha.org=t.v;
    else         this.tit=t.v;
    //---------------------------------------------------------------------
    if (is_clg)
    {
      // If a call-log entry has no org and its title is found by tel_fn, the title moves to org
      // and the found name becomes the title.
      if (empty(this.ha.org))
      {tel_fn tf=tel_fn.fnd(tit);
        if (tf != null)  // reverse lookup
        { this.ha.org=tit;
          tit=tf.fn;
        }
      }
      // Call logs join title and org with a space, SMS puts org first, and other stores except
      // bookmarks use CombineCo.
      tit=CombineSP (tit, ha.org);
    }
    else if (is_sms) tit=CombineSP (ha.org, tit);
    else
      if (!is_bkm) tit=CombineCo (tit, ha.org);
    tit=EscOut (tit);
    tit=CutSP (EscIn (tit, true, true));
    Time_END("install", ds);
  }

  //-------------------------------------------------------------------------
  public String titF ()
  {
    // Takes the mode from c when present, else from the line; CUMO adds Apo(mode) before the
    // title.
    boolean is_mod=( c!=null && c.mode()=='m' ) || this.mode=='m';
    char mode=c != null ? c.mode() : this.mode;
    String fullTitle = (hidden.CUMO ? Apo(mode) +" " : "") + tit;

    // Only event lines that have vv and are not modified get vv's location appended.
    return vv!=null && ds.isEVT() && !is_mod ?
        CombineCo (fullTitle, EscIn (vv.loc(), true, true)) : fullTitle;
  }

  //-------------------------------------------------------------------------
  private static String parenCount (int tCnt)
  {
    // For example, 3 gives Parans(3) followed by two spaces, and 0 or less gives an empty string.
    return tCnt <= 0 ? "" : Parans(tCnt)+"  ";
  }
  //-------------------------------------------------------------------------
  public String sEXT_Info()
  {
    switch(tMode)
    {
      case L_EX     :return "EX " ;
      case L_DEL    :return "DEL " ;
      case L_FILTER :return "FLT " ;
      case L_RR     :return "RR  ";
      case L_IN     :return "<=  ";
      case L_OUT    :return " >  ";
      case L_MISSED :return "X   ";
      case L_REJECT :return "//  ";
      case L_CNT    :return parenCount (tCnt);
      case L_INV    :return "INV ";
      case L_NONE   :
      default       :return "";
    }
  }

  //-------------------------------------------------------------------------
  public String dur()
  {
    long len = ha.size();
    return len > 0L ? DurationStr((int)len) : "";
  }

  //-------------------------------------------------------------------------
  public boolean rOK()
  {
    // The rule text fills the right field only if it is not empty, is not the -1 marker, and the
    // store is contacts or the size is negative.
    return !empty (ha.rTxt)
        && !eq (ha.rTxt, -1L)
        && (ds.isCON() || ha.size() < 0L);
  }

  //-------------------------------------------------------------------------
  public boolean is_allDay()
  {
    return ha.sBEG != null && ha.sBEG.is_date();
  }

  //-------------------------------------------------------------------------
  public void sAssign()
  {
    // Lines in L_NONE keep all three texts empty; the others take the prefix and start/end texts,
    // and the start text is built in its true variant for L_OUT.
    sEXT="";
    sB = "";
    sE = "";
    if (tMode==L_NONE) return;
    sEXT=sEXT_Info();
    sB = ha.LDateTime_sBEG(tMode == L_OUT);
    sE = ha.LDateTime_sEND();


    long len = ha.size();
    // Priority of rFLD: documents show size in kB, then the rule text if rOK, then duration and
    // start for a positive size, else the start alone.
    if (ds.isDOC())
    {
      rFLD=kB(len);
    }
    else if (rOK())
    {
      rFLD=ha.rTxt;
    }
    else if (len >0L)
    {
      rFLD = dur() + "  " + sB;
    }
    else
      rFLD=sB;
  }

  //-------------------------------------------------------------------------
  public String  txtT (int wdth, boolean pos, boolean mBB) { return txt (titF(), wdth, pos, mBB); }
  public String  txt  (String title, int wdth, boolean pos, boolean mBB)
  {
    boolean delayHy = ds.isDOC() || ds.isBKM();
    // Adds two spaces and an optional "nPos: " before the title, then limits it to wdth-20, with
    // 12 passed as the other size bound; documents and bookmarks pass delayHy.
    return util_base.LimitStr ("  "+(pos ? nPos+": " : "")+title, 12, wdth-20, delayHy, false, mBB);
  }
  public int     txt_col ()             { return !isBB() && tMode != L_OUT ? tCol : Color.BLUE; }
  public String  exf ()           { return sEXT+rFLD; }

  //-------------------------------------------------------------------------
  public String  otf ()
  {
    return tzTime.is_valid(ha.oTIM) ? ha.oTIM.LDateTime() : "";
  }

  //-------------------------------------------------------------------------
  public String  enf ()
  {
    String e = this.sE;
    // With no stored end text, the end is computed from the start and vv's end.
    if (empty(e) && vv != null)
      e = tzTime.LDateTime_sEND(this.ha.sBEG, vv.sEND());
    return empty(e) ? "" : "- "+e;
  }

  //-------------------------------------------------------------------------
  public int wDiff (int info_maxW)
  {
    // For example, info_maxW 300 with text widths 80 and 60 gives 300-(80+10)=210, which is kept
    // since it lies in 0..220.
    int diff = info_maxW - (Max(
        util_base.GetTxtWidth (exf(),  12),
        util_base.GetTxtWidth (enf(), 12))
        +10);
    diff = lim (diff, 0, 220);
    // Clamping can raise a negative diff to 0, which exceeds a negative info_maxW; 0 is then
    // returned.
    return diff > info_maxW ? 0 : diff;
  }

  //-------------------------------------------------------------------------
  private boolean hasOriginalTime ()
  {
    return (vv != null && vv.ot_ok()) || tzTime.is_valid(ha.oTIM);
  }

  //-------------------------------------------------------------------------
  public int  exf_col ()
  {
    // Grey for invalid or deleted lines comes first, then red for any original time, then blue for
    // a non-zero rule, and only then tMode.
    if (eINV || tMode == L_DEL) return Color.LTGRAY;
    if (hasOriginalTime()) return Color.RED;
    if (!empty(ha.rr) && !is_0 (ha.rr))
      return Color.BLUE;
    switch(tMode)
    {
      case L_RR   :return Color.BLUE;
      case L_OUT  :return Color.BLUE;
      case L_MISSED :
      case L_REJECT :return Color.RED;
      case L_INV:return 0xFF81450B;
      case L_FILTER:return 0xFFF18318;
      default :return 0;
    }
  }

  //-------------------------------------------------------------------------
  // line for the UNTIL part of a recurrence rule
  public static dline 	dL_UNT (dline dl)
  {
    // Returns null unless dl has a rule containing FREQ; dl.ha.sBEG must be non-null, since its
    // date flag picks the UTC handling of UNTIL.
    String r=dl!=null ? dl.ha.rr : null;
    if (empty(r) || IndexOf(r, "FREQ")<0) return null;
    STR   s=Str(r);
    String f =GetItem(s, "FREQ");
    String u= GetItem(s, "UNTIL");
    // GetItem is applied to s for these items and for FREQ and UNTIL before s.v is read for the
    // title.
    GetItem(s, "INTERVAL=1");
    GetItem(s, "WKST=SU");
    GetItem(s, "WKST=MO");
    char F=rrule_entry.Freq_ch(f);
    // The title is the frequency letter, ": " and the remaining rule text, or empty when Freq_ch
    // returns '-'.
    String org= F=='-' ? "" : F+": "+s.v;
    dline dlB=new dline (dl.ds, null, org,
        haParams.haP_org_sBEG (null, new tzTime(u, tzTime.tz_utc(dl.ha.sBEG.is_date()))), '!', false);
    // Mode '!' makes the line BB and L_OUT sets its start text variant; sAssign must run after
    // tMode is set.
    dlB.tMode = L_OUT;
    dlB.sAssign();
    return dlB;
  }

} // class dline
