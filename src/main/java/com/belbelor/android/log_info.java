/*
 * Parses one tab-separated sync log line into fields and renders those fields into Android views
 * for a log list and a detail screen. LogInfo builds an instance from the text and resolves its
 * datastore icon and display strings. The static vis_nth and vis_cnt walk the shared static list
 * l_hd, decide where a new bar starts through is_newBar against static last-seen values, and
 * attach the following logs to each bar's k and kM element lists through fill_icons. The set_v*
 * and Info_Detail methods read newBar, k, kM and nth, so their output depends on that grouping
 * having run. Within one bar, set_vDT must run before set_vDur because it computes the duration
 * text and the widths that set_vDur uses.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavia.R;
import com.belbelor.BOOL;
import com.belbelor.STR;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.uiapp;

@SuppressWarnings("unused")
public class log_info {
    /**
     * Matches the highest version that assign reads a field for: the delayed count is read only
     * when lVers is at least 20.
     */
    public static final int LOG_VERSION = 20;
    /**
     * Shown in place of a profile name or WiFi label when the logs grouped in one bar disagree on
     * it.
     */
    private static final String MIXED = "   *mixed*";

    public String pName = ""; // the corresponding profile name
    public int icon_ID = 0;
    public Activity a = null;

    /**
     * Elements shown as icons for this bar; fill_icons starts it with this log itself and, in
     * multi-log mode, adds the following logs too.
     */
    public list_util<log_elem> k = null;
    /**
     * Elements of every log grouped under this bar, with this log first; kMulti and the error
     * checks read it.
     */
    public list_util<log_elem> kM = null;
    /**
     * Empty fallback that kMulti returns while k or kM is still null, so callers can iterate
     * without a null check.
     */
    public list_util<log_elem> kZ = new list_util<>();

    /**
     * Format version taken from a leading "#" token; it is 1 when the line has no such token, and
     * it decides which fields assign reads.
     */
    public int lVers;
    public String dsName;
    public String tStart;
    public String tEnd;
    public boolean forceSlow;
    public int syncMode;
    public short err;
    public String client;
    public int rClient;
    public int sent;
    public String server;
    public int rServer;
    public int received;
    public int lType;
    /**
     * Log type used for display; it starts as lType, and in multi-log mode each grouped log that
     * has log data overwrites it.
     */
    public int lType_C;
    public int lMode;
    public int lCnt;
    public boolean tSync; // time Sync
    public boolean pSync; // push Sync
    public boolean oSync; // observer Sync
    public boolean early; // unfinished
    public int lMPS;
    public String sessionID; // session
    public String sessionID_disp;
    public String remotePath, maxmsgsize
            , hiddenOpts
            , cpu        // CPU type
            , battery, remoteUri, remoteDesc, remoteInfo;
    public int vSDK; // API level
    public long bytesIn, bytesOut;
    public int retries, delayed;

    public String syID, fVV, tWifi, devID, pVers;
    public String badContent = null;
    public boolean nothing;
    public String dsInfo1 = "", dsInfo2 = "", wifiInfo = "";
    public boolean newVers = false;

    public boolean newBar = false; // separate bar (time stamp)
    /**
     * Cached result of is_newBar; while it is set, is_newBar returns true at once.
     * init_last_values clears it on every header before a pass.
     */
    public boolean newBar_sv = false; // saved value (recursive call)
    /**
     * Set by is_newBar when this log's lCnt differs from the last header it committed.
     */
    public boolean new_lCnt_A = false;
    /**
     * Set by vis_nth when this header's lCnt differs from the header before it in the visible
     * list; the first header is compared with -1.
     */
    public boolean new_lCnt_C = false;

    /**
     * Width for the date line, computed by BarWidths as the block width minus duringW.
     */
    private int titleW = 0;
    public int duringW = 0;
    public String tTim = "", pVers_last = "";
    public boolean noLogs = true, titV = false, rosa = false;
    /**
     * nth is -1 in list view; 0 or more limits the detail and info methods to the first element
     * and turns off the mixed-value checks. eCnt is -1 for logs before version 17 and 0 for empty
     * logs.
     */
    public int nth = -1, eCnt;
    /**
     * All log headers in scan order; vis_slow, next_li and fill_icons advance its one shared
     * iterator, so their calls must not interleave.
     */
    public static list_util<log_info> l_hd = null;
    /**
     * Header list that fill_icons scans outside multi-log mode, starting after this log.
     */
    public static list_util<log_info> l_cp = null;
    /**
     * closeT treats a log as closed when its lCnt differs from this value.
     */
    public static int l_lCnt = -1;
    /**
     * Count of visible entries found by the last full pass, returned by vis_cnt.
     */
    private static int l_cnt;
    public static final int N_ICONS = 32;

    /**
     * Empty text makes assign set noLogs and show the empty-log version text.
     */
    public log_info(Activity activity) {  // special bar
        assign(activity, "");
    }

    public log_info(Activity activity, String logText) {
        assign(activity, logText);
    }

    /**
     * Title bar variant: it only stores both versions and sets titV so that special() is true;
     * nothing is parsed.
     */
    public log_info(Activity a, String pVers, String p_l) {
        this.a = a;
        titV = true;
        this.pVers = pVers;
        pVers_last = p_l;
    }

    /**
     * Every NextStr, NextInt and similar call advances the same tokenizer, so reading one field
     * for the wrong version shifts every later value; each optional field is read only when lVers
     * is high enough.
     */
    private void assign(Activity activity, String logText) {
        util_base.Time_BEGIN_("assign main");
        util_base.Time_BEGIN_("a");

        this.a = activity;
        tokens tz = new tokens(logText, "\t");
        tokens t = new tokens(tz.NextStr(), " ");
        String t0 = "";

        pVers = " ";
        sessionID = "";
        remotePath = "";
        maxmsgsize ="";
        hiddenOpts = "";
        lCnt = 0;
        lMPS = 0;

        lVers = 1;
        t0 = t.NextStr();
        dsName = t0;
        // A leading "#" carries the version, e.g. "#12" gives lVers 12, after which pVers,
        // sessionID, remotePath, lCnt and lMPS are read before the real datastore name; without it
        // the first token is already dsName.
        if (t0.startsWith("#")) {
            t0 = util_base.SubStr(t0, 1);
            lVers = util_base.atoi(t0);
            if (lVers >= 10) {
                pVers = t.NextStr();
                sessionID = t.NextStr();
            }
            if (lVers >= 12) {
                remotePath = t.NextStr();
            }
            // lCnt is read before lMPS, so from version 7 on the counter precedes the MPS value in
            // the line.
            if (lVers >= 7) {
                lCnt = t.NextInt();
            }
            if (lVers >= 6) {
                lMPS = t.NextInt();
            }
            t0 = t.NextStr();
            dsName = t0;
        }
        util_base.Time_END_("a");

//   === Init log-Info
        util_base.Time_BEGIN_("b");

        tStart = lVers >= 3 ? t.NextStr() : "";
        tEnd = t.NextStr();
        // When the token in the end-time position equals "20012", the line has no datastore name:
        // the values shift back one place, so the supposed dsName is the start time, the supposed
        // tStart is the end time, and err is set to 20012.
        if (util_base.eq(tEnd, "20012")) {
            err = 20012;
            tEnd = tStart;
            tStart = dsName;
            dsName = "<none>";
        } else {
            err = t.NextShort();
        }
        util_base.Time_END_("b");

//   === Init log-Info
        util_base.Time_BEGIN_("c");

        forceSlow = t.NextBool();
        syncMode = t.NextInt();

        client = t.Stats(false);
        rClient = t.NextInt();
        sent = t.NextInt();

        server = t.Stats(false);
        rServer = t.NextInt();
        received = t.NextInt();

        lType = t.NextInt();
        lMode = t.NextInt();
        util_base.Time_END_("c");

        // The sync ID doubles as a flag: "true" or a positive number marks a time sync and is then
        // cleared, "false" and "0" are cleared too, and the words "push", "obsv", "taob" or
        // "early" select push, observer or early display.
        syID = lVers < 2 ? "" : t.NextStr();
        tSync = lVers >= 2 && (util_base.eq(syID, "true") || util_base.atoi(syID) > 0);
        if (tSync || util_base.eq(syID, "false") || util_base.eq(syID, "0"))
            syID = "";
        pSync = util_base.eq(syID, "push");
        oSync = util_base.eq(syID, "obsv") || util_base.eq(syID, "taob");
        early = util_base.eq(syID, "early");

        tWifi = lVers >= 4 ? t.NextStr() : "-";
        // Version 5 alone stores lMPS after the WiFi field instead of in the header.
        if (lVers == 5)
            lMPS = t.NextInt();
        devID = lVers >= 8 ? t.NextStr() : "-";

        eCnt = lVers >= 17 ? t.NextInt() : -1;

        // The profile name is whatever remains of the first tab field, so it may contain spaces.
        pName = t.RemaStr();

        // A log with no client or server statistics and zero in all four counters counts as having
        // changed nothing; toBW, ignore and the info texts rely on this.
        nothing = util_base.eq(client, "-")
                && util_base.eq(server, "-")
                && rServer == 0
                && rClient == 0
                && received == 0
                && sent == 0;
        util_base.Time_END_("assign main");

        util_base.Time_BEGIN_("assign rema");
        // For older versions each missing field gets "-" or 0, so display code can test every
        // field the same way; badContent takes all text that remains.
        if (lVers >= 9){
            remoteUri = lVers >= 11 ? tz.NextStr() : "-";
            remoteDesc = lVers >= 11 ? tz.NextStr() : "-";
            remoteInfo = lVers >= 11 ? tz.NextStr() : "-";
            maxmsgsize = lVers >= 14 ? tz.NextStr() : "-";
            hiddenOpts = lVers >= 13 ? tz.NextStr() : "-";

            cpu = lVers >= 16 ? tz.NextStr() : "-";
            vSDK = lVers >= 16 ? tz.NextInt() : 0;
            bytesOut = lVers >= 15 ? tz.NextLong() : 0;
            bytesIn = lVers >= 15 ? tz.NextLong() : 0;
            battery = lVers >= 18 ? tz.NextStr() : "-";
            retries = lVers >= 19 ? tz.NextInt() : 0;
            delayed = lVers >= 20 ? tz.NextInt() : 0;

            badContent = tz.RemaStr();
        }

        noLogs = util_base.empty(logText);
        // An empty log still gets a bar: its version line shows the empty-log resource text, and
        // the error count is zeroed.
        if (noLogs) {
            newVers = true;
            pVers = "  " + util_base
                    .RS(R.string.log_empty); // show the version even if the log is empty
            eCnt = 0;
        }
        util_base.Time_END_("assign rema");
    }

    /**
     * Identifies a log by counter, MPS value and datastore name together.
     */
    public boolean fnd(int cnt, int mps, String name) {
        return lCnt == cnt && lMPS == mps && util_base.eq(dsName, name);
    }

    /**
     * Only an error count of 0 or 1 marks a retry; -1, used for old versions, does not.
     */
    private boolean is_retry() {
        return eCnt >= 0 && eCnt < 2;
    }

    public boolean rAllErr() {
        return is_retry() && E_AllErr();
    }

    /**
     * A retry in which every grouped log failed is hidden unless the hidden tsync_rosa switch is
     * on.
     */
    public boolean rSuppress() {
        return rAllErr() && !hidden.tsync_rosa;
    }

    private boolean isUnk() {
        return icon_ID == R.drawable.icon_unknown;
    }

    /**
     * A log with the unknown datastore icon is never drawn black-and-white or red, whatever its
     * content.
     */
    public boolean toBW() {
        return nothing && !isUnk();
    }

    public boolean toRed() {
        return err != 0 && !isUnk();
    }

    /**
     * Red logs use mode 2; all others get their mode from bw.IMode, using the sync settings and
     * the no-change flag.
     */
    public int toMode() {
        return toRed() ? 2 : bw.IMode(forceSlow, syncMode, true, toBW(), false);
    }

    public boolean special() {
        return titV || rosa;
    }

    /**
     * Title and rosa bars, hidden retries and logs closed by closeT are not drawn as ordinary
     * entries.
     */
    public boolean sup() {
        return special() || rSuppress() || closeT();
    }

    /**
     * A log has log data when it has a log type or a battery value.
     */
    public boolean with_logs() {
        return lType != 0 || !util_base.empty_or_M(battery);
    }

    private boolean onBatt() {
        return lType == 0 && util_base.SameEnd(battery, "%");
    }

    /**
     * Reduces a battery value ending in "USB" or "AC" to just that word, and appends "^" when
     * delayed is 1.
     */
    private String batt() {
        String b = battery;
        if (util_base.SameEnd(b, "USB"))
            b = "USB";
        else if (util_base.SameEnd(b, "AC"))
            b = "AC";
        return util_base.is_1(delayed) ? b + "^" : b;
    }

    // true if the last element of kM belongs to this log
    public boolean kM_last() {
        // r is overwritten on each pass, so only the last element decides; a null or empty kM
        // gives false.
        boolean r = false;
        if (kM != null)
            for (log_elem e : kM.li)
                r = e.l == this;
        return r;
    }

    public list_util<log_elem> kMulti(boolean mixed) {
        // mixed picks the grouped list kM, otherwise the icon list k; a null list falls back to
        // the empty kZ.
        list_util<log_elem> r = mixed ? kM : k;
        return r == null ? kZ : r;
    }

    public list_util<log_elem> kStd() {
        return kDetail(false);
    }

    public list_util<log_elem> kDetail() {
        return kDetail(true);
    }

    public list_util<log_elem> kDetail(boolean long_str) {
        // The long form uses the grouped list when log.lDetail_n is negative; the short form uses
        // it only for a log closed by closeT.
        return kMulti(long_str ? log.lDetail_n < 0 : closeT());
    }

    public int nIcons() {
        // Caps the icon count at N_ICONS, so a bar with 40 elements shows 32 icons.
        return util_base.Min(k == null ? 0 : k.size(), N_ICONS);
    }

//------

    public int VV_Icon() {
        // For the CON datastore a mode of 0 becomes 2 when custom.an20_plus is true and 1
        // otherwise.
        int mo = lMode;
        boolean con = util_base.eq(dsName, datastore.ds_CON.dsName);
        if (mo == 0 && con) mo = custom.an20_plus() ? 2 : 1;

        int icon = 0;
        // Checks the first 16 datastores by name; a match also sets fVV to the display name, and
        // no match leaves icon 0, which becomes the unknown icon.
        for (int ds = 0; ds < 16; ds++) {
            datastore dS = datastore.dsN(ds);
            if (util_base.eq(dsName, dS.dsName)) {
                fVV = util_base.disp_Nm(dS, true);
                icon = dS.draw.AIcon(mo);
                break;
            }
        }
        if (icon == 0) icon = R.drawable.icon_unknown;
        return icon;
    }

    /**
     * The constructor parses first; the private LogInfo then needs dsName and tWifi already
     * filled.
     */
    public static log_info LogInfo(Activity activity, String logText) {
        util_base.Time_BEGIN_("LogInfo new");
        log_info r = new log_info(activity, logText);
        util_base.Time_END_("LogInfo new");

        util_base.Time_BEGIN_("LogInfo call");
        r.LogInfo();
        util_base.Time_END_("LogInfo call");
        return r;
    }

    private void LogInfo() {
        // fVV must start as the raw name, because VV_Icon overwrites it only when a datastore
        // matches.
        fVV = dsName;
        icon_ID = VV_Icon();

        // Normalises the WiFi token: a "_3" ending is cut, "-_4" becomes "no WiFi" and "-_1"
        // becomes "-".
        tWifi = util_base.CutEnd(tWifi, "_3");
        if (util_base.eq(tWifi, "-_4")) tWifi = "no WiFi";
        if (util_base.eq(tWifi, "-_1")) tWifi = "-";

        dsInfo1 = fVV;
        if (!util_base.eq(dsInfo1, "<none>"))
            dsInfo1 += ": " + util_base.SyncModeStr(forceSlow, syncMode, true);
        // Early logs get a blank second info line; otherwise it repeats dsInfo1 and appends the
        // WiFi text in parentheses unless that text is "-".
        if (early) dsInfo2 = " ";

        else {
            wifiInfo = "";
            dsInfo2 = dsInfo1;
            String wifi = TWifi();
            if (util_base.eq(wifi, "-")) ;
            else {
                wifiInfo = util_base.Parans(wifi);
                dsInfo2 += "  " + wifiInfo;
            }
        }
    }

    public void set_vBarV(View vTop, View vVers, View vBottom, boolean first) {
        // An empty log that is not a title bar shows only the version line, in bar colour with
        // white text; the separators above and below stay hidden.
        final boolean empty = noLogs && !titV;
        final boolean show = noLogs || first || special();
        if (show) {
            int bg = rosa ? 0xfff8eeee : empty ? util_disp.BarColor(false) : Color.LTGRAY;
            int fg = rosa ? Color.BLACK : empty ? Color.WHITE : 0xff007700;
            // The first entry shows only the current version; later entries show pVers, then "==>"
            // and the previous version.
            String last = first ? "" : pVers_last;
            util_base.setTxt(vVers, "  " + util_base.Combine(pVers, "  ==>  ", last));
            util_base.setColorBG(vVers, bg);
            util_base.setColor(vVers, fg);
        }
        util_base.VisibleGone(vTop, show && !empty);
        util_base.VisibleGone(vVers, show);
        util_base.VisibleGone(vBottom, show && !empty);
    }

    public boolean is_light() {
        // Light display applies to MPS logs and to hidden all-error retries.
        return lMPS > 0 || rSuppress();
    }

    private void setCol_light(View v, boolean mixed) {
        int c = is_light() ? Color.GRAY : Color.WHITE;
        // In mixed mode the colour follows the grouped logs: a red element wins at once, otherwise
        // any element that is not black-and-white gives blue for time sync or green. Early logs
        // are always gray.
        if (mixed && kM != null) {
            for (log_elem e : kM.li) {
                if (e.isRed()) {
                    c = Color.RED;
                    break;
                }
                if (!e.isBW()) c = tSync ? Color.BLUE : 0xff097d42;
            }
        }
        util_base.setColor(v, early ? Color.GRAY : c);
    }

    // duration as minutes and seconds
    private void DurationStr(long secs) {
        tTim = "";
        // A negative value means the duration is unknown and yields a single space.
        if (secs < 0) {
            tTim += " ";
            return;
        }
        // At least one second is shown, so 0 becomes 1".
        long s = util_base.Max(secs, 1L);
        long min = s / 60;
        if (min > 0) tTim = min + "' ";
        // Seconds appear only below ten minutes and are padded to two digits after minutes: 125
        // gives 2' 05", while 700 gives just 11'.
        if (min < 10) {
            long sec = s % 60;
            if (min > 0 && sec < 10) tTim += "0";
            tTim += sec + "\" ";
        }
    }

    private long tSecs() {
        // Both times must be present; their millisecond difference is truncated to whole seconds,
        // otherwise the result is -1.
        if (!util_base.empty(tStart) && !util_base.empty(tEnd))
            return (util_time.TimeMilli(tEnd, "") - util_time.TimeMilli(tStart, "")) / 1000;
        return -1;
    }

    private long SecsTot() {
        // Sums only elements whose log starts its own bar, so each bar's duration counts once; an
        // empty list gives -1 and a single element uses this log's own duration.
        list_util<log_elem> L = kStd();
        int n = util_base.Len(L);
        if (n == 0) return -1;
        if (n == 1) return tSecs();
        int tot = 0;
        for (log_elem e : L.li)
            if (e.l != null && e.l.newBar) tot += e.l.tSecs();
        return tot;
    }

    private boolean isNameMixed() {
        list_util<log_elem> L = kStd();
        int n = util_base.Len(L);
        // Only a list entry (nth < 0) with two or more elements can be mixed; each bar-starting
        // element is compared with this log's own name.
        if (n != 0 && n != 1 && nth < 0) {
            String name = pName;
            for (log_elem e : L.li)
                if (e.l != null && e.l.newBar && !util_base.eq(name, e.l.pName)) return true;
        }
        return false;
    }

    private boolean isWifiMixed() {
        list_util<log_elem> L = kStd();
        int n = util_base.Len(L);
        if (n != 0 && n != 1 && nth < 0) {
            String wifi = WifiP();
            for (log_elem e : L.li)
                if (e.l != null && e.l.newBar && !util_base.eq(wifi, e.l.WifiP())) return true;
        }
        return false;
    }

    private String NameMix() {
        int n = util_base.Len(k);
        // Counts the icon list k but compares over kStd; with one icon or none the mixed check is
        // skipped.
        return n == 0 ? "" : n > 1 && isNameMixed() ? MIXED : NameP();
    }

    private String WifiMix() {
        int n = util_base.Len(k);
        return n == 0 ? "" : n > 1 && isWifiMixed() ? MIXED : WifiP();
    }

    private void BarWidths() {
        // The duration column gets the text width of tTim at size 16 plus 15, and the title keeps
        // the rest of the block width; tTim is computed here, before set_vDur shows it.
        int w = util_base.BlkWidth(a, 277);
        long secs = SecsTot();
        titleW = w;
        DurationStr(secs);
        duringW = util_base.GetTxtWidth(tTim, 16) + 15;
        titleW -= duringW;
    }

//------------------------------------------------------------------------------
// Log ListView (log_info at top of line)
//------------------------------------------------------------------------------

    public static TextView prp_vDT(Activity act) {
        return util_disp.TitleView(act);
    }

    public static TextView prp_vDur(Activity act) {
        TextView r = prp_vDT(act);
        util_base.setGravity(r, 5); // right aligned
        return r;
    }

    public static ImageView prp_vTSy(Activity act) {
        return util.ImgView(act, R.drawable.icon_tsync_small);
    }

    private void VisibleBar(View vBar) {
        VisibleBar(vBar, true);
    }

    private void VisibleBar(View vBar, boolean on) {
        // A bar part shows only on a bar start; for a log closed by closeT it shows only when its
        // counter changed or multi-log mode is on.
        util_base.VisibleGone(vBar,
                newBar && on && (!closeT() || new_lCnt_C || logd_M())
        );
    }

    private void set_vBar(View vBar) {
        util_base.setColorBG(vBar, LBarColor());

        VisibleBar(vBar);
    }

    private String NameP() {
        // In screenshot mode the screenshot profile and WiFi values replace the real ones.
        return screenshot.normal() ? screenshot.PROF() : pName;
    }

    private String TWifi() {
        return screenshot.active() ? screenshot.WIFI() : tWifi;
    }

    private String Wifi_Info() {
        return util_base.ABracks(util_base.Peel_D_Quotes(TWifi()));
    }

    private String WifiP() {
        // Tests the real tWifi but formats TWifi, so an empty or "-" value gives no suffix even in
        // screenshot mode; otherwise three spaces precede the formatted text.
        return !util_base.empty(tWifi) && !util_base.eq(tWifi, "-") ? "   " + Wifi_Info() : "";
    }

    private void set_vDT(View vDate, boolean OK) {
        if (vDate == null) return;

        String date = util_base.LDateTime(tEnd);

        BarWidths();

        String name;
        // For list rows (OK false) in multi-log or closed mode the WiFi label replaces the profile
        // name; LineBar passes true and always shows the name.
        boolean wifi = !OK && (logd_M() || closeT());
        if (wifi)
            name = WifiMix();
        else
            name = NameMix();
        // Only a single, unmixed profile name passes last as true to CutName and LimitStr.
        boolean last = !wifi && !util_base.eq(name, MIXED);
        name = profile.CutName(name, 0, last);

        if (enabled.syncSrcDisp && !util_base.empty(syID)) name = " " + syID + name;

        // The battery text goes between date and name when setup.logd_B is on; the whole line is
        // then limited to titleW - 15 at text size 16.
        String params = "  " + date + (setup.logd_B ? "  " + batt() + name : name);
        params = util_base.LimitStr(params, 16, titleW - 15, false, last, false);

        util_base.setW(vDate, titleW);
        util_base.setH(vDate, util_base.getTxtSize(vDate) + 4);
        util_base.setTxt(vDate, params);
        setCol_light(vDate, true);

        VisibleBar(vDate);
    }

    private void set_vDur(View vDuring) {
        if (vDuring == null) return;

        // Relies on duringW and tTim left by BarWidths during set_vDT.
        util_base.setW(vDuring, duringW);
        util_base.setH(vDuring, util_base.getTxtSize(vDuring) + 4);
        util_base.setTxt(vDuring, tTim);
        setCol_light(vDuring, true);

        VisibleBar(vDuring);
    }

//----

    private int LBarColor() {
        final boolean light = is_light();

        // Colours by sync type in the priority observer, push, time, normal; light logs get a much
        // lower alpha, and early logs plain white.
        return early ? Color.WHITE
                : oSync ? light ? 0x20e97f0d : 0x60e97f0d // Orange
                : pSync ? light ? 0x20a040c0 : 0x60a040c0 // Purple
                        : tSync ? light ? 0x200040a0 : 0x500040a0 // Blue
                                : light ? 0x3000a040 : 0x6000a040; // Green
    }

    private void set_vTSy(View vTSy) {
        boolean lowBAT = lowBatt();
        boolean full_lbar = tSync || pSync || oSync;

        int icon = 0;
        boolean large = false;
        // Observer logs use the observer icon, time syncs the configured large icon, and all
        // others the push icon.
        if (oSync) {
            icon = R.drawable.icon_osync_small;
        } else if (tSync) {
            icon = setup.tsync_icon;
            large = true;
        } else {
            icon = R.drawable.icon_psync_small;
        }

        // An observer bar with exactly one icon element shows that log's datastore icon instead,
        // at large size.
        if (oSync && 1 == list_util.size(k)) {
            for (log_elem E : k.li) {
                if (E.l != null) {
                    icon = E.l.VV_Icon();
                    large = true;
                }
            }
        }

        // Low battery passes red mode to the bitmap, and the fourth argument is true only on a bar
        // start of a time, push or observer sync.
        bw.set_bitmap(vTSy, icon,
                bw
                        .moRed(lowBAT),
                newBar && full_lbar,
                !lowBAT, true,
                large);
        // Only time, push and observer syncs show this icon.
        VisibleBar(vTSy, full_lbar);
    }

    /**
     * Expects three version-bar views from ix1 and four bar views from ix2 in this order; set_vDT
     * must precede set_vDur, which uses the widths and text it computes.
     */
    public void set_Bars(RelativeLayout view, int ix1, int ix2) {
        set_vBarV(view.getChildAt(ix1),
                view.getChildAt(ix1 + 1), view.getChildAt(ix1 + 2), false);
        set_vBar(view.getChildAt(ix2));
        set_vDT(view.getChildAt(ix2 + 1), false);
        set_vDur(view.getChildAt(ix2 + 2));
        set_vTSy(view.getChildAt(ix2 + 3));
    }

    public void LineBar(LinearLayout layout) {
        // Builds the same parts as set_Bars in a new bar layout; the cast requires LogBar_Col to
        // return a LinearLayout.
        View Bar = util_base.addView(layout, util_disp.LogBar_Col(a, 0));

        set_vBar(Bar);

        LinearLayout L1 = (LinearLayout) Bar;
        set_vDT(util_base.addView(L1, prp_vDT(a)), true);
        set_vDur(util_base.addView(L1, prp_vDur(a)));
        set_vTSy(util_base.addView(L1, prp_vTSy(a)));
    }

    public boolean multi() {
        return nIcons() > 1;
    }

    public boolean multi_T() {
        return closeT() || multi();
    }

    public ImageView get_vImg(boolean from_left) {
        ImageView vImg = util.ImgView(a);
        // A multi-icon list entry gets an empty icon (index -1); any other gets the first icon.
        set_vImg(vImg, multi() && nth == -1 ? -1 : 0, -1, from_left);
        return vImg;
    }

    public boolean set_vImg(View v, int nth_icon, int xpos, boolean from_left) {
        if (v == null) return false;
        boolean OK = false;
        log_elem E = null;
        // Picks the element at index nth_icon; an index past the end leaves E null and returns
        // false, while -1 yields an empty element.
        if (nth_icon != -1 && k != null) {
            int i = 0;
            for (log_elem e : k.li) {
                if (i++ >= nth_icon) {
                    E = e;
                    break;
                }
            }
        } else {
            E = new log_elem(); // empty icon
        }
        OK = E != null;
        if (OK) {
            E.setImg(v);
            // determine x-position
            int left = from_left || xpos == -1 ? 0
                    : (nIcons() - 1 - xpos) * 60;
            util_base.setPadding(v, left, 5, 10, 0);
        }
        return OK;
    }

    private boolean lowBatt() {
        return E_All() == 20057;
    }

    private int Color_Batt() {
        // Red for low battery, black when running on battery, dark green otherwise.
        return lowBatt() ? Color.RED
                : onBatt() ? Color.BLACK
                        : 0xff007700; // on AC, USB ...
    }

    private int LogColor() {
        int c = 0;
        // Known log types map to fixed colours; any other type, 0 included, falls back to the
        // battery colour.
        switch (lType_C) {
            case 6:
            case 3:
                c = 0xfff18318;
                break;
            case 1:
            case 5:
                c = 0xffff0000;
                break;
            case 4:
                c = 0xff0000ff;
                break;
            case 2:
                c = 0xff007700;
                break;
            default:
                break;
        }
        return c == 0 ? Color_Batt() : c;
    }

    private String LogPerc() {
        // No log data gives an empty string; a log type gives its status text, otherwise the raw
        // battery value.
        return !with_logs() ? "" : lType != 0 ? util_base.LogStatus(lType_C, false) : battery;
    }

    public static TextView prp_vLog(Activity act) {
        TextView r = util_base.TxtViewB(act, 11);
        util_base.setGravity(r, Gravity.CENTER_HORIZONTAL);
        return r;
    }

    public void set_vLog(View v, boolean long_str) {
        if (v == null) return;

        boolean onBatt = onBatt();
        String log = "";
        // The short form is indented, with four extra spaces when on battery.
        if (!long_str) {
            log = " " + (onBatt ? "    " : "");
        }
        log += LogPerc();
        // Text wider than 60 pixels at size 11 is trimmed and split into one word per line.
        if (util_base.GetTxtWidth(log, 11) > 60)
            log = util_base.ReplaceAll(util_base.CutSP(log), " ", "\n");
        // Bold except for plain battery readings; a low battery makes it bold again.
        boolean bold = !onBatt || lowBatt();
        util_base.setBold(v, bold);
        util_base.setTxt(v, log);
        util_base.setColor(v, LogColor());
    }

//------------------------------------------------------------------------------
// Log Info
//------------------------------------------------------------------------------

    public static View prp_vTit(Activity act) {
        TextView v = util_base.TxtViewB(act, 12);
        util_base.setPadding(v,
                0, 7, 0, 0);
        return v;
    }

    public void set_vTit(RelativeLayout view, int ix, boolean is_start) {
        set_vTit(view.getChildAt(ix), is_start, false);
    }

    public void set_vTit(View vTit, boolean is_start, boolean colorize) {
        // A start row shows a blank title; other rows show the second info line in the log's error
        // colour.
        set_vTit(vTit, is_start ? " " : dsInfo2, err, colorize);
    }

    public void set_vTit(View vTit, String txt, short Err, boolean colorize) {
        if (vTit == null) return;
        // colorize shows the mixed marker when a multi entry has differing WiFi labels.
        if (colorize && multi_T() && isWifiMixed()) txt = MIXED;
        util_base.setTxt(vTit, txt);
        util_base.setErrColor(vTit, Err);
        util_base.Visible(vTit, true);
    }

    public short E_All() { // in multi-View
        // Single logs report their own error. Otherwise nonzero errors over kStd are compared:
        // equal ones give that error, differing ones 20023, none 0; e.g. 0, 5, 5 gives 5 and 5, 7
        // gives 20023. With nth set, only the first nonzero error counts.
        if (!multi_T()) return err;
        short firstE = -1;
        for (log_elem Ex : kStd().li) {
            if (Ex.err == 0) continue;
            if (firstE == -1) firstE = Ex.err;
            else if (firstE != Ex.err) {
                firstE = 20023; // first-Err / Last-Err differ -> provide generic Error
                break;
            }
            if (nth >= 0) break;
        }
        return firstE == -1 ? 0 : firstE; // no errors, OR at least all errors equal
    }

    private boolean E_AllErr() {
        // True only when every grouped element has a nonzero error; an empty list also gives true.
        boolean allErr = true;
        for (log_elem Ex : kMulti(true).li) {
            if (Ex.err == 0) {
                allErr = false;
                break;
            }
        }
        return allErr;
    }

    public static View prp_vErr(Activity act) {
        TextView r = util_base.TxtView(act, "");
        util_base.setItalic(r);
        return r;
    }

    public void set_vErr(View v, boolean long_str) {
        // -1 makes set_vErr use E_All.
        set_vErr(v, (short) -1, long_str);
    }

    public void set_vErr(View v, short e, boolean long_str) {
        if (v == null) return;
        if (e == -1) e = E_All();
        String ErrStr = util_error.ErrText(e, long_str);
        // Retries get a " -> RETRY" suffix; the short form also gets right padding and is made
        // visible.
        if (is_retry()) {
            ErrStr += " -> RETRY";
        }
        ErrStr += " ";
        util_base.setTxt(v, ErrStr);
        util_base.setErrColor(v, e);
        if (!long_str) {
            util_base.setPadding(v,
                    0, 0, 10, 0);
            util_base.Visible(v, true);
        }
    }

    public static View prp_vInfo1(Activity act) {
        TextView r = util_base.TxtView(act, "");
        util_base.setPadding(r,
                0,
                3, 10, 10);
        return r;
    }

    public static View prp_vInfo2(Activity act) {
        TextView r = util_base.TxtView(act, 10);
        util_base.setPadding(r,
                0,
                3, 10, 10);
        util_base.setColor(r, Color.BLUE);
        return r;
    }

    public static View prp_vInfo3(Activity act) {
        TextView r = util_base.TxtView(act, 10);
        util_base.setPadding(r,
                0,
                3, 10, 10);
        return r;
    }

    private log_elem[] get_elF(list_util<log_elem> L) { // get elements including final dummy for peek
        // The extra element lets Info_Detail peek at E[i] after the last real element; its err of
        // -1 differs from any error of 0 or above, so the last real element always ends its block.
        int i = 0, nE = L.size();
        log_elem[] E = new log_elem[nE + 1];
        for (log_elem k : L.li)
            E[i++] = k;
        E[nE] = new log_elem();
        E[nE].err = -1; // must be less than zero
        E[nE].info = "";
        return E;
    }

    public void Info_Detail(LinearLayout layout) {
        View v;
        String title;
        boolean more_than_one;

        v = util_base.addView(layout, prp_vTit(a));

        // The header holds the WiFi text plus a line break; in list view it may be replaced by the
        // mixed marker.
        String l_m = "";
        if (!util_base.empty(wifiInfo)) l_m += wifiInfo + "\n";
        set_vTit(v, l_m, err, nth < 0);
        boolean mcolE;
        // Separate error rows appear only when the grouped errors differ, that is when E_All gives
        // 20023.
        mcolE = E_All() == 20023;

        // In single-element mode names and WiFi are never mixed; when they are mixed, each element
        // title gains the profile name and WiFi label.
        if (nth >= 0)
            more_than_one = false;
        else
            more_than_one = isNameMixed();

        boolean mciW;
        mciW = nth >= 0 ? false : isWifiMixed();
        boolean more_than_two = more_than_one || mciW;

        list_util<log_elem> L = kStd();
        int nE = L.size();
        int i = 0;
        log_elem[] E;
        E = get_elF(L);
        boolean lastBLine = true; // advance element pair
        // Consecutive elements with equal error and info form a block: each gets a title row, but
        // error and info rows follow only the block's last element. For errors 0, 0, 5 with equal
        // info, the first two share one info row and the third gets its own. With nth set only the
        // first element is shown, ungrouped.
        while (i < nE) {
            log_elem Ex = E[i];
            i++;
            log_elem Ey = E[i];
            // The first element of a block gets a blank line above its title.
            final boolean start = lastBLine;
            title = start ? "" + "\n" : "";
            title += Ex.title;
            if (more_than_two) title += "\n";
            if (more_than_one) title += util_base.Parans(Ex.l.pName);
            if (more_than_two) title += "    ";
            if (mciW) title += Ex.l.WifiP();
            // set view-values
            v = util_base.addView(layout, prp_vTit(a));
            set_vTit(v, title, Ex.err, false);
            // go ahead?
            lastBLine = nth < 0 && Ex.err == Ey.err && util_base.eq(Ex.info, Ey.info) ? false : true;
            if (lastBLine) {
                if (Ex.err != 0 && mcolE) { // error line
                    v = util_base.addView(layout, prp_vErr(a));
                    set_vErr(v, Ex.err, true);
                }
                v = util_base.addView(layout, prp_vInfo1(a));
                set_vInfo1(v, Ex.info, (short) 0, true);
            }
            if (nth >= 0) break;
        } // log iterator
    }

    public String info() {
        String r = "";
        // Bad content suppresses statistics; a no-change log shows the no-changes text padded with
        // blank lines, others list client, server, rejects and transfer counts.
        if (util_base.empty(badContent)) {
            if (nothing) r = "\n" + util_base.RS(R.string.nochanges) + "\n\n";
            else {
                // stats
                String rejeCS = util.Rejects(rServer, rClient);

                String trans = util.Transfer(received, sent);

                String filler = util_base.RS(R.string.client) + ": " + client + "\n"
                        + util_base.RS(R.string.server) + ": " + server + "\n"
                        + util_base.RS(R.string.rejected) + ": " + rejeCS + "\n"
                        + trans;
                r = filler;
            }
        }
        return r;
    }

    public void set_vInfo1(View v, short e) {
        String first = info();
        set_vInfo1(v, first, e, false);
    }

    public void set_vInfo1(View v, String first, short e, boolean are_errs) {
        boolean have_content = !util_base.empty(badContent);

        // On a bar start with bad content only a space is shown, because set_vInfo3 shows that
        // content; a no-change log with a nonzero e also shows a space.
        boolean OK = !(newBar && have_content);
        STR str = util_base.Str(OK && (!nothing || e == 0) ? first : " ");
        if (OK) {
            // Error lists and logs with a session drop up to two trailing line breaks; no-change
            // logs gain one to three, an extra one each for an error and for log data.
            if (are_errs || !util_base.empty(sessionID)) {
                util_base.CutEnd(str, "\n"); // additional...
                util_base.CutEnd(str, "\n"); // ... line-feeds
            }
            if (!are_errs && nothing) {
                str.v += "\n";
                if (e != 0) str.v += "\n";
                if (with_logs()) str.v += "\n";
            }
        }

        util_base.setTxt(v, str.v);
        util_base.VisibleGone(v, true);
    }

    public void set_vInfo2(View v, boolean long_str) {
        boolean OK = false;
        if (!screenshot.active()) {
            STR str = util_base.Str();
            String devID_last = null;
            // Lists each device ID once per run of equal values, skipping empty ones;
            // single-element mode stops after the first. Screenshot mode hides the view.
            for (log_elem Ex : kDetail(long_str).li) { // multi
                String devID = Ex.l.devID;
                if (util_base.empty_or_M(devID) || util_base.eq(devID, devID_last)) continue;
                util_base.CombineLF(str, devID);
                if (nth >= 0) break;
                devID_last = devID;
            }
            OK = !util_base.empty(str);
            if (OK) util_base.setTxt(v, str.v);
        }
        util_base.VisibleGone(v, OK);
    }

    public void set_vInfo3(View v) {
        boolean OK = false;
        have_content:
        {
            // Bad content shows only on a bar start, below the remote URI.
            OK = newBar && !util_base.empty(badContent);
            if (!OK) break have_content;
            String type = remoteUri;
            String str = type + "\n" + "\n" + badContent;
            util_base.setTxt(v, str);
        }
        util_base.VisibleGone(v, OK);
    }

//------------------------------------------------------------------------------
// Time formatting
//------------------------------------------------------------------------------

    public String toDateSys() {
        // tEnd is read as UTC and converted to the system time zone before formatting.
        tzTime from_UTC = new tzTime(tEnd, "UTC");
        from_UTC.new_tz("system");
        return util_base.toDate(from_UTC.time);
    }

    public static void info_LF(STR str) {
        if (str != null) str.v += "\n";
    }

    public static void info_add(STR str, String tag) { // add value from tag
        // Values that empty_or_M rejects and the literal text "null" are skipped; each kept value
        // starts a new line.
        if (!util_base.empty_or_M(tag) && !util_base.eq(tag, "null")) str.v += "\n" + tag;
    }

    public String info_add() {
        STR info = util_base.Str("");
        // Remote details are left out for logs with bad content.
        if (util_base.empty(badContent)) {
            info_add(info, remoteUri);
            info_add(info, remoteDesc);
            info_add(info, remoteInfo);
        }
        return info.v;
    }

    public void info_add_remoteInfo(STR info) {
        String before = null;
        for (log_elem Ex : kStd().li) {
            log_info L = Ex.l;
            if (L == null) continue;
            String tag = L.info_add();
            // A tag equal to the one before is skipped, so repeated remote details across grouped
            // logs appear once.
            if (!util_base.eq(tag, before)) {
                before = tag;
                util_base.Combine(info, "\n", tag, false);
            }
            if (nth >= 0) break;
        }
    }

    public void info_add_remotePaths(STR info) {
        list_util<log_elem> log_E = kStd();
        // In list view with several elements a leading line break separates the paths; a closing
        // line break is always added.
        if (nth < 0 && log_E.size() > 1) info_LF(info);
        for (log_elem Ex : log_E.li) {
            log_info L = Ex.l;
            if (L == null) continue;
            String remotePath = L.remotePath;
            if (util_base.empty(remotePath)) continue;
            info_add(info, util_base.Ass("remotePath", datastore.disp_rp(remotePath)));
            if (nth >= 0) break;
        }
        info_LF(info);
    }

    public void info_add_bytes(STR info) {
        long bytes_out = 0, bytes_in = 0;
        String session = null;
        for (log_elem Ex : kStd().li) {
            log_info L = Ex.l;
            // Bytes are summed once per session: an element whose session ID equals the one
            // counted just before is skipped, so only consecutive repeats drop out. Nothing is
            // written when both totals are 0.
            if (L == null || util_base.eq(L.sessionID, session)) continue;
            bytes_out += L.bytesOut;
            bytes_in += L.bytesIn;
            session = L.sessionID;
            if (nth >= 0) break;
        }
        if (bytes_out == 0 && bytes_in == 0) return;
        info_LF(info);
        info_add(info, util_base.Ass("bytes out", bytes_out));
        String tag = util_base.Ass("bytes in", bytes_in) + "   / " + util_base.Ass("TOTAL", bytes_out + bytes_in);
        info_add(info, tag);
    }

//------------------------------------------------------------------------------
// Multi log
//------------------------------------------------------------------------------
    public static boolean logd_M() {
        // In screenshot mode multi-log display follows its fMode, 2 or 3; otherwise the setup or
        // hidden switch decides.
        return screenshot.active() ? screenshot.fMode == 2 || screenshot.fMode == 3
                : setup.logd_M || hidden.MLOG;
    }

    public static boolean logd_T() {
        return !screenshot.active() && (setup.logd_T || hidden.TLOG);
    }

    public boolean closeT() {
        // Only in T mode does a log whose counter differs from l_lCnt count as closed.
        return logd_T() && lCnt != l_lCnt;
    }

    private boolean ignore() {
        // With change display on, no-change logs are skipped unless they are title or rosa bars.
        return setup.disp_chg() && nothing && !special();
    }

    private static void init_last_values() {
        // Resets the comparison state before each pass and clears newBar_sv, so every header is
        // judged afresh instead of reusing the previous pass.
        lastTEnd = "";
        lastPName = "";
        lastSession = "";
        lastM = 0;
        lastTSync = false;
        lastCnt = -1;
        lastMPS = -1;
        for (log_info H : l_hd.li) {
            H.newBar_sv = false;
        }
    }

    /**
     * Values of the last header committed by is_newBar, shared by all instances.
     */
    private static String lastTEnd, lastPName, lastSession;
    private static boolean lastTSync;
    private static long lastM;
    private static int lastCnt, lastMPS;

    /**
     * ext commits the result, updating the static last values, newBar and newBar_sv; without ext
     * it only tests.
     */
    private boolean is_newBar(boolean ext) {
        if (newBar_sv) return true;
        boolean OK = false;
        if (ext) new_lCnt_A = false;
        // Title and rosa bars leave OK false and the static values untouched; is_newBar0 adds
        // special() itself.
        if (special()); // newBar = true / false
        else {
            long M = 0;
            // From version 7 a bar starts when the MPS value, counter or session changes, or when
            // the end time is at least an hour past the last: last at 1,000,000 ms and this at
            // 4,600,000 ms starts one. Older logs compare end time, profile and time-sync flag.
            if (lVers >= 7) {
                M = util_time.TimeMilli(tEnd, false);
                new_lCnt_A = lCnt != lastCnt;
                OK = lMPS != lastMPS || new_lCnt_A || M >= lastM + 3600 * 1000
                        || !util_base.eq(sessionID, lastSession);
            } else
                OK = !util_base.eq(tEnd, lastTEnd) || !util_base.eq(pName, lastPName) || tSync != lastTSync;
            if (ext) {
                lastTEnd = tEnd;
                lastPName = pName;
                lastSession = sessionID;
                lastTSync = tSync;
                lastM = M;
                lastCnt = lCnt;
                lastMPS = lMPS;
            }
        }
        if (ext) newBar_sv = newBar = OK;
        return OK;
    }

    private boolean is_newBar0(boolean pos) { // set newBar
        // An MPS log starts a bar only when its counter changed too; title and rosa bars always
        // do.
        return is_newBar(pos) && (lMPS == 0 || new_lCnt_A) || special();
    }

    private log_info fill_icons() { // side effect on newBar
        // In multi-log mode each ordinary log gets its own bar.
        if (logd_M() && !special()) newBar = true; // do not set special views
        lType_C = lType;
        k = new list_util<>();
        k.insert(new log_elem(this));
        kM = new list_util<>();
        kM.insert(new log_elem(this));

        // Multi-log mode consumes l_hd up to the next bar start and returns that header, so the
        // caller uses it next instead of losing it; logs with log data update lType_C, and with
        // change display on black-and-white logs are skipped.
        if (logd_M()) {
            while (l_hd.hasNext()) {
                log_info H = l_hd.next();
                if (H.is_newBar0(true))
                    // end of VisBlock
                    return H;
                if (H.with_logs()) lType_C = H.lType;
                if (setup.disp_chg() && H.toBW()) continue;

                kM.insert(new log_elem(H));
                k.insert(new log_elem(H));
            }
        } else {
            // fill in same Bar...
            util_base.Time_BEGIN_("fill_icons");
            // Otherwise l_cp is scanned from just after this log to the next bar start, tested
            // without committing, and the logs between go into kM only; null is returned.
            boolean incl = false;
            for (log_info H : l_cp.li) {
                if (incl && H.is_newBar0(false)) break;
                if (incl) kM.insert(new log_elem(H));
                if (H == this) incl = true;
            }
            util_base.Time_END_("fill_icons");
        }
        return null;
    }

    private static log_info next_li(log_info H, BOOL rosa_display) { // returns null / newBar
        boolean found_new = false;
        boolean use_it = false;

        while (true) {
            // A null H means the next header is taken from l_hd; null is returned once l_hd is
            // exhausted.
            if (H == null) {
                if (!l_hd.hasNext()) return null;
                H = l_hd.next();
            }
            if (H != null && H.kM != null) {
                // rAllErr needs kM, which exists only after fill_icons has run on an earlier pass.
                rosa_display.flag = H.rAllErr();
            }
            boolean is_new = H != null && H.is_newBar0(true); // set newBar
            if (is_new) found_new = true;
            // found_new and use_it are never reset inside the loop, so a bar start skipped by
            // ignore() passes its bar to the next header returned. Outside multi-log mode, headers
            // with an unchanged counter that are not all-error are used too.
            if (is_new || !logd_M() && !H.new_lCnt_A && !rosa_display.flag) use_it = true;

            if (use_it && !H.ignore()) {
                if (found_new && !H.special()) H.newBar = true;
                return H;
            }
            H = null;
        }
    }

    // on the first call: fill log_hd, later retrieve the nth entry
    private static log_info vis_slow(list_util<log_info> log_hd, int nth, boolean ext) {
        // Each header returned by next_li is one visible entry; nth selects one, while nth < 0
        // walks all, with fill_icons grouping the following logs and handing back the header that
        // continues the walk.
        log_info H_next = null;
        log_info H;
        BOOL rosa_display = util_base.Bool(false);

        util_base.Time_BEGIN_("vis_slow");
        init_last_values();
        l_hd.start();
        int i = 0;
        while (true) {
            H = next_li(H_next, rosa_display);
            if (H == null) {
                break;
            }
            if (nth == i) {
                H.fill_icons(); // side effect H.newBar +icon
                break;
            }
            // Only the pass with ext set stores entries in log_hd, and only a full run with ext
            // sets l_cnt.
            if (nth < 0 && log_hd != null) {
                if (ext) log_hd.insert(H);
                H_next = H.special() ? null : H.fill_icons();
            } else H_next = null;
            i++;
        }
        util_base.Time_END_("vis_slow");
        if (H == null && ext)
            l_cnt = i;
        return H;
    }

    public static int vis_cnt(list_util<log_info> log_hd) {
        vis_nth(log_hd, -1);
        return l_cnt;
    }

    public static log_info vis_nth(list_util<log_info> log_hd, int nth)
    {
        log_info H = null;
        try {
            int nc = util_base.Len(log_hd);
            int lCnt = -1;
            if (nc > 0) {
                // A filled log_hd acts as a cache: nth -1 gives the entry count, otherwise the
                // stored entry.
                if (nth == -1) nth = nc;
                else H = log_hd.nth(nth);
                l_cnt = nth;
            } else {
                // The first pass creates kM on each header so that next_li can test rAllErr in the
                // second, which collects the entries.
                vis_slow(log_hd, nth, false);
                H = vis_slow(log_hd, nth, true);
                // Marks each entry whose counter differs from the entry before; the first is
                // compared with -1.
                if (log_hd != null) for (log_info h : log_hd.li) {
                    h.new_lCnt_C = h.lCnt != lCnt;
                    lCnt = h.lCnt;
                }
            }
        } catch (Exception e) {
            // Any exception is reported through DebugStack, and H is returned as far as it got,
            // possibly null.
            uiapp.du.DebugStack("vis_nth", e, true);
        }
        return H;
    }
}
