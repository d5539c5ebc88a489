/*
 * Holds one task row and the shared static state used to load, order, filter, search and show a
 * list of such rows. Rows are read from a cursor by fixed column index, in full in Dat_te or
 * partly in Dat_small, and ToDat writes them back as named content values. now_base must run
 * before IsElem and Set_Due, which read now, nowS and tomS. prep_wc must run before span_prep and
 * prio_match, which read wc and tasks_low. get_m_next fills m_next, which time sorting and the
 * date index label use. PrepOrigs builds an index of recurrence exceptions that FittingExc uses,
 * and reassign_status clears that index again afterwards.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.SpannableString;
import android.view.View;

import com.velrolin.R;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.Wildcard;
import com.belbelor.account;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.engine_glue;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.tzParams;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * The natural order comes from compareTo, and it changes with the static sortMode. Changing
 * sortMode between sort calls can therefore reorder the same list.
 */
public class tasks_entry extends util_info implements Comparable<tasks_entry> {
    private static final String TAG_C = "tasks_entry";
    //
    public static datastore fDS = datastore.ds_TSK;
    //
    public static final String TASKS_TIT1 = "Software Release", TASKS_TIT2 = "Holiday trip", TASKS_TIT3 = "Lunch with Peter";
    public static final String TASKS_LOC1 = "Example Office", TASKS_LOC2 = "Lucerne", TASKS_LOC3 = "Japanese restaurant";
    public static final String TASKS_DSC2 = "Concert in KKL";
    //
    public static list_util<tasks_entry> tHd = null;
    /**
     * te_hd is the list that PrepOrigs, FittingExc, sort, vis_cnt, vis_nth and Get_BaseDiff walk.
     */
    public static LinkedList<tasks_entry> te_hd, teLi_upd;
    public static tasks_entry te_cur = null;
    /**
     * Built by PrepOrigs. It is null at other times, and FittingExc then falls back to a linear
     * scan of te_hd.
     */
    public static ArrayList<orig_elem> orig_hd = null;
    /**
     * sort_n counts single-key comparisons during the last sort. sortMode 0 sorts by priority
     * first, 1 by title and 2 by time. wMode and wm are set by SetVisParams.
     */
    public static int sort_n = 0, wMode = 0, wm = 0, sortMode = 1;
    public static boolean wAll = true, wRR = true;
    public static Wildcard wc;
    /**
     * Lower-cased search text from prep_wc. span_prep and prio_match compare against it.
     */
    public static String tasks_low;
    public static boolean with_prio;
    //
    public String iID, title, loc, dsc;
    /**
     * nextD is the next occurrence used for display and filtering. orig is the occurrence time a
     * recurrence exception stands for. last is taken from the rule's tUNT.
     */
    public tzTime due, start, end, compl, dele, nextD, orig, last;
    public int prio, status, alarm, acc_col, due_col = 0;
    /**
     * status_sv is the status as loaded, status_sort is the status used for ordering (possibly
     * taken from a matching exception), and status_kp keeps that sort status after
     * reassign_status.
     */
    public int status_sv, status_sort, status_kp;
    public STR geo_lat = Str(), geo_long = Str();
    public String uid, uid_parent;
    public rrule_entry rrule = new rrule_entry(), rrule_due = null;
    public STR percent = Str();
    public String categories, aID = null;
    public list_STR groups;
    public account acc = new account(null, null);
    /**
     * m_due and m_start are raw millisecond times that Dat_small fills when the time objects are
     * not built. m_next is the derived sort time, and 0 means none.
     */
    public long modified = 0, alarm_ms, m_due, m_start, m_next;
    public boolean hasAlarm, isNew, isDel, uid_cre, isDup, m_is_date = true, t_is_date;
    private boolean fDBG;
    private util_debug dbg;
    private dat_arr fGrpArr;
    public int keep_noGrp = 0;
    public String groupStr = "";
    /**
     * Gap in milliseconds between due and start of the recurring base entry that shares this uid
     * (see Get_BaseDiff). It is added to times of deleted occurrences.
     */
    public long baseDiff = 0;
    public boolean is_b___ = false, isVis = true, isFnd_prep = false, txtVis_prep = false, isStartOnly = false;
    public SpannableString spanTit, spanDsc, spanLoc, spanTim;
    public SpannableString spanTit_prep, spanDsc_prep, spanLoc_prep, spanTim_prep;
    public boolean isSel_prep = false;
    //
    public String rDT = null, rD = null;
    //
    private hash_ops hasher = null;
    //
    public String dsd = null, ddd = null;
    //
    public static long today, now;
    public static String nowS, tomS;
    public INT vis = Int();

    private static String TAG_S(String tag) {
        return TAG_C + "." + tag;
    }

    private tzTime tz0() {
        return tzTime.tz0();
    }

    /**
     * Returns "DATE" when the first valid time among due, start, end and orig is date-only.
     * Otherwise, if use_st is set, it returns def_tz or, when def_tz is empty, the system zone.
     * For example, a valid timed due with use_st false gives null, while an invalid due and a
     * date-only start give "DATE".
     */
    private String myTZ(boolean use_st, String def_tz) {
        String mtz = tzTime.is_valid(due) ? (due.is_date() ? "DATE" : null) : (tzTime.is_valid(start) ? (start.is_date() ? "DATE" : null) :
                (tzTime.is_valid(end) ? (end.is_date() ? "DATE" : null) : (tzTime.is_valid(orig) ? (orig.is_date() ? "DATE" : null) : null)));
        if (mtz == null) {
            if (use_st) mtz = empty(def_tz) ? util_time.SystemTZ() : def_tz;
        }
        return mtz;
    }

    /**
     * Resets the debug links and the raw millisecond times. Without a debug object a fresh empty
     * group array is used so that GetGroups still has one.
     */
    private void assignD(util_debug dbg_arg) { // quick
        dbg = dbg_arg;
        fDBG = ((dbg_arg != null) && (dbg_arg.fDBG));
        fGrpArr = (dbg_arg != null) ? dbg_arg.fGrpArr : new dat_arr();
        m_due = m_start = 0;
    }

    private void assign(util_debug dbg_arg, tasks_entry te) {
        assign(dbg_arg,te,false,false,false,true);
    }

    /**
     * Copies te field by field. Times are rebuilt in the zone from te.myTZ, while orig is copied
     * without a zone argument. The rule is re-anchored at te.start_due(). status_sv and status_kp
     * both take te.status, not te's own saved values. A null te gives defaults instead.
     */
    private void assign(util_debug dbg_arg, tasks_entry te, boolean isNew0, boolean isDel0, boolean isDup0, boolean send_sysTZ) {
        String TAG = TAG_S("assign " + Bo(te != null)), TAG_st = TAG + " sysTZ", TAG_rr = TAG + " rrule", TAG_gr = TAG + " groups";
        Time_BEGIN(TAG);
        assignD(dbg_arg);
        if (te == null) {
            assign_default(isNew0,isDel0,isDup0);
            Time_END(TAG);
            return;
        }
        isNew = isNew0;
        isDel = isDel0;
        isDup = isDup0;
        String mtz;
        Time_BEGIN(TAG_st);
        mtz = te.myTZ(send_sysTZ, null);
        Time_END(TAG_st);
        iID = te.iID;
        title = te.title;
        loc = te.loc;
        dsc = te.dsc;
        due = new tzTime(te.due, mtz);
        start = new tzTime(te.start, mtz);
        end = new tzTime(te.end, mtz);
        prio = te.prio;
        status = te.status;
        vis.copy(te.vis);
        geo_lat.assign(te.geo_lat);
        geo_long.assign(te.geo_long);
        uid = te.uid;
        uid_parent = te.uid_parent;
        Time_BEGIN(TAG_rr);
        rrule.set(dbg_arg, te.start_due(), te.rrule.get());
        Time_END(TAG_rr);
        orig = new tzTime(te.orig);
        alarm = te.alarm;
        percent.assign(te.percent);
        categories = te.categories;
        Time_BEGIN(TAG_gr);
        groups = assign(te.groups);
        Time_END(TAG_gr);
        acc = new account(te.acc);
        modified = te.modified;
        aID = te.aID;
        keep_noGrp = te.keep_noGrp;
        hasAlarm = te.hasAlarm;
        status_sv = te.status;
        status_sort = te.status_sort;
        status_kp = te.status;
        uid_cre = te.uid_cre;
        m_next = te.m_next;
        m_is_date = te.m_is_date;
        t_is_date = te.t_is_date;
        acc_col = te.acc_col;
        baseDiff = te.baseDiff;
        isStartOnly = te.isStartOnly;
        compl = new tzTime(te.compl, mtz);
        dele = new tzTime(te.dele, mtz);
        nextD = new tzTime(te.nextD, mtz);
        last = new tzTime(te.rrule.tUNT, mtz);
        Time_END(TAG);
    }

    /**
     * Defaults for a new task: empty texts, invalid times, status 1, visibility 3 and no rule.
     */
    private void assign_default(boolean isNew0, boolean isDel0, boolean isDup0) {
        Time_BEGIN("assign_default");
        isNew = isNew0;
        isDel = isDel0;
        isDup = isDup0;
        iID = aID = "";
        title = loc = dsc = "";
        due = tz0();
        start = tz0();
        end = tz0();
        prio = 0;
        status = 1; // needs action
        vis.assign(3);
        geo_lat.assign("");
        geo_long.assign("");
        uid = uid_parent = "";
        rrule.set(null);
        orig = tz0();
        // The default alarm comes from setup when enabled, otherwise -1, which elsewhere means no
        // alarm (hasAlarm checks alarm != -1).
        alarm = (setup.TASK_sel() ? setup.TASK_m() : -1);
        percent.assign("");
        categories = "";
        groups = null;
        acc = new account(null, null);
        modified = 0;
        hasAlarm = false;
        status_sv = status_sort = status_kp = status;
        uid_cre = false;
        compl = tz0();
        dele = tz0();
        nextD = tz0();
        last = tz0();
        Time_END("assign_default");
    }

    private static void Time_BEGIN(String tag) {
        SDK_util.Time_BEGIN(tag, datastore.ds_TSK);
    }

    private static void Time_END(String tag) {
        SDK_util.Time_END(tag, datastore.ds_TSK);
    }

    public list_STR assign(list_STR strL) {
        list_STR nL = list_STR.assign(strL);
        return nL;
    }

    /**
     * Leaves every time object null, so valid_due, start_due and the others fall back to m_due and
     * m_start, which Dat_small fills.
     */
    public tasks_entry() {
        assignD(null);
    }

    public tasks_entry(util_debug dbg_arg) {
        assign(dbg_arg,null);
    }

    public tasks_entry(util_debug dbg_arg, tasks_entry te) {
        assign(dbg_arg,te);
    }

    public tasks_entry(util_debug dbg_arg, tasks_entry te, boolean isNew0, boolean isDel0, boolean isDup0, boolean send_sysTZ) {
        assign(dbg_arg,te,isNew0,isDel0,isDup0,send_sysTZ);
    }

    /**
     * Builds a default entry and then overrides only the title and the description.
     */
    public tasks_entry(util_debug dbg_arg, String title0, String dsc0) { // test convenience
        assign(dbg_arg,null);
        title = title0;
        dsc = dsc0;
    }

    //eof assign

    public void ToDatTZ(ContentValues cv, String col, tzTime tt) {
        util_dat.ToDatTZ(dbg, cv, col, tt);
    }

    // ------------------------------ DB Read/Write

    public static int DatI(Cursor cr, int idx) {
        return util_dat.DatI(cr, idx);
    }

    public static long DatL(Cursor cr, int idx) {
        return util_dat.DatL(cr, idx);
    }

    public static void ToDatEN(ContentValues cv, String col, String val) {
        util_dat.ToDatEN(uiapp.du, cv, col, val);
    }

    /**
     * Must run before IsElem and Set_Due in each pass, since both compare against these shared
     * values.
     */
    public static void now_base() {
        now = Now();
        today = util_time.TodayMilli(false);
        nowS = util_time.LDate_Today();
        tomS = util_time.LDate_Tomorrow();
    }

    /**
     * Chooses the sort time: without nextD it uses due-or-start millis, and then orig when those
     * are 0. With a valid nextD it uses nextD. With an invalid nextD it uses orig. Deleted
     * occurrences then get baseDiff added; for example, an orig of 1000 ms with a baseDiff of
     * 3600000 ms gives m_next 3601000.
     */
    public void get_m_next() {
        if (nextD == null) {
            m_next = m_due_start();
            if (m_next == 0) m_next = orig.TimeMilli(); // fallback: original occurrence
            t_is_date = m_is_date;
        }
        else if (nextD.is_valid()) {
            m_next = nextD.TimeMilli();
            t_is_date = nextD.is_date();
        }
        else {
            m_next = orig.TimeMilli(); // fallback: original occurrence
            t_is_date = orig.is_date();
        }
        if (RR_del()) m_next += baseDiff;
    }

//--------------- PrepOrigs

    public static void PrepOrigs(boolean fCND) {
        Time_BEGIN("PrepOrigs");
        Log_t_BEGIN("PrepOrigs");
        orig_hd = new ArrayList<orig_elem>();
        long o;
        for (list_util<tasks_entry> it = new list_util<tasks_entry>(te_hd); it.hasNext(); ) {
            tasks_entry te = it.next();
            if (empty(te.uid)) continue;
            o = (te.orig == null) ? 0 : te.orig.TimeMilli();
            if (o == 0) continue;
            orig_hd.add(new orig_elem(te, o));
        }
        if (fCND) {
            Log_t("PrepOrigs", Ass("len", orig_elem.cnt(orig_hd)));
        }
        Time_END("PrepOrigs");
    }

// -------------------------------- Exc

    public long NextMilli() {
        // Without nextD this is due-or-start millis. Otherwise it is nextD minus RR_offs(start,
        // due), the value that FittingExc compares with the orig of exceptions.
        return (nextD == null) ? m_due_start() : nextD.TimeMilli() - RR_offs();
    }

    /**
     * Finds the entry with the same uid whose orig equals this entry's NextMilli. It returns null
     * for an empty uid, for a prepared index with no elements, or when the next time is 0. When
     * orig_hd is null it scans te_hd and takes the first match.
     */
    public tasks_entry FittingExc() { // orig_hd || te_hd
        boolean fOK = false;
        String TAG = "FittingExc " + Bo(orig_hd != null);
        Time_BEGIN(TAG);
        if (empty(uid) || ((orig_hd != null) && (orig_elem.cnt(orig_hd) == 0))) {
            Time_END(TAG);
            return null;
        }

        long next = NextMilli();
        if (next == 0) {
            Time_END(TAG);
            return null;
        }

        tasks_entry ret = null;
        if (orig_hd == null) {
            tasks_entry te;
            for (list_util<tasks_entry> it = new list_util<tasks_entry>(te_hd); it.hasNext(); ) {
                te = it.next();
                if (!eq(te.uid, uid)) continue;
                Time_BEGIN("FittingExc step");
                long t = (te.orig == null) ? 0 : te.orig.TimeMilli();
                if (t == next) {
                    fOK = true;
                    ret = te;
                }
                Time_END("FittingExc step");
                if (fOK) break;
            }
        }
        else {
            orig_elem oe;
            // The prepared list holds only entries with a uid and a nonzero orig. The first equal
            // orig of the same uid wins.
            for (list_util<orig_elem> it = new list_util<orig_elem>(orig_hd); it.hasNext(); ) {
                oe = it.next();
                if (next != oe.orig) continue;
                if (!eq(oe.te.uid, uid)) continue;
                fOK = true;
                ret = oe.te;
                break;
            }
        }

        Time_END(TAG);
        return ret;
    }

    /**
     * With keepSort false, status_sort takes the status of the fitting exception if there is one,
     * else this entry's own status. With keepSort true, nothing changes.
     */
    public void assign_status_sort(boolean keepSort) {
        Time_BEGIN("assign_status_sort");
        if (!keepSort) {
            tasks_entry te = FittingExc();
            status_sort = (te != null) ? te.status : status;
        }
        Time_END("assign_status_sort");
    }

    /**
     * Prepares the exception index, gives every entry its sort status and keeps a copy in
     * status_kp. It then drops the index so that later FittingExc calls scan te_hd again.
     */
    public static void reassign_status() {
        PrepOrigs(true);
        tasks_entry te;
        for (list_util<tasks_entry> it = new list_util<tasks_entry>(te_hd); it.hasNext(); ) {
            te = it.next();
            Time_BEGIN("reassign_status");
            te.assign_status_sort(false);
            te.status_kp = te.status_sort;
            Time_END("reassign_status");
        }
        orig_hd = null;
    }

//--- DESC / LOC

    public void loc_dsc(String dsc0) {
        loc = "";
        dsc = dsc0;
        tokens tk = new tokens(dsc0,"\n");
        if (tk.NextLine() && Inside(tk.token, "<", ">")) {
            loc = Peel_ABracks(tk.token);
            dsc = tk.RemaStr();
        }
        if (fDBG) {
            dbg.DebugDB("loc_dsc", Apo("v", dsc0) + " => ");
            dbg.DebugDB("loc_dsc", Apo("loc", loc) + " / " + Apo("dsc", dsc));
        }
    }

    //------------------------------

    public static void sort() {
        String TAG = TAG_S("sort");
        try {
            sort_n = 0;
            Time_BEGIN(TAG);
            Collections.sort(te_hd);
            Time_END(TAG);
            Log_t(TAG, "***** SORT ***** " + Ass("sortMode", sortMode) + " / " + n_(sort_n));
        } catch (Exception e) {
            uiapp.du.DebugStack(TAG, e);
        }
    }

    @Override
    public int compareTo(tasks_entry te) {
        Time_BEGIN("compareTo");
        String order = "";
        // Each letter of the order string is a key: P priority, T time, A title. Any other
        // sortMode leaves the string empty, so only status_sort and aID decide.
        switch (sortMode) {
            case 2:
                order = "TPA";
                break;
            case 0:
                order = "PTA";
                break;
            case 1:
                order = "ATP";
                break;
        }
        int c = compareTo(te, order);
        Time_END("compareTo");
        return c;
    }

    // return <0: this comes first
    private int compareTo(tasks_entry te, String order) {
        int len = Len(order), s = 0;
        for (int k = 0; k < len; k++) {
            s = compareTo(te, CharAt(order, k));
            if (s != 0) break;
        }
        if (s == 0) s = cmp(status_sort, te.status_sort);
        if (s == 0) s = HIF_elem.compare_aID(aID, te.aID);
        return s;
    }

    private int compareTo(tasks_entry te, char c) {
        String Tc = "compareTo " + c;
        Time_BEGIN(Tc);
        sort_n++;
        int s = 0;
        switch (c) {
            case 'A':
                s = compareTo_title(te);
                break;
            case 'P':
                s = compareTo_prio(te);
                break;
            case 'T':
                s = compareTo_time(te);
                break;
        }
        Time_END(Tc);
        return s;
    }

    private int compareTo_title(tasks_entry te) {
        int s = cmpIgnore(title, te.title);
        return s;
    }

    /**
     * Returns 1 when only this entry has status "what", -1 when only te has it, and 0 otherwise,
     * which moves entries with that status to the back.
     */
    private int compareTo_status(tasks_entry te, int what) {
        int s = 0;
        if ((te.status_sort != what) && (status_sort == what)) s = 1;
        else if ((status_sort != what) && (te.status_sort == what)) s = -1;
        return s;
    }

    private int compareTo_prio(tasks_entry te) {
        // completed (0) and cancelled (3) go to the back
        int s = compareTo_status(te, 0);
        if (s == 0) s = compareTo_status(te, 3);
        if (s != 0) return s;
        // When both entries are completed or both cancelled, priority is not compared and the next
        // key decides.
        if ((status_sort == 3) || (status_sort == 0)) return 0;

        // A lower positive priority comes first and 0 goes after any positive one. For example,
        // prio 1 against 5 gives -1, prio 0 against 3 gives 1, and 0 against 0 gives 0.
        if (((prio > te.prio) || (prio == 0)) && (te.prio > 0)) s = 1;
        else if (((prio < te.prio) || (te.prio == 0)) && (prio > 0)) s = -1; // 0 lowest prio
        return s;
    }

    /**
     * When both entries have the same date/time kind, m_next millis are compared directly. Mixed
     * kinds are compared as time objects built from nextD or m_next, with baseDiff added to each
     * side.
     */
    private int compareTo_time(tasks_entry te) {
        long now = m_next, now_te = te.m_next;
        if (t_is_date == te.t_is_date){
            boolean no = (now == 0), no_te = (now_te == 0);
            // Entries with m_next 0 go last. Two such entries are equal.
            if (no || no_te) return no ? (no_te ? 0:1):-1; // entries without time go last
            return cmp(now, now_te);
        }
        Time_BEGIN("compareTo_time");
        tzTime now_t = (nextD == null) ? tzTime.tzTime_sys(now, m_is_date) : nextD,
               now_te_t = (te.nextD == null) ? tzTime.tzTime_sys(now_te, te.m_is_date) : te.nextD;

        if ((baseDiff != 0) || (te.baseDiff != 0)) {
            // Copies are shifted so that the nextD objects shared with the entries are not
            // changed.
            now_t = new tzTime(now_t);
            now_t.add_ms(baseDiff);
            now_te_t = new tzTime(now_te_t);
            now_te_t.add_ms(te.baseDiff);
        }

        int diff = tzTime.cmp(now_t,now_te_t);

        Time_END("compareTo_time");
        return diff;
    }

    /**
     * Index letter for the priority sort: "V" for completed, "X" for cancelled, a blank for no
     * priority, or else the number.
     */
    private String PrioCh() {
        switch (status_sort) {
            case 0:
                return "V";
            case 3:
                return "X";
            default:
                return (prio == 0) ? " " : "" + prio;
        }
    }

    /**
     * Fast-scroll section label that matches the active sort key: the first letter of the title,
     * the priority letter, or the local date of m_next.
     */
    public String IndexerStr() {
        String s;
        switch (sortMode) {
            case 1:
                s = str_firstU(title);
                break;
            case 0:
                s = PrioCh();
                break;
            case 2:
                s = tzTime.tzTime_sys(m_next, t_is_date).LDate(false);
                break;
            default:
                s = "";
                break;
        }
        return s;
    }


    /**
     * Screenshot mode decides by its fMode, and otherwise the full-tasks display setting decides.
     */
    public static boolean full() {
        boolean f;
        if (screenshot.active()) {
            f = (screenshot.fMode > 1);
        } else {
            f = enabled.disp_fullTasks;
        }
        return f;
    }

    /**
     * Shows the full description when full display is on, when the caller asks for it, or when a
     * search highlight span exists.
     */
    public boolean fullD(boolean fUI_D) {
        return full() || fUI_D || (spanDsc != null);
    }

    public boolean fullL(boolean fUI_D) {
        return full() || fUI_D || (spanLoc != null);
    }

    //

    public static int vis_cnt() {
        int n = 0;
        for (tasks_entry te : te_hd) {
            if (te.isVis) n++;
        }
        return n;
    }

    /**
     * Returns the entry at zero-based position pos0 among the visible entries only, or null when
     * there are fewer visible entries.
     */
    public static tasks_entry vis_nth(int pos0) {
        int i = 0;
        for (tasks_entry te : te_hd) {
            if (te.isVis) {
                if (pos0 == i) return te;
                i++;
            }
        }
        return null;
    }

    /**
     * Walks tHd from its start and returns the first entry whose iID equals the given iID, or
     * whose aID or iID equals the given aID. It returns null when there is no list or no match.
     */
    public static tasks_entry te_of(String iID, String aID) {
        if (tHd == null) return null;
        Time_BEGIN("te_of");
        boolean bM = false;
        tasks_entry te = null;
        tHd.start();
        while (tHd.hasNext()) {
            te = tHd.next();
            if ((!empty(iID) && eq(iID, te.iID)) || (!bM && !empty(aID) && (eq(aID, te.aID) || eq(aID, te.iID)))) {
                bM = true;
                break;
            }
        }
        Time_END("te_of");
        return (bM ? te : null);
    }

    public static tasks_entry te_of(ItemID iID) {
        if (iID == null) return null;
        return te_of(null, iID.item);
    }

    /**
     * Uids are compared only when one side is empty or either side is recurring. Generated uids
     * (uid_cre) are compared as empty strings.
     */
    private void cmpU(int n, String entry, tasks_entry te) {
        if (fDBG) {
            dbg.DebugExotic("cmpU", Apo("uid", uid) + " / " + Apo(te.uid) + " " + Bo(uid_cre) + " / " + Bo(te.uid_cre));
        }
        String s1 = (uid_cre ? "" : uid), s2 = (te.uid_cre ? "" : te.uid);
        if (empty(uid) || empty(te.uid) || RR() || te.RR()) dbg.cmpS(n, entry, s1, s2);
    }

    /**
     * Without an alarm the value compares as empty, so alarm numbers matter only where an alarm is
     * set.
     */
    private void cmpA(int n, String entry, tasks_entry te) {
        String s1 = hasAlarm ? "" + alarm : "", s2 = te.hasAlarm ? "" + te.alarm : "";
        dbg.cmpS(n, entry, s1, s2);
    }

    private void cmpVis(int n, String entry, tasks_entry te) {
        // visibility 0 counts as 3
        int s1 = (vis.i == 0) ? 3 : vis.i, s2 = (te.vis.i == 0) ? 3 : te.vis.i;
        dbg.cmpI(n, entry, s1, s2);
    }

    /**
     * Raw category strings that differ are mapped to group names through the group array and both
     * accounts before comparing, so different ids for the same group still match.
     */
    private void cmpCat(int n, String entry, dat_arr fGrpArr, tasks_entry te) {
        String s1 = categories, s2 = te.categories;
        // prep:
        if (!eq(s1, s2)) {
            s1 = util_groups.IDToGroupStr(fGrpArr, acc, datastore.ds_TSK, categories);
            s2 = util_groups.IDToGroupStr(fGrpArr, te.acc, datastore.ds_TSK, te.categories);
            if (fDBG) {
                dbg.DebugDB("cmpCat", Apo(categories) + " => " + Apo(s1));
                dbg.DebugDB("cmpCat", Apo(te.categories) + " => " + Apo(s2));
            }
        }
        dbg.cmpS(n, entry, s1, s2);
    }

    // "zero" prio compares as empty
    private void cmpPr(int n, String entry, tasks_entry te) {
        String s1 = ((prio == 0) ? "" : "" + prio), s2 = ((te.prio == 0) ? "" : "" + te.prio);
        dbg.cmpS(n, entry, s1, s2);
    }

    // needs action (1) vs. in progress (2) is ignored on one side
    private void cmpSt(int n, String entry, tasks_entry te) {
        // For example, status 1 against 2 compares "" with "2".
        String s1 = "" + status, s2 = "" + te.status;
        if ((status == 1) && (te.status == 2)) s1 = "";
        else if ((status == 2) && (te.status == 1)) s2 = "";
        dbg.cmpS(n, entry, s1, s2);
    }

    /**
     * Resets the compare state and then compares field by field, with field numbers that follow
     * the cursor column numbers used in Dat_te. The title is not compared here. The count of
     * differences goes to keep_vis, and the combined result comes from dbg.cOK.
     */
    public boolean eq_te(dat_arr fGrpArr, tasks_entry te, INT keep_vis) {
        dbg.cOK = true;
        dbg.cCMP = 0;
        dbg.cmpSB(2, "loc", loc, te.loc);
        dbg.cmpSB(3, "dsc", dsc, te.dsc);
        dbg.cmpT(4, "due", due, te.due);
        dbg.cmpT(6, "start", start, te.start);
        dbg.cmpT(8, "end", end, te.end);
        cmpPr(10, "prio", te);
        cmpSt(11, "status", te);
        cmpVis(12, "vis", te);
        dbg.cmpS(13, "geo_lat", geo_lat, te.geo_lat);
        dbg.cmpS(14, "geo_long", geo_long, te.geo_long);
        cmpU(15, "uid", te);
        dbg.cmpS(16, "rrule", rrule.get(), te.rrule.get(), false, false, false, true);
        dbg.cmpT(17, "orig", orig, te.orig, false);
        cmpA(19, "alarm", te);
        dbg.cmpS(20, "percent", percent, te.percent);
        cmpCat(21, "categories", fGrpArr, te);
        dbg.cmpS(22, "acc.name", acc.name, te.acc.name);
        dbg.cmpS(22, "acc.type", acc.type, te.acc.type);
        if (fDBG) dbg.DebugDB(dbg.cTAG, Bo("cOK", dbg.cOK) + " / " + Ass("cCMP", dbg.cCMP));
        keep_vis.i = dbg.cCMP;
        return dbg.cOK;
    }

    /**
     * When column 25 parses to a number above 0 the id is "x" followed by it, otherwise the row id
     * from column 0. For example, "17" gives "x17".
     */
    public static String get_aID(Cursor cr) {
        String aidI = Dat(cr, 25);
        return (atoi(aidI) > 0) ? "x" + aidI : Dat(cr, 0);
    }

    public String iID_() {
        return SDK_util.iID_(iID);
    }

    public String aID_() {
        return SDK_util.aID_(aID);
    }

    private static String Dat(Cursor cr, int fld) {
        return util_dat.Dat(cr, fld);
    }

    /**
     * Light read: due and start stay raw millis (columns 4 and 6), without time objects. m_is_date
     * follows the due flag, else the start flag, else a nonzero orig, and stays true when none
     * applies.
     */
    public void Dat_small(Cursor cr, String m_tz) {
        Time_BEGIN("Dat_small");

        iID = Dat(cr, 0);
        title = Dat(cr, 1);
        loc = Dat(cr, 2);
        dsc = Dat(cr, 3);
        m_due = DatL(cr, 4);
        m_start = DatL(cr, 6);
        boolean use_date = (m_due != 0 || m_start != 0);
        m_is_date = true;
        if (use_date){
            if (m_due != 0) m_is_date = is_date(Dat(cr, 5));
            else if (m_start != 0) m_is_date = is_date(Dat(cr, 7));
        }
        prio = DatI(cr, 10);
        status = DatI(cr, 11);
        geo_lat.assign(Dat(cr, 13));
        geo_long.assign(Dat(cr, 14));
        uid = Dat(cr, 15);
        Time_BEGIN("Dat_small rr");
        String rr = Dat(cr, 16);
        // Without a rule text the rule gets no anchor time, so start_due is only evaluated for
        // rows that repeat.
        rrule.set(dbg, empty(rr) ? null : start_due(), rr);
        Time_END("Dat_small rr");
        boolean use_org = (DatL(cr, 17) != 0);
        if (!use_org) orig = tz0();
        else {
            orig = util_dat.Dat_tzTime(cr, 17, datastore.ds_TSK);
            // Timed originals are moved into the given zone, while date-only ones keep theirs.
            if (!orig.is_date()) orig.new_tz(m_tz);
            if (!use_date) m_is_date = orig.is_date();
        }
        alarm = Get_A(Dat(cr, 19), false);
        hasAlarm = (alarm != -1);
        acc.name = Dat(cr, 22);
        acc.type = Dat(cr, 23);
        aID = get_aID(cr);
        Time_END("Dat_small");
    }

    /**
     * Full read of one cursor row. Times are read in m_tz and then converted by sysTZ_conv. Groups
     * are resolved only when use_groups is set. nextD starts at orig for deleted occurrences and
     * at due-or-start otherwise. An existing nextD object is reused rather than replaced.
     */
    public void Dat_te(Cursor cr, boolean use_kExc_, boolean send_isAlarm, boolean use_groups, String m_tz, char call_C) {
        String TAG = "Dat_te " + call_C, TAG_rr = TAG + " rr";
        Time_BEGIN(TAG);
        datastore ds = datastore.ds_TSK;
        m_due = m_start = 0;
        iID = Dat(cr, 0);
        title = Dat(cr, 1);
        loc = Dat(cr, 2);
        dsc = Dat(cr, 3);
        due = util_dat.Dat_tzTime(cr, 4, ds, m_tz);
        start = util_dat.Dat_tzTime(cr, 6, ds, m_tz);
        end = util_dat.Dat_tzTime(cr, 8, ds, m_tz);
        prio = DatI(cr, 10);
        status = DatI(cr, 11);
        vis.assign(DatI(cr, 12));
        geo_lat.assign(Dat(cr, 13));
        geo_long.assign(Dat(cr, 14));
        uid = Dat(cr, 15);
        Time_BEGIN(TAG_rr);
        String rr = Dat(cr, 16);
        rrule.set(dbg, empty(rr) ? null : start_due(), rr);
        Time_END(TAG_rr);
        orig = util_dat.Dat_tzTime(cr, 17, ds, m_tz);

        alarm = Get_A(Dat(cr, 19), send_isAlarm);
        percent.assign(Dat(cr, 20));
        categories = Dat(cr, 21);
        acc.name = Dat(cr, 22);
        acc.type = Dat(cr, 23);
        modified = DatL(cr, 24);
        aID = get_aID(cr);
        keep_noGrp = DatI(cr, 26);
        //
        sysTZ_conv(m_tz);
        if (use_groups) GetGroups();
        //
        hasAlarm = (alarm != -1);
        status_kp = status_sv = status;
        // Deleted occurrences have no due or start of their own, so orig is their only date.
        tzTime dstart = RR_del() ? orig : due_start();
        if (nextD == null) nextD = new tzTime(dstart);
        else nextD.assign(dstart);

        last = new tzTime(rrule.tUNT);
        Time_BEGIN("exc");
        // Exceptions are skipped only for recurring base entries and only when the caller asks.
        boolean use_kExc = (use_kExc_ && RR_base());
        if (use_kExc) {
            // skip occurrences that have an exception
            int def_RR = util_rrule.RR_mode(rrule.get(), nextD.GetTime(true), false);
            // Moves nextD forward one rule step at a time while util_tasks reports an exception at
            // that time, so nextD ends on the first occurrence without one.
            while (util_tasks.IsException(uid, nextD, null, false)) {
                syTime st = nextD.GetTime(true);
                nextD.time = util_rrule.RR_next(def_RR, st, nextD.tz, null, rrule, true);
            }
        }
        last = null;
        Time_END("exc");
        Time_END(TAG);
    }

    /**
     * Resolves the category ids into a group list, using the group array taken from the debug
     * object in assignD.
     */
    public void GetGroups() {
        engine_glue du = uiapp.du;
        if (du.fDBG) du.DebugBlock("GetGroups", title);
        Time_BEGIN("GetGroups");
        groups = util_groups.IDToGroupList(fGrpArr, acc, datastore.ds_TSK, categories);
        Time_END("GetGroups");
        if (du.fDBG) du.DebugEndBlock("GetGroups");
    }

//eof Dat_te

    public ContentValues ToDat(boolean send_isAlarm) {
        ContentValues r = new ContentValues();
        if (fDBG) {
            dbg.DebugBlock("ToDat", aID);
        }
        ToDat(r, "title", title);
        ToDat(r, "location", loc);
        ToDat(r, "description", dsc);
        ToDatTZ(r, "due", due);
        ToDatTZ(r, "start", start);
        ToDatTZ(r, "end", end);
        ToDatL(r, "priority", prio);
        ToDatL(r, "status", status);
        ToDatI(r, "visibility", vis);
        ToDat(r, "geoLat", geo_lat);
        ToDat(r, "geoLong", geo_long);
        ToDat(r, "uid", uid);
        ToDat(r, "rrule", rrule.get());

        ToDatTZ(r, "orig", orig);
        ToDatL(r, "alarmMinutes", Set_A(alarm, send_isAlarm));

        ToDat(r, "percentComplete", percent);
        ToDat(r, "categories", categories);
        ToDatEN(r, "account_name", acc.name);
        ToDatEN(r, "account_type", acc.type);
        ToDatL(r, "modified", modified);
        ToDatL(r, "keep_no_group", keep_noGrp);
        if (fDBG) {
            dbg.DebugDB("ToDat", due.disp("due") + " / " + start.disp("start") + " / " + end.disp("end"));
            dbg.DebugDB("ToDat", nextD.disp("next") + " / " + orig.disp("orig") + " / " + Apo("rrule", rrule.get()) + " / " + Apo("uid", uid) + " " + Bo("isNew",isNew));
        }
        if (fDBG) dbg.DebugEndBlock("ToDat");
        return r;
    }

    private void ToDatI(ContentValues cv, String col, INT val) {
        util_dat.ToDatI(dbg, cv, col, val);
    }

    private void ToDat(ContentValues cv, String col, STR val) {
        util_dat.ToDat(dbg, cv, col, val);
    }

    private void ToDat(ContentValues cv, String col, String val) {
        util_dat.ToDat(dbg, cv, col, val);
    }

    private void ToDatL(ContentValues cv, String col, long val) {
        util_dat.ToDatL(dbg, cv, col, val);
    }

    public void disp() {
        if (fDBG && profile.exotic) {
            dbg.DebugBlock("disp", iID_() + " " + Apo(title));
            String p = dbg.cTAG;
            dbg.DebugExotic(p + "0", iID_());
            dbg.DebugExotic(p + "1", ApoEscIn("title", title));
            dbg.DebugExotic(p + "2", ApoEscIn("loc", loc));
            dbg.DebugExotic(p + "3", ApoEscIn("dsc", dsc));
            dbg.DebugTT(4, "due", due);
            dbg.DebugTT(6, "start", start);
            dbg.DebugTT(8, "end", end);
            dbg.DebugExotic(p + "10", Ass("prio", prio));
            dbg.DebugExotic(p + "11", Ass("status", status));
            dbg.DebugExotic(p + "12", Ass("vis", vis));
            dbg.DebugExotic(p + "13", Apo("geo_lat", geo_lat));
            dbg.DebugExotic(p + "14", Apo("geo_long", geo_long));
            dbg.DebugExotic(p + "15", Apo("uid", uid));
            dbg.DebugExotic(p + "16", rrule.disp());
            dbg.DebugTT(17, "orig", orig);
            dbg.DebugExotic(p + "19", Ass("alarm", alarm));
            dbg.DebugExotic(p + "20", Apo("percent", percent));
            dbg.DebugExotic(p + "21", Apo("categories", categories));
            dbg.DebugExotic(p + "22", acc.disp());
            dbg.DebugExotic(p + "24", Ass("modified", util_time.LDateTime(modified, true)));
            dbg.DebugExotic(p + "25", aID_());
            dbg.DebugEndBlock("disp");
        }
    }

    /**
     * Two invalid times count as equal, and otherwise res.eq decides and may record the tag.
     */
    private boolean eq_TZ(STR res, tzTime t1, tzTime t2, String tag) {
        return (!tzTime.is_valid(t1) && !tzTime.is_valid(t2)) || res.eq(t1, t2, tag);
    }

    private debug_calls get_d(debug_calls dbg_arg) {
        return (dbg_arg == null) ? uiapp.du : dbg_arg;
    }

    // compares all fields except the times; res gets the name of the first difference
    public boolean eq_exc(tasks_entry te, STR res, boolean weak_status, boolean fDbg_) {
        String TAG = TAG_S("eq_exc");
        boolean fOK = false;
        if (te == null) {
            res.v = "te==null";
        } else {
            boolean same_status = (status == te.status);
            if (!same_status && weak_status) {
                same_status = is_active(status) && is_active(te.status);
            }
            if (res.eq(title, te.title, "title") && res.eq(loc, te.loc, "loc")
                    && res.eq(dsc, te.dsc, "dsc") && res.eq(prio, te.prio, "prio")) {
                if (!same_status) {
                    res.v = "status";
                } else if (res.eq(vis.i, te.vis.i, "vis") && res.eq(geo_lat, te.geo_lat, "geo_lat")
                        && res.eq(geo_long, te.geo_long, "geo_long")
                        && res.eq(uid, te.uid, "uid", true)
                        && res.eq(hasAlarm, te.hasAlarm, "hasAlarm")) {
                    if (hasAlarm && (alarm != te.alarm)) {
                        res.v = "alarm";
                    } else if (res.eq(percent, te.percent, "percent")
                            && res.eq(categories, te.categories, "categories", true)
                            && eq_TZ(res, compl, te.compl, "compl")
                            && eq_TZ(res, dele, te.dele, "dele")
                            && eq_TZ(res, last, te.last, "last") && res.eq(acc, te.acc, "acc")
                            && res.eq(keep_noGrp, te.keep_noGrp, "keep_noGrp")) {
                        fOK = true;
                    }
                }
            }
        }
        debug_calls dc = get_d(dbg);
        if (!fOK) dc.DebugDB(TAG, Ass("v", res), fDbg_);
        return fOK;
    }

    /**
     * Compares as eq_exc does and then the times and the rule. res ends as "-" whenever no
     * difference name was set, including when everything matches.
     */
    public boolean eq(tasks_entry te, boolean fDbg_) {
        String TAG = TAG_S("eq");
        STR res = Str();
        boolean fOK = false;
        if (eq_exc(te, res, false, fDbg_)) {
            if (!start.eq(te.start)) res.v = "start";
            else if (!end.eq(te.end)) res.v = "end";
            else if (!due.eq(te.due)) res.v = "due";
            else if (!nextD.eq(te.nextD)) res.v = "next";
            else if (!rrule.eq(te.rrule)) res.v = "rrule";
            else if (!orig.eq(te.orig)) res.v = "orig";
            else fOK = true;
        }
        if (empty(res)) res.v = "-";
        debug_calls dc = get_d(dbg);
        if (!fOK) dc.DebugDB(TAG, Ass("v", res), fDbg_);
        return fOK;
    }

    /**
     * Uses the time object when it exists, otherwise the raw millis from Dat_small.
     */
    public boolean valid_due() {
        return (due != null) ? due.is_valid() : (m_due != 0);
    }

    public boolean valid_start() {
        return (start != null) ? start.is_valid() : (m_start != 0);
    }

    public boolean valid() {
        return valid_due() || valid_start();
    }

    public long RR_offs() {
        return util_rrule.RR_offs(start, due);
    }

    public boolean is_date() {
        // Takes due when it is valid, else start, and reports whether that time is date-only.
        return ((valid_due() ? due : start) != null) && (valid_due() ? due : start).is_date();
    }

    public tzTime start_due_dc() {
        // Completed and cancelled tasks return marker times instead of real dates.
        if (done()) return new tzTime("done");
        else if (cancel()) return new tzTime("cancel");
        else return start_due();
    }

    public tzTime start_due() {
        // Prefers start over due. When both objects are null it builds a time from the raw millis.
        return ((start == null) && (due == null)) ? new tzTime(m_start_due()) : (start.is_valid() ? start : due);
    }

    public tzTime due_start() {
        // Prefers due over start, with the same fallback to raw millis.
        return ((start == null) && (due == null)) ? new tzTime(m_due_start()) : (due.is_valid() ? due : start);
    }

    private long m_start_due() {
        return (m_start != 0) ? m_start : m_due;
    }

    private long m_due_start() {
        return (m_due != 0) ? m_due : m_start;
    }

    public static boolean RR_base(tasks_entry te) {
        return (te != null) && te.RR_base(STR.s_null);
    }

    public boolean RR_base() {
        return RR_base(STR.s_null);
    }

    public boolean RR_b___() {
        return is_b___ || (RR_base() && !tzTime.is_valid(nextD));
    }

    /**
     * A recurring base has a valid time and a valid rule. A non-null UID also requires the same
     * uid.
     */
    public boolean RR_base(String UID) {
        return valid() && rrule.valid() && ((UID == null) || eq(UID, uid));
    }

    /**
     * A valid orig marks this entry as one occurrence of a recurring task.
     */
    public boolean RR_orig() {
        return tzTime.is_valid(orig);
    }

    public boolean RR() {
        return RR_orig() || RR_base();
    }

    /**
     * An occurrence with its own times is a changed exception, and one without them is a deleted
     * occurrence.
     */
    public boolean RR_exc() {
        return RR_orig() && valid();
    }

    public boolean RR_del() {
        return RR_orig() && !valid();
    }

    /**
     * Entries hidden from normal lists: deleted occurrences and bases that have no valid next date
     * or are flagged is_b___.
     */
    public boolean RR_ignore() {
        return RR_del() || RR_b___();
    }

// --------------------- Selections

    public static int Get_A(String s0, boolean force) {
        return !SDK_util.eq(s0, -2L) ? IntOf(s0) : (!force ? -2 : (setup.TASK_sel() ? setup.TASK_m() : -1));
    }

    /**
     * The inverse of Get_A: with force, an alarm equal to the setup default is stored as -2 so it
     * follows later changes to the default.
     */
    public static int Set_A(int A0, boolean force) {
        return !force ? A0 : ((setup.TASK_sel() ? setup.TASK_m() : -1) == A0) ? -2 : A0;
    }

    public boolean noPrio() {
        return done() || cancel();
    }

    private boolean noPrio_kp() {
        return done_kp() || cancel_kp();
    }

    /**
     * True only when both the current status and the kept sort status are completed or cancelled.
     */
    public boolean noPrio_both() {
        return noPrio() && noPrio_kp();
    }

    public boolean needsAction() {
        return status == 1;
    }

    public boolean done() {
        return status == 0;
    }

    private boolean done_kp() {
        return status_kp == 0;
    }

    public boolean cancel() {
        return status == 3;
    }

    private boolean cancel_kp() {
        return status_kp == 3;
    }

    private String PrioTxt() {
        return (prio == 0) || noPrio() ? "" : "" + prio;
    }

    /**
     * Status icon: completed, in progress and cancelled have their own images. Every other status,
     * including 1, uses the plain circle.
     */
    private int PrioImg() {
        switch (status) {
            case 0:
                return R.drawable.tasks_completed;
            case 2:
                return R.drawable.tasks_inprocess;
            case 3:
                return R.drawable.tasks_cancelled;
            default:
                return R.drawable.tasks_circle;
        }
    }

    /**
     * Draws the priority badge: dark when completed or cancelled, the priority text, and the
     * status icon. It does nothing without a view.
     */
    public void UpdatePrio(View prevEmpty) {
        if (prevEmpty == null) return;
        util_base.v4.asDark(prevEmpty, noPrio());
        util_base.setTxt(prevEmpty, PrioTxt());
        util_base.setRscBG(prevEmpty, PrioImg());
    }

    /**
     * Active means status 1 or 2, so 1 against 2 counts as the same.
     */
    private boolean weak_same() {
        // both active counts as same
        return (status == status_sort) || (is_active(status) && is_active(status_sort));
    }

    /**
     * Status for the next tap. A deleted occurrence becomes 3. An unsaved change reverts to
     * status_sv. Completed or cancelled becomes 2. An active task that agrees with its sort status
     * becomes 0, and otherwise it takes status_sort. For example, status 1 with sort status 2
     * gives 0.
     */
    public int newStatus() {
        return RR_del() ? 3 : ((status != status_sv) ? status_sv : (noPrio() ? 2 : (weak_same() ?
                0 : status_sort)));
    }

    /**
     * Hashes the fields in a fixed order with the cursor column numbers. The resolved group list
     * replaces categories and account when geT__cats is set. For repeating tasks each exception
     * time in exc_li is moved into this task's zone in place and hashed as well. Errors are only
     * logged, and the hash built so far is returned.
     */
    public long GetHash(String tag, list_util<tzTime> exc_li, boolean HT_, boolean geT__cats) {
        dbg.Time_BEGIN_blk("GetHash", tag);
        hasher = new hash_ops(datastore.ds_TSK, HT_, true, "\n", false, dbg, fDBG);
        String tzName,rr;
        try {
            rr = rrule.get();
            hasher.H(1, title, "title");
            hasher.H(2, loc, "loc");
            hasher.H(3, dsc, "dsc");
            hasher.HZ(4, due, "due");
            hasher.HZ(6, start, "start");
            hasher.HZ(8, end, "end");
            hasher.H(10, prio, "prio");
            hasher.H(11, status, "status");
            hasher.H(12, vis, "vis");
            hasher.H(13, geo_lat, "geo_lat");
            hasher.H(14, geo_long, "geo_long");
            hasher.H(15, uid, "uid");
            hasher.H(16, rr, "rrule");
            hasher.HZ(17, orig, "orig");

            hasher.H(19, alarm, "alarm");
            hasher.H(20, percent, "percent");
            if (geT__cats) {
                String g = list_STR.toStr(groups, ",");
                hasher.H(21, g, "groups");
            } else {
                hasher.H(21, categories, "categories");
                hasher.H(22, acc.name, "acc.name");
                hasher.H(23, acc.type, "acc.type");
            }
            if (!empty(rr) && (exc_li != null)) {
                tzName = myTZ(false, null);
                // When myTZ finds no date-only time, the exceptions take due's own zone.
                if ((tzName == null) && (due != null))
                    tzName = due.tz;
                exc_li.start();
                tzTime exc_T;
                while (exc_li.hasNext()) {
                    exc_T = exc_li.next();
                    exc_T.assign(exc_T.TimeMilli(), tzName);
                    if (HT_) hasher.HT("X", exc_T);
                    else {
                        if (fDBG) hasher.name = "EXDATE";
                        // Exception times are hashed with mult switched off, and it is switched
                        // back on right after.
                        hasher.mult = false;
                        hasher.HashStep(exc_T.time);
                        hasher.mult = true;
                    }
                }
            }
            hasher.H1_doit();
        } catch (Exception ex) {
            if (fDBG) dbg.DebugStack("GetHash", ex);
        }
        dbg.Time_END_blk("GetHash");
        return hasher.h;
    }

    /**
     * Looks up the colour of this entry's account in the datastore's colour table and caches it in
     * acc_col. Missing info, an out-of-range index or a colour of 0 all return 0xFF000000.
     */
    public int AccCol(db_info dBI) {
        if (dBI == null) return 0xFF000000;
        datastore ds = datastore.dsN(dBI.dbN);
        if ((ds == null) || (ds.u == null)) return 0xFF000000;
        int n = dBI.inUse_index(acc, true);
        if ((n < 0) || (n >= ds.u.n())) return 0xFF000000;
        acc_col = ds.u.col(n);
        return (acc_col == 0) ? 0xFF000000 : acc_col;
    }

    /**
     * Shows the deleted or exception repeat icon for occurrences and the plain one for bases. The
     * icon is visible only when repeat display is on and the entry recurs.
     */
    public void RepIcon(View v) {
        util_base.setRscBG(v, (RR_orig() ? (RR_del() ? R.drawable.repeat_deleted : R.drawable.repeat_exception) : R.drawable.repeat));
        util_base.Visible(v, enabled.tasksRR && RR());
    }

    /**
     * Takes the first entry of te_hd with the same uid and a rule as the base. baseDiff becomes
     * its due minus start when both times are valid, and stays 0 otherwise.
     */
    public void Get_BaseDiff() {
        baseDiff = 0;
        for (list_util<tasks_entry> it = new list_util<tasks_entry>(te_hd); it.hasNext(); ) {
            tasks_entry p = it.next();
            if (eq(p.uid, uid) && !p.rrule.empty()) {
                if (p.start.is_valid() && p.due.is_valid()) baseDiff = p.due.TimeMilli() - p.start.TimeMilli();
                break;
            }
        }
    }

    // ---------------------------------------------------------------------

    private tzTime Set_DuePrep() {
        Time_BEGIN("Set_DuePrep");

        // The cached texts are rebuilt only when either one is missing, so a changed m_next needs
        // Set_Due(true).
        boolean wrong_stamp = (rD == null || rDT == null);

        tzTime jT_ = tzTime.tzTime_sys(m_next, t_is_date);
        if (wrong_stamp) {
            rD = jT_.LDate(false);
            // Date-only times show just the date, and others show date and time.
            rDT = jT_.is_date() ? rD : jT_.LDateTime(tzParams.dt_LF);
        }
        Time_END("Set_DuePrep");
        return jT_;
    }

    /**
     * Fills the display texts and due_col. Completed or cancelled tasks get one fixed colour.
     * Today and tomorrow get the default colour and their words in place of the date. Other open
     * tasks get one colour when the time is already past and another when it is still ahead.
     */
    public void Set_Due(boolean force) {
        if (force) rD = null;
        String TAG = "Set_Due " + Bo(rD != null);
        Time_BEGIN(TAG);
        tzTime jT_ = Set_DuePrep();

        ddd = rD;
        dsd = rDT;
        boolean noP = noPrio();
        due_col = (noP) ? 0xFFAAAAAA : 0xFFF18318;
        long nMS;
        // The word for today replaces the date inside the date-time text too, so both texts read
        // the same.
        if (SDK_util.eq(ddd, nowS)) {
            ddd = RS(R.string.today);
            dsd = ReplaceAll(dsd, nowS, ddd);
        } else if (SDK_util.eq(ddd, tomS)) {
            ddd = RS(R.string.tomorrow);
            dsd = ReplaceAll(dsd, tomS, ddd);
        } else if (!noP) {
            nMS = (jT_ == null) ? 0 : jT_.TimeMilli();
            due_col = (now > nMS) ? 0xFFFF0000 : 0xFF00833B;
        }

        Time_END(TAG);
    }

    //eof Set_Due

    // --------------------------------------------------------------------------


    public static void SetVisParams() {
        datastore ds = datastore.ds_TSK;
        boolean fWidg = !ds.kDisp && enabled.tasksWidget;
        wMode = (screenshot.active() ? 1 : ds.kSelectMode);
        wAll = !fWidg && (wMode == 1);
        wRR = !fWidg && (wMode == 5);
        wm = fWidg ? 1 : wMode;
    }

    // sMode: 1 all, 2 undone, 3 past, 4 today/tomorrow, 5 repeating, 6 future
    public boolean IsElem(int sMode) {
        boolean SFM_RR = (sMode == 5);
        if (!SFM_RR && RR_ignore()) return false;
        if (sMode == 1) return true;

        // Fills m_next when nothing has been derived yet, so later callers see a sort time.
        if ((nextD == null) && (m_next == 0)) get_m_next();
        boolean is_date = (nextD != null) ? nextD.is_date() : m_is_date;
        tzTime nD = (nextD == null) ? tzTime.tzTime_sys(m_due_start(), is_date) : nextD;

        if (sMode == 4) {
            String d = nD.LDate(false);
            return eq(d,nowS) || eq(d,tomS);
        }

        if (SFM_RR) {
            if (RR_b___()) return true;
            if (RR() && !RR_del()) {
                boolean x1 = (datastore.ds_TSK.limit1 == 0);
                boolean x2 = (datastore.ds_TSK.limit2 == 0);
                boolean keep = (x1 || !nD.olderThan(util_dat.PastLim(is_date))) && (x2 || !nD.newerThan(util_dat.FutureLim(is_date)));
                return keep;
            }
            return false;
        }

        // -------------------------------------

        if (noPrio_both()) return false;
        if (sMode == 2) return true;
        long next = (nextD != null) ? nextD.TimeMilli() : m_due_start();
        if ((sMode == 3) && (next == 0)) return false;

        long now0 = now;
        // A date-only task dated today counts as future, not past, even though its midnight lies
        // before now.
        if (is_date && eq(nD.LDate(false), nowS)) {
            if (sMode == 3) return false;
            else if (sMode == 6) return true;
        }

        if ((sMode == 3) && (next < now0)) return true;
        if ((sMode == 6) && (next > now0)) return true;

        return false;
    }

    /**
     * Visible when the mode accepts the entry, or when mode 5 is on and the entry is a deleted
     * occurrence. Exceptions also need repeat display on, and flagged bases never show.
     */
    public boolean SelVis() {
        return (wAll || IsElem(wMode) || (wRR && RR_del())) && (enabled.tasksRR || !RR_orig()) && !is_b___;
    }

    // --------------- Search

    private static boolean PChar(String txt, String tag) {
        // Accepts the tag written right after "prio" or after "prio" and a space.
        return eq(txt, "prio" + tag) || eq(txt, "prio " + tag);
    }

    /**
     * Tells whether the search text is a priority query. For example, "prio 2" cuts to "2", which
     * parses above 0, and "prio" alone cuts to empty, which also counts.
     */
    private static boolean prio_cmp(String txt) {
        boolean fOK = PChar(txt, "x") || PChar(txt, "d") || PChar(txt, "c");
        if (!fOK) {
            txt = CutSP(CutBegin(txt, "prio"));
            fOK = (empty(txt) || is_0(txt) || (atoi(txt) > 0));
        }
        return fOK;
    }

    /**
     * Converts the stored search text twice through span.WC_Prep, once without and once with the
     * final flag. The second result becomes the wildcard, and the first, lower-cased, becomes
     * tasks_low.
     */
    public static void prep_wc(boolean fDbg, boolean also_restart) {
        String t_ = TAG_S("prep_wc");
        String t2 = span.WC_Prep(fDS.wc_search_txt, false);
        String t3 = span.WC_Prep(t2, true);
        wc = new Wildcard(t3);
        tasks_low = ToLower(t2);
        with_prio = prio_cmp(tasks_low);
        if (fDbg) Log_t(t_, Apo(fDS.wc_search_txt) + " => " + Apo(t3) + " / " + Apo(tasks_low) + " " + Bo("restart", also_restart));
    }

    /**
     * Builds highlight spans only for entries marked found or text-visible. Description and
     * location are shortened unless full display is on. It needs prep_wc and Set_Due to have run
     * first.
     */
    public void span_prep() {
        Time_BEGIN("span_prep");
        spanTit_prep = isFnd_prep ? span.Span(title, wc, tasks_low, false, 10) : null;
        spanDsc_prep = txtVis_prep ? span.Span(dsc, wc, tasks_low, !full(), 10) : null;
        spanLoc_prep = txtVis_prep ? span.Span(loc_geo(), wc, tasks_low, !full(), 10) : null;
        // When the time text equals the date text, a newline is appended to it.
        String T0 = dsd, T = (eq(T0, ddd)) ? T0 + "\n" : T0;
        spanTim_prep = txtVis_prep ? span.Span(T, wc, tasks_low, false, 10) : null;
        Time_END("span_prep");
    }

    private boolean prio_base_match(Wildcard wc, String txt) {
        return wc.match(txt, false) || wc.match("prio" + txt, false) || wc.match("prio " + txt, false);
    }

    /**
     * Completed, cancelled and priority-0 tasks also match "x", except when the search is just
     * "prio". Otherwise the match is against "d", "c" or the priority number, alone or after
     * "prio".
     */
    public boolean prio_match() {
        if (noPrio() || (prio == 0)) {
            if (eq(CutSP(tasks_low), "prio")) return false;
            if (prio_base_match(wc, "x")) return true;
        }
        String P = done() ? "d" : cancel() ? "c" : "" + prio;
        return prio_base_match(wc, P);
    }

    // ------------------------------- UI

    private String GeoS(double d) {
        int dg = 6;
        return Cut_0E(RealStr(d, 0, dg));
    }

    /**
     * A string that is exactly "0.0" after Cut_0E is kept as is. Any other value that clamps and
     * formats to "0.0" becomes empty, so an unset coordinate shows nothing.
     */
    private String dV(String s0, boolean isLat) {
        if (empty(s0)) return "";
        s0 = Cut_0E(s0);
        if (eq(s0, "0.0")) return s0;
        String r = dV(atod(s0), isLat);
        if (eq(r, "0.0")) return "";
        return r;
    }

    /**
     * Latitude is clamped to ±90 and longitude to ±180, and then formatted with up to 6 digits;
     * 95.0 as a latitude becomes 90.
     */
    private String dV(double d, boolean isLat) {
        double lim = isLat ? 90.0 : 180.0;
        d = lim(d, -lim, lim);
        String r = GeoS(d);
        return r;
    }

    public String geo_get() {
        return geo_get("   ");
    }

    /**
     * Returns empty only when both coordinates are empty. A single missing side is shown as "0.0".
     */
    public String geo_get(String sep) {
        String s1 = dV(geo_lat.v, true), s2 = dV(geo_long.v, false);
        boolean e1 = empty(s1), e2 = empty(s2);
        return (e1 && e2) ? "" : (e1 ? "0.0" : s1) + sep + (e2 ? "0.0" : s2);
    }

    public void geo_set(double lat, double lng) {
        geo_lat.v = dV(lat, true);
        geo_long.v = dV(lng, false);
    }

    /**
     * Needs at least two space-separated parts after CutSpec, with latitude first. Fewer parts
     * clear both coordinates.
     */
    public void geo_set(String loc) {
        loc = CutSpec(loc, true, true);
        String[] p = Split(loc, " ");
        Log_t("geo_set", Apo(loc) + " " + Len(p));
        boolean fOK = (Len(p) >= 2);
        geo_lat.v = fOK ? dV(p[0], true) : "";
        geo_long.v = fOK ? dV(p[1], false) : "";
    }

    /**
     * The location text when there is one, else the coordinates.
     */
    public String loc_geo() {
        return empty(loc) ? geo_get() : loc;
    }

    //eof geo_

    private void chg(tzTime tt, String mtz) {
        if (tt.is_valid() && !eq(tt.tz, mtz)) {
            String TAG = "chg " + tt.tz + " / " + mtz;
            Time_BEGIN(TAG);
            tt.new_tz(mtz);
            Time_END(TAG);
        }
    }

    /**
     * An empty zone leaves every time as read. Otherwise all four times move to "DATE" when the
     * first valid one is date-only, and to mTZ_ when it is timed or none is valid.
     */
    private void sysTZ_conv(String mTZ_) {
        Time_BEGIN("sysTZ_conv");
        if (!empty(mTZ_)) {
            String mtz = myTZ(true, mTZ_);
            chg(due, mtz);
            chg(start, mtz);
            chg(end, mtz);
            chg(orig, mtz);
        }
        Time_END("sysTZ_conv");
    }

    // needs action (1) or in progress (2)
    private boolean is_active(int st) {
        return st == 1 || st == 2;
    }

}
