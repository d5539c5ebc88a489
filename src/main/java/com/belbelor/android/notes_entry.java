/*
 * Holds one list entry (a plain note, or a line from another datastore reached through its dline)
 * and the static list `ne_hd` that the list screen works on. `sort` reads its four sort flags from
 * the datastore into static fields, then sorts `ne_hd` in place with `compareTo`, which reads
 * those flags, so the flags must be set before any sort. `prep_wc` fills the static `wc` and
 * `notes_low` that `SpanPrep` later reads. `vis_cnt` and `vis_nth` honour the `isVis` filter only
 * while `is_wc` is set, and the id lookups walk `nHd`, not `ne_hd`.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.text.SpannableString;

import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.Wildcard;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.tzParams;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The natural order is not fixed: it depends on static flags, so a comparison made outside `sort`
 * uses whatever flags the last `sort` call left.
 */
public class notes_entry extends SDK_util implements Comparable<notes_entry>
{
    private static String TAG_S(String Method) { return TAG_Cl(notes_entry.class, Method); }
    private boolean fDBG;
    private debug_calls d;

//  Comparable

    public String iID;
    public String aID;

    public String text;
    public String subj;
    public long   modified;
    public boolean isNew;
    public boolean isDel;
    /**
     * Read by `vis_cnt` and `vis_nth` only while `is_wc` is set, and `isVis_prep` decides whether
     * `SpanPrep` builds a subject span.
     */
    public boolean isVis = true;
    public boolean isVis_prep = true;

    public dline dL = null;
    /**
     * Cache filled by `titL`; once it is non-empty, `titL` returns it without rebuilding.
     */
    public String subj_ldt;

    public SpannableString spanSubj;
    public SpannableString spanText;
    public SpannableString spanSubj_prep;
    public SpannableString spanText_prep;

    public boolean selected = false;

    public static int width_L = 25;

    public static final int WIDTH_R = 208;

    /**
     * A new entry is also flagged deleted (`isDel` copies `new_`), and `modified` starts at the
     * current time.
     */
    public notes_entry(debug_calls d_, boolean new_)
    {
        d     = d_;
        fDBG  = d != null && d.fDBG;

        isNew = new_;
        isDel = new_;
        iID   = "";
        subj  = null;
        text  = null;
        aID   = "";

        modified = Now();
    }

    /**
     * Always a new entry, backed by a line that links the account and element; `ncalen` goes into
     * the line's `tCol`.
     */
    public notes_entry(debug_calls d_, datastore ds, HIF_acc ca, HIF_elem n, int ncalen)
    {
        this(d_, true);

        dL = new dline(ds, ca.acc, n.title, n.ha, 'D', false);
        dL.ca = ca;
        dL.c = n;

        dL.tCol = ncalen;
    }

    /**
     * Copies ids, subject, text and time only, not `dL` or the spans; a null `ne` leaves the
     * defaults from the primary constructor.
     */
    public notes_entry(debug_calls d_, boolean new_, notes_entry ne)
    {
        this(d_, new_);

        if (ne != null)
        {
            iID  = ne.iID;
            subj = ne.subj;
            text = ne.text;
            aID  = ne.aID;
            modified = ne.modified;
        }
    }

    public notes_entry(debug_calls d_, String subject_, String text_)
    {
        this(d_, true);

        subj = subject_;
        text = text_;
    }

    private static void Time_BEGIN(String P) { datastore.ds_NOTES.Time_BEGIN(P); }
    private static void Time_END  (String P) { datastore.ds_NOTES.Time_END  (P); }
    private static void Time_END_n(String P, int n) { datastore.ds_NOTES.Time_END_n(P, n); }

    private static String Dat (Cursor cur, int n) { return util_dat.Dat (cur, n); }
    private static long   DatL(Cursor cur, int n) { return util_dat.DatL(cur, n); }

    /**
     * Columns 0 to 2 are always read; the id in `aID` and `modified` (column 6) are set only for
     * new entries.
     */
    public void assign(Cursor cur, boolean new_)
    {
        iID = Dat(cur, 0);
        subj = Dat(cur, 1);
        text = CRLF_to_LF(Dat(cur, 2), true);

        if (new_)
        {
            my_aID(cur);
            modified = DatL(cur, 6);
        }
    }

//  COMPARE

    public static boolean sALPHA;
    public static boolean sDESC;
    public static boolean sNOTES;
    public static boolean sDUR_SIZE;

    /**
     * Counts comparisons in `sort_n` for the timing log; the numbering below still runs if the
     * sort throws.
     */
    public static void sort(debug_calls d_, datastore ds)
    {
        String TAG = TAG_S("sort");
        try
        {
            sALPHA    = asALPHA(ds);
            sDESC     = asDESC(ds);
            sNOTES    = asNOTES(ds);
            sDUR_SIZE = asDUR_SIZE(ds);

            Time_BEGIN(TAG);
            sort_n = 0;
            Collections.sort(ne_hd);
            Time_END_n(TAG, sort_n);

            Log_t(TAG, "***** SORT ***** " + Ass("mode", ds.sortMode) + " / " + n_(sort_n));
        }
        catch (Exception e) { d_.DebugStack(TAG, e); }

        // number the entries that have a line, in sorted order
        int pos = 0;
        // Only entries with a line are numbered, e.g. [A with line, note, B with line] gives A=1,
        // B=2.
        for (notes_entry e : ne_hd)
            if (e.dL != null) e.dL.nPos = ++pos;
    }

    private boolean dL_ds(datastore ds)            { return dL != null && dL.ds == ds; }

    private boolean isCON () { return dL_ds(datastore.ds_CON   ); }
    private boolean isEVT ()  { return dL_ds(datastore.ds_EVENTS); }
    /**
     * Entries without a line also count as notes.
     */
    private boolean isNOT ()  { return dL_ds(datastore.ds_NOTES ) || dL == null; }
    private boolean isSMS ()  { return dL_ds(datastore.ds_SMS   ); }
    private boolean isDOC ()  { return dL_ds(datastore.ds_DOC   ); }
    private boolean isCLG ()  { return dL_ds(datastore.ds_CLG   ); }
    public boolean isBKM () { return dL_ds(datastore.ds_BKM   ); }

    private static boolean asALPHA(datastore ds) { return ds.isALPHA() || ds.isCON() || ds.isDOC() || ds.isBKM(); }
    private static boolean asNOTES(datastore ds) { return ds.isNOTES(); }
    private boolean asU1()  { return  isCON () || isEVT () || isDOC () || isBKM(); }

    private static boolean asDUR (datastore ds) { return ds != null && ds.isDUR() && ds.isCLG(); }
    private static boolean asSIZE(datastore ds) { return ds != null && ds.isSIZE()&& ds.isDOC(); }
    private static boolean asDUR_SIZE(datastore ds) { return asDUR(ds) || asSIZE(ds); }

    /**
     * Any alphabetic mode forces ascending, so `sDESC` only reverses time orders.
     */
    private static boolean asDESC(datastore ds) { return ds != null && !ds.isASC() && !asALPHA(ds); }

    private static int AX(String s)
    {
        char ch = ch_firstU(s);
        return BoInt(!(ch >= 'A' && ch <= 'Z'));  // A-Z before other characters
    }
    private static int cmp_special(String s, String u) { return cmp(AX(s),AX(u)); }

    /**
     * Three tiers: the letter class of the first character, then a case-insensitive compare, and a
     * case-sensitive compare only to break ties such as "abc" against "ABC".
     */
    public static int cmp_alpha(String s, String u)
    {
        int c;
        if ((c=cmp_special(s,u)) != 0) return c;
        if ((c=cmpIgnore  (s,u)) != 0) return c;
        if ((c=           cmp(s,u)) != 0) return c;
        return 0;
    }

    public boolean is_delZ() { return dL != null && dL.is_delZ(); }
    public boolean is_del () { return dL != null && dL.is_del (); }
    /**
     * An entry without a line has size 0.
     */
    public long size()  { return dL != null ? dL.ha.size()  : 0; }
    public int compareTo_Z(notes_entry n)
    {
        // Negated, so the delete flag sorts in the reverse of the order that `cmp` gives for it.
        return -cmp(is_delZ(), n.is_delZ());
    }

    public int compareTo_size(notes_entry n)
    {
        return cmp(size(), n.size());
    }

    public int compareTo_alpha(notes_entry n)
    {
        return cmp_alpha(text, n.text);
    }

    /**
     * Needs both lines; `compareTo` calls this only when both entries have one.
     */
    public int compareTo_tim(notes_entry n, boolean fDesc)
    {
        return dL.ha.compareTo_tim(n.dL.ha, fDesc);
    }

    public int compareTo_mod(notes_entry n, boolean fDesc)
    {
        int c=cmp(modified, n.modified);
        return(fDesc)?-c:c;
    }

    public static int sort_n = 0;

    @Override
    public int compareTo(notes_entry n)
    {
        String TAG = TAG_S("compareTo");
        Time_BEGIN(TAG); 

        sort_n += 1;
        // A null argument sorts after any entry.
        if (n == null) return 1; // at end

        int c;

        // If either side lacks a line, both are ordered as notes: by `modified` then subject when
        // the datastore is in non-alphabetic notes mode, otherwise by subject alone.
        if (dL == null || n.dL == null)
        {
         // Notes
            if (!sALPHA && sNOTES)
            {
                c = compareTo_mod(n, sDESC);
                if (c == 0) c = cmp_alpha(subj, n.subj);
            }
            else
                c = cmp_alpha(subj, n.subj);
        }
        else
        {
            // Each step assigns to `c` inside the condition, so the first non-zero step wins. For
            // example, in size mode with sizes 10 and 20, `c = -cmp(10,20) = 1`, so the larger
            // entry comes first and time is never compared.
            c = compareTo_Z(n);
            if (c == 0 && (!sDUR_SIZE || (c = -compareTo_size(n)) == 0)
                       && (!sALPHA    || (c =  compareTo_alpha(n)) == 0))
            {
                c = compareTo_tim(n, sDESC);
                if (c == 0 && !sALPHA) c = compareTo_alpha(n);
            }
        }

        Time_END(TAG);
        return c;
    }

//  DEF

    public static boolean isOther;

    /**
     * The static `isOther` switches every entry between text and subject at once.
     */
    public String T() { return isOther ? text : subj;              }
    public String TC(){ return asU1()  ? str_firstU(text) : text; }

//  INDEX

    private String keyOther(datastore ds)
    {
        // In duration or size mode the key is the size text, falling back to the formatted date
        // when that text is empty.
        String key = asDUR_SIZE(ds) ? dL.CharSize(asSIZE(ds)) : "";
        return empty(key) ? dt() : key;
    }

    public String sItem(datastore ds)
    {
        return asDUR_SIZE(ds) ? dL.Char1Size(asSIZE(ds)) : asALPHA(ds) ? TC() : dL.YearMonth();
    }

    public String IndexerStr(datastore ds)
    {
        return asDUR_SIZE(ds) || !asALPHA(ds) ? keyOther(ds) : str_firstU(T());
    }

    public long mBEG() { return dL.ha.get_sb(); }
    /**
     * True when the pair straddles `dt` in the sort direction. For example, with `dt=100` and
     * start times 90 and 110, an ascending datastore gives true. Both entries need a line.
     */
    public static boolean chgOK(datastore ds, notes_entry ne1, notes_entry ne2, long dt)
    {
        if (ds == null) return false;

        boolean bDT1 = ne1.mBEG() < dt;
        boolean bDT2 = ne2.mBEG() < dt;

        return (
                 (ds.isASC ()  && bDT1 && !bDT2) ||
                 (ds.isDESC_X() && !bDT1 &&  bDT2)
                );
    }

// HIF

    public static boolean full() { return screenshot.active() ? screenshot.fMode > 1 : enabled.disp_fullNotes; }

    public static Wildcard wc;
    public static boolean is_wc;
    public static String notes_low;

// LIST

    public static LinkedList<notes_entry> ne_hd;
    public static List<notes_entry> nHd;

    public static notes_entry ne_cur;

//  STAT

    public static int vis_cnt()
    {
        // Without a filter every entry counts.
        if (!is_wc) return Len(ne_hd);
        
        int cnt=0;
        for (notes_entry e : ne_hd) if (e.isVis) cnt += 1;
        return cnt;
    }

    public static notes_entry vis_nth(int n)
    {
        // An out-of-range index is caught and yields null.
        if (!is_wc)
        {
            notes_entry e=null;
            try { e=ne_hd.get(n); } catch (Exception ignored) {}
            return e;
        }
        else
        {
            // With a filter, `n` counts visible entries only: flags [T,F,T] with `n=1` return the
            // third entry.
            int nv=0;
            for (notes_entry e : ne_hd)
            {
                if (!e.isVis) continue;
                if (nv == n) return e;
                        nv += 1;
            }
            return null;
        }
    }

    public static notes_entry ne_of_aID(ItemID itemID_)
    {
        // The item is passed as the `aid` only, so it may match either `aID` or `iID`.
        return itemID_ != null ? ne_of(null, itemID_.item) : null;
    }

    public static notes_entry ne_of(HIF_elem me) { return me == null ? null : ne_of(me.iID, me.aID); }
    /**
     * The first entry in `nHd` that matches wins: `iid` is tried against `iID`, then `aid` against
     * `aID` or `iID`. Returns null when `nHd` is unset or nothing matches.
     */
    private static notes_entry ne_of(String iid, String aid)
    {
        if (nHd == null) return null;

        boolean bFoundIt;

        Time_BEGIN("ne_of");

        for (notes_entry e : nHd)
        {
            bFoundIt = !empty(iid) && eq(iid, e.iID);
            if (!bFoundIt && !empty(aid)) bFoundIt = eq(aid, e.aID) || eq(aid, e.iID);
            if (bFoundIt)
            {
                Time_END("ne_of");
                return e;
            }
        }
        Time_END("ne_of");
        return null;
    }

// DISP

    private String dt(String key, boolean fVis)
    {
        // For events, SMS, call log and notes, the key is a numeric time converted through
        // `tzTime` first; other keys are formatted as they are.
        if (isEVT () || isSMS () || isCLG () || isNOT ()) key = tzTime.tzTime_sys(atol(key), false).time;
        return util_time.LDateTime(key, (tzParams.tzP_dt(true,fVis)), false);
    }

    private String dt()
    {
        // Notes use `modified` as the time key; other entries use their subject.
        return dt(isNOT() ? "" + modified : subj, false);
    }

    public String titL(datastore ds)
    {
        // Only "Other" datastores get a built title; all others return the raw subject.
        if (!ds.isOther()) return subj;

        if (!empty(subj_ldt)) return subj_ldt;

        String sLdt = "";
        if (dL != null)
        {
            if (ds.isCLG() && dL.ha.size() > 0) sLdt += " " + dL.dur();

            if (ds.isSMS() || ds.isCLG()) sLdt += "  " + dt(subj, true);
            if (ds.isEVT())
            {
                dL.sAssign();
                String s = dL.exf();
                
                // For events the title is replaced by the event fields rather than appended to.
                sLdt = CombineSP(s, dL.enf());

                // A related line, when one is found, adds a second line to the title.
                dline _dL = dline.dL_UNT(dL);
                if (_dL != null)
                    sLdt = CombineLF(sLdt, _dL.txtT(100, false, false) + "  " + _dL.exf());
            }
        }
        subj_ldt = sLdt;

        return subj_ldt;
    }

//  Ctor

    public static notes_entry new_ne(String TAG, datastore ds)
    {
        TAG += " new";
        Time_BEGIN(TAG, ds);
                notes_entry new1 = new notes_entry(null, false);
        Time_END(TAG, ds);
        return new1;
    }

    public void add(String TAG, datastore ds)
    {
        add(TAG, ds, -1);
    }

    /**
     * A non-negative `n` sets the line position and takes the text from the line, so it needs
     * `dL`; `-1` leaves both untouched. The entry is always appended at the end.
     */
    public void add(String TAG, datastore ds, int n)
    {
        TAG += " add";
        Time_BEGIN(TAG, ds);

        if (n >= 0) 
        {
            dL.nPos = n;
            text = dL.titF();
        }
        ne_hd.add(this);
        
        Time_END(TAG, ds); 
    }

// LIST

    public void SpanPrep(String TAG, String subj, boolean fText)
    {
        Time_BEGIN(TAG);

        // Uses the static `wc` and `notes_low` from `prep_wc`. The subject parameter shadows the
        // field, and the text span receives `!full()`, so it differs between full and compact
        // display.
        spanSubj_prep = isVis_prep ? span.Span(subj, wc, notes_low, false , 10) : null;
        spanText_prep = !fText     ? null : span.Span(text, wc, notes_low, !full(), 10);
        
        Time_END(TAG);
    }

    public static void prep_wc(datastore ds, boolean fDBG, final boolean restart)
    {
        String TAG = TAG_S("prep_wc");

        // The search text is prepared twice: the first pass gives the lowercased match text, the
        // second builds the wildcard pattern.
        String wc_prep = span.WC_Prep(ds.wc_search_txt, false);
        String wcStar = span.WC_Prep(wc_prep, true);

        wc = new Wildcard(wcStar);
        notes_low = ToLower(wc_prep);
        if (fDBG)
            Log_t(TAG, Apo(ds.wc_search_txt) + " => " + Apo(wcStar) + " / " + Apo(notes_low) + " " + Bo("restart", restart));
    }

//  Disp

    public static String get_aID(Cursor cur)
    {
        String x = Dat(cur, 3);
        // A positive number in column 3 gives an id with an "x" prefix, e.g. "42" becomes "x42";
        // "0" falls back to the column 0 id.
        return atoi(x) > 0 ? "x" + x : Dat(cur, 0);
    }

    public void my_aID(Cursor cur)
    {
        aID = get_aID(cur);
    }

    public String iID_() { return SDK_util.iID_(iID); }
    public String aID_() { return SDK_util.aID_(aID); }

    /**
     * Only subject and text are compared; ids and times are ignored.
     */
    public boolean eq(notes_entry n)
    {
        return n != null &&
               SDK_util.eq(subj, n.subj) &&
               SDK_util.eq(text, n.text);
    }

    /**
     * Needs a non-null `d` and `n`, and overwrites the compare state held in `d`. Only text is
     * compared, shown in full when both texts are at most 50 characters. The difference count goes
     * out through `cCMP` and the result is `d.cOK`.
     */
    public boolean cmp(notes_entry n, INT cCMP)
    {
        String TAG = TAG_S("cmp");

        boolean fTXT = Len(text) <= 50 && Len(n.text) <= 50;
    
        d.cTAG = TAG; d.cOK = true; d.cCMP = 0;

        d.cmpS(2, "text" , text , n.text , true, false, true, fTXT);

        if (fDBG) d.DebugDB(d.cTAG, Bo("cOK", d.cOK) + " / " + Ass("cCMP", d.cCMP));

        cCMP.i = d.cCMP;

        return d.cOK;
    }

    public String disp()
    {
        return iID_() + " " + aID_()  + " / " + Apo(subj);
    }

}
