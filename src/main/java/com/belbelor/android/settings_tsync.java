/*
 * An Android screen for editing timed-sync settings: the interval and its unit, the Wi-Fi
 * requirement, showing the last sync, PRO-only detail options and a list of profiles for
 * multi-profile sync. Setup_TSync copies profile.tsync into the working copy util_tsync.tmp and
 * builds the views, and ResumeTSync fills in the interval field and sets which rows are visible.
 * Each click first runs settingsState.assign(), which copies the toggles into tmp and recomputes
 * the next-alarm display. Saving compares tmp with profile.tsync, writes it back, and sets the
 * alarm up again only when the timed fields changed. Views and state live in static fields, so
 * static helpers reach them through util_base.settings_tsync_fA, and fA_cnt tracks how many
 * instances are alive.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priteno.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_rw;
import com.belbelor.STR;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.android.choice.wifi_sel;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.multi_profile;
import com.belbelor.prParams;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tsyncParams;

import java.text.DecimalFormat;

public class settings_tsync extends Activity implements SDK_def, View.OnClickListener {

    private static final String TAG_C = "settings_tsync";

    private static String TAG_S(String s) {
        return TAG_C + "." + s;
    }

    /**
     * Set by the license check in Setup_TSync; when false, onResume and ResumeTSync do nothing and
     * the entry layout stays hidden.
     */
    private static boolean isValid = true;

    private static View t_unit = null;
    private static ToggleButton t_tsync_on = null;
    private static ToggleButton t_lastSync;
    private static View t_detail = null;
    private static ToggleButton t_detail_on = null;
    private static CharSequence[] tItems = null;

    private static LinearLayout t_la;

    private static multi_profile editingProfile = null;

    /**
     * Number of live instances: onCreate increments it and onDestroy decrements it, so an earlier
     * instance can be restored from settings_tsync_fA_sv when a newer one closes.
     */
    private static int fA_cnt = 0;

    /**
     * Links the UI to profile.tsync through the _local hooks of chk: assign copies toggle states
     * into tmp, is_same compares tmp with the stored settings, and save writes tmp back. It is
     * driven through settingsState.assign(), is_same() and save().
     */
    private class sv_class extends chk {
        boolean same_ts = false;   // unchanged timed-sync settings; otherwise the alarm is set up again
        /**
         * Working state of the multi-profile toggle; it is seeded in Setup_TSync and refreshed
         * from t_mp_on only on PRO builds.
         */
        boolean mp_on;

        @Override
        protected void assign_local() {
            // Before Setup_TSync has built the toggles, nothing is read; only the alarm text is
            // refreshed.
            if (t_tsync_on != null) {
                util_tsync.tmp.t_on = t_tsync_on.isChecked();
                util_tsync.tmp.dispLast = t_lastSync.isChecked();
                if (setup.isPRO()) {
                    util_tsync.tmp.details = t_detail_on.isChecked();
                    util_base.SetArrow(t_detail, util_tsync.tmp.details);
                    mp_on = t_mp_on.isChecked();
                }
            }
            // Runs on every assign, so every click refreshes the next-alarm line from the current
            // field contents.
            DispAlarmTime();
        }

        private boolean eqMPS() {
            return multi_profile.eqMPS(mp_on, mp_tmp, res);
        }

        @Override
        protected boolean is_same_local() {
            // With no toggles built there is nothing the user could have changed.
            if (t_tsync_on == null) return true;
            tsyncParams tsync = profile.tsync;
            // && binds tighter than ||, so the interval and details are compared only while tmp
            // timed sync is on and the field holds a positive value (or t_mins is nonzero). The
            // window fields are compared only when details are on. The result is kept in same_ts
            // for SaveIt.
            same_ts = eq(util_tsync.tmp.t_on, tsync.t_on, "t_on")
                    && (!util_tsync.tmp.t_on || (util_tsync.tmp.tsync_d < 0 && util_tsync.tmp.t_mins == 0) ||
                    eq(util_tsync.tmp.t_mins, tsync.t_mins, "t_mins") &&
                            eq(util_tsync.tmp.details, tsync.details, "details") &&
                            (!util_tsync.tmp.details || eq(util_tsync.tmp.weekdayMask, tsync.weekdayMask, "weekdayMask") &&
                                    eq(util_tsync.tmp.startTime, tsync.startTime, "startTime") &&
                                    eq(util_tsync.tmp.endTime, tsync.endTime, "endTime")));
            // Full equality also needs the profile list, dispLast and, while sync is on, the Wi-Fi
            // choice (fSel > 0 means required, fSel == 1 means check only) and, with details on,
            // the charge level.
            return same_ts && eqMPS() &&
                    eq(util_tsync.tmp.dispLast, tsync.dispLast, "displast") &&
                    (!util_tsync.tmp.t_on ||
                            eq(wifi.fSel > 0, tsync.wifiReq, "wifiReq") &&
                                    eq(wifi.fSel == 1, tsync.wifiChkOnly, "wifiChkOnly") &&
                                    (!util_tsync.tmp.details ||
                                            eq(util.tmp_Charge(true), tsync.chargeLevel, "chargeLevel")));
        }

        @Override
        protected void save_local() {
            // The multi-profile flag is stored only when the multi-profile condition holds;
            // otherwise the toggle's value is dropped.
            if (multi_profile.isMPS_cond())
                enabled.multiProfileSync = mp_on;
            tsyncParams tsync = profile.tsync;
            // A non-positive interval turns timed sync off. For example, an empty field gives
            // GetMins -1, which is saved as t_mins 0 with t_on false.
            if (util_tsync.tmp.t_mins <= 0) {
                util_tsync.tmp.t_mins = 0;
                util_tsync.tmp.t_on = false;
            }
            tsync.dispLast = util_tsync.tmp.dispLast;
            tsync.wifiReq = (wifi.fSel > 0);
            tsync.wifiChkOnly = (wifi.fSel == 1);
            tsync.details = util_tsync.tmp.details;
            tsync.weekdayMask = util_tsync.tmp.weekdayMask;
            tsync.startTime = util_tsync.tmp.startTime;
            tsync.endTime = util_tsync.tmp.endTime;
            tsync.chargeLevel = util.tmp_Charge(true);
            tsync.t_mins = util_tsync.tmp.t_mins;
            // t_on is written last, so it carries the value forced off by the clamp above.
            tsync.t_on = util_tsync.tmp.t_on;
        }
    }

    /**
     * Replaced on every Setup_TSync call; it is created through a throwaway holder instance
     * because sv_class is an inner class.
     */
    private static sv_class settingsState;

    /**
     * Unit picker whose index into tItems (minutes, hours, days) becomes tmp.tMode, which GetMins
     * uses to scale the typed value.
     */
    class unit_choice extends selector_entry {
        public unit_choice(Activity fA, View t) {
            fSel = util_tsync.tmp.tMode;
            AddChoiceEntry(fA, t, R.string.interval, tItems);
        }

        @Override
        protected void DoClick(int tMode) {
            // After the unit changes, the same number now means a different number of minutes, so
            // the button text and alarm preview are refreshed.
            super.DoClick(tMode);
            util_tsync.tmp.tMode = tMode;
            setTxt(t_unit, "" + tItems[tMode]);
            DispAlarmTime();
        }
    }

    /**
     * Wi-Fi selector; its fSel is turned into the wifiReq and wifiChkOnly flags on save and
     * compare.
     */
    private static wifi_sel wifi = new wifi_sel();

    /**
     * Dialog shown on back press when there are unsaved changes; saving from it runs the
     * activity's own SaveIt.
     */
    private class ask_back_set_tsync extends ask_back {
        public ask_back_set_tsync(Activity fA) {
            super(fA, settingsState);
        }

        @Override
        public boolean SaveIt() {
            ((settings_tsync) fA).SaveIt();
            return true;
        }
    }

    private static View t_multi_add;
    private static ToggleButton t_mp_on;

    private static String[] profileNames = null;

    /**
     * Editable copy of the multi-profile list from GetMPCopy. The add and minus buttons change it,
     * and SaveIt writes it out and nulls it so the next setup takes a fresh copy.
     */
    private static list_util<multi_profile> mp_tmp = null;

    // profile name at index i, "current profile" when out of range
    private static String profileNameAt(int i) {
        return util_base.inRange(i, profileNames) ? profileNames[i] : "current profile";
    }

    /**
     * With multi-profile on, the literal "current profile" is red, a name found in profileNames is
     * black, and any other name is dark gray. With it off, every entry is dark gray.
     */
    private static int ProfileColor(multi_profile mp) {
        if (settingsState.mp_on) {
            if (util_base.eqIgnore("current profile", mp.profileName)) {
                return Color.RED;
            }
            int n = util_base.Len(profileNames);
            for (int i = 0; i < n; i++) {
                if (util_base.eqIgnore(profileNameAt(i), mp.profileName)) {
                    return Color.BLACK;
                }
            }
        }
        return Color.DKGRAY;
    }

    /**
     * Profile buttons are editable only when the toggle is on and isMPS_prov() is false.
     */
    private static boolean mp_on_buts() {
        return !multi_profile.isMPS_prov() && settingsState.mp_on;
    }

    /**
     * The section shows when the multi-profile condition holds, but the add and minus buttons only
     * when mp_on_buts() is true; otherwise profile buttons turn gray.
     */
    private static void VisibleMPS(Activity fA) {
        boolean mpB = mp_on_buts(), mps = multi_profile.isMPS_cond();
        util_base.Visible(fA, R.id.mps, mps);
        util_base.Visible(t_multi_add, mps && mpB);
        if (mp_tmp == null) return;
        for (multi_profile mp : mp_tmp.li) {
            util_base.setColor(mp.cProf, mpB ? ProfileColor(mp) : Color.GRAY);
            util_base.v4.notDark(mp.cProf);
            util_base.Visible(mp.minus, mpB);
        }
    }

    /**
     * Opens the profile name list with index v preselected and writes the picked name into
     * editingProfile, then recolors its button.
     */
    class profile_choice extends base_choice {
        public profile_choice(Activity fA, int v) {
            sel_call(fA, R.string.profiles, profileNames, v, false);
        }

        @Override
        public void DoClick(int v) {
            editingProfile.profileName = profileNameAt(v);
            SetCProf(editingProfile);
        }
    }

    private static View t_wifiBut;

    /**
     * Parses the interval field into minutes and also stores the parsed number in tmp.tsync_d,
     * where a value of zero or less becomes -1. Empty text, "0" or text starting with "0.0" gives
     * -1. Other text that still parses to zero or less keeps a fallback: 0 if a positive interval
     * is saved, otherwise 1 when t_minsLow > 0, else 120. A positive value is scaled by tMode; for
     * example, 1.5 in hours becomes 90 minutes.
     */
    private static int GetMins() {
        String s;
        int mins;
        tsyncParams tsync = profile.tsync;

        s = util_base.getTxt(util.tsync_time);
        util_tsync.tmp.tsync_d = util_disp.getTxt_double(util.tsync_time);

        if (util_tsync.tmp.tsync_d < 0) s = "";
        if (util_tsync.tmp.tsync_d <= 0) util_tsync.tmp.tsync_d = -1D;

        if (util_base.empty(s) || util_base.eq(s, "0") || util_base.SameBegin(s, "0.0")) {
            mins = -1;
        } else {
            long mins_l;
            double tsync_d;
            mins_l = (tsync.t_minsLow > 0) ? 1 : 2 * 60;
            if (tsync.t_mins > 0) mins_l = 0;
            tsync_d = util_tsync.tmp.tsync_d;
            if (tsync_d >= 0) {
                if (util_tsync.tmp.tMode >= 1) tsync_d *= 60;
                if (util_tsync.tmp.tMode >= 2) tsync_d *= 24;
                mins_l = Math.round((float) tsync_d);
            }
            // Rounds up to the next multiple of 5 on these builds; for example, 7 gives 5 * (6 / 5
            // + 1) = 10, while 90 stays 90.
            if (mins_l > 0 && custom.an50_plus())
                mins_l = 5 * (((mins_l - 1) / 5) + 1);

            // Positive results are clamped between t_minsLow and 525600; zero or less passes
            // through unchanged.
            mins = (int) (mins_l > 0 ? util_base.Min(util_base.Max(mins_l, tsync.t_minsLow), 525600L) : mins_l);
        }
        return mins;
    }

    /**
     * True when the stored next alarm time is not after the current time.
     */
    private static boolean InPast() {
        long s_old = util_base.Now();
        tsyncParams tsync = profile.tsync;
        return tsync.nextAlarm <= s_old;
    }

    /**
     * Stores the parsed minutes in tmp.t_mins and converts them to milliseconds with long
     * literals, so 525600 * 60000 cannot overflow an int. A negative interval gives timer -1, and
     * the changed and past flags go to LastNext for display.
     */
    public static void DispAlarmTime() {
        long timer;
        int mins;

        mins = GetMins();
        util_tsync.tmp.t_mins = mins;

        timer = (mins >= 0) ? util.CalcAlarm(mins * 60l * 1000l, false, true, 6) : -1;
        util.LastNext(util_base.settings_tsync_fA, timer, true, tsync_changed(), InPast());
    }

    public static void DispTSync() {
        util_base.Log_t(TAG_S("DispTSync"), util_base.Apo("tsync_time", util.tsync_time_txt));
        DispAlarmTime();
    }

    /**
     * Like same_ts but negated, and without the shortcut for a switched-off sync. The interval
     * counts as changed only when the field holds a positive value, and the window fields only
     * when tmp.details is on.
     */
    private static boolean tsync_changed() {
        tsyncParams tsync = profile.tsync;
        return (tsync.t_on != util_tsync.tmp.t_on) ||
                (util_tsync.tmp.tsync_d >= 0 && (tsync.t_mins != util_tsync.tmp.t_mins)) ||
                (tsync.details != util_tsync.tmp.details) ||
                (util_tsync.tmp.details &&
                        ((tsync.weekdayMask != util_tsync.tmp.weekdayMask) ||
                                (tsync.startTime != util_tsync.tmp.startTime) ||
                                (tsync.endTime != util_tsync.tmp.endTime)));
    }

    /**
     * Interval and Wi-Fi rows are shown only while sync is on, and the detail rows only on PRO
     * builds. A stored alarm that has already passed is recomputed first.
     */
    private static void VisibleParts(Activity fA) {
        boolean tsync_on = util_tsync.tmp.t_on;

        if (tsync_on) {
            if (InPast()) DispAlarmTime();
        }

        util.TSyncIcon_Active(fA, tsync_on, 0);
        util_base.VisibleGone(fA, R.id.disp_interval_title, tsync_on);
        util_base.VisibleGone(fA, R.id.disp_interval, tsync_on);
        util_base.VisibleGone(fA, R.id.wifi_req_title, tsync_on);
        util_base.VisibleGone(t_wifiBut, tsync_on);
        boolean visible = tsync_on && setup.isPRO();
        util_base.VisibleGone(fA, R.id.tsync_detail_txt, visible);
        util_base.VisibleGone(t_detail, visible);
        util_base.VisibleGone(t_detail_on, visible);
    }

    /**
     * Does nothing if unchanged. The alarm is set up again and written out only when same_ts,
     * which is_same_local fills in during the is_same check just above, reports changed timed
     * fields. On the multi-profile path, profile names are written to sysynclib_mps.txt, mps.txt
     * is emptied, the toggle goes to mpo.txt, and multi_profile is refilled. UpdateProfile runs
     * last, after every write.
     */
    private void SaveIt() {
        if (!settingsState.is_same()) {
            settingsState.save();
            if (!settingsState.same_ts) {
                alarm_receiver_base.SetupAlarm(profile.tsync.t_on ? 6 : 2);
                profile.NXA_Write(true);
            }
            if (multi_profile.isMPS_cond()) {
                // A missing list is treated as empty, so saving still writes and clears the stored
                // names.
                if (mp_tmp == null) mp_tmp = multi_profile.list_empty();
                list_STR nLP = new list_STR();
                for (multi_profile mp : mp_tmp.li) nLP.insert(mp.profileName);
                SDK_rw.L_Write("sysynclib_mps.txt", nLP, true, false);
                util_base.VA_Write("mps.txt", "");
                util_base.VA_WriteBo("mpo.txt", settingsState.mp_on);
                multi_profile.Fill(nLP);
                mp_tmp = null;
            }
            profile.UpdateProfile();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before any branch, cancel included, so tmp matches the toggles whichever view was
        // clicked; views are matched by identity.
        settingsState.assign();
        if (v == findViewById(R.id.cancel)) {
            menu_goto.AFinish(this);
            return;
        }
        if (v == findViewById(R.id.save)) {
            SaveIt();
            menu_goto.AFinish(this);
            return;
        }
        if (v == t_tsync_on) {
            VisibleParts(this);
            return;
        }
        // Only the assign above is needed for this toggle.
        if (v == t_lastSync) {
            return;
        }
        if (v == t_detail) {
            // The detail screen opens only while details are enabled.
            if (util_tsync.tmp.details)
                menu_goto.AGoto(this, settings_tsync_detail.class, 10, false);
            return;
        }
        if (v == t_detail_on) {
            enabled.duringBatt = true;
            return;
        }
        if (v == t_mp_on) {
            VisibleMPS(this);
            return;
        }
        if (v == t_multi_add) {
            // A new entry starts with the first profile name, and its row is appended at the end
            // of t_la.
            multi_profile mp = new multi_profile();
            mp.profileName = profileNameAt(0);
            mp_tmp.insert(mp);
            AddEntry(this, mp);
            util_base.v4.notDark(mp.cProf);
            return;
        }
        for (multi_profile mp : mp_tmp.li) {
            // Removing an entry deletes its three row views from t_la and drops it from the list;
            // editingProfile still points to it.
            if (v == mp.minus) {
                editingProfile = mp;
                t_la.removeView(mp.sep1);
                t_la.removeView(mp.la_hor);
                t_la.removeView(mp.sep2);
                mp_tmp.remove(mp);
                return;
            } else if (v == mp.cProf) {
                editingProfile = mp;
                if (mp_on_buts()) SelectProfile();
                break;
            }
        }
    }

    /**
     * Returns whether unsaved changes exist; when they do, the ask-back dialog is shown instead of
     * closing.
     */
    private boolean AskWhenChanged() {
        settingsState.assign();
        boolean changed = !settingsState.is_same();
        if (changed) new ask_back_set_tsync(this);
        return changed;
    }

    @Override
    public void onBackPressed() {
        String TAG = TAG_S("onBackPressed");
        util_base.Log_t_BEGIN(TAG);
        if (!AskWhenChanged()) menu_goto.AFinish(this);
        util_base.Log_t_END(TAG);
    }


    /**
     * Preselects the index of the entry's current name, or 0 when no name in profileNames matches.
     */
    private void SelectProfile() {
        int n = util_base.Len(profileNames);
        int v = 0;

        for (int i = 0; i < n; i++) {
            if (util_base.eqIgnore(profileNameAt(i), editingProfile.profileName)) {
                v = i;
                break;
            }
        }

        new profile_choice(this, v);
    }

    private static void SetCProf(multi_profile mp) {

        String s = mp.profileName;

        // Names of 20 or more characters are passed through StrBlk with -20 before display.
        if (s.length() >= 20) s = util_base.StrBlk(s, -20);
        util_base.setColor(mp.cProf, ProfileColor(mp));
        mp.cProf.setTextSize(20);
        util_base.setTxt(mp.cProf, s);

    }

    /**
     * Base row width of 320 plus ExtDiff capped at 100; for example, ExtDiff 150 gives 420. wMPS
     * is 75 less, and the multi text a further 97 less.
     */
    private static int wALL(Activity fA) {
        return util_base.Min(util_base.ExtDiff(fA), 100) + 320;
    }

    private static int wMPS(Activity fA) {
        return wALL(fA) - 75;
    }

    private static void setWW(Activity fA, int id) {
        setWW(fA, util_base.V_(fA, id));
    }

    private static void setWW(Activity fA, View v) {
        util_base.setW(v, wALL(fA));
    }

    private static void setW_mTxt(Activity fA) {
        setWW(fA, R.id.b_up);
        setWW(fA, R.id.b1);
        setWW(fA, R.id.b_low);
        util_base.setW(util_base.V_(fA, R.id.multi_txt), wMPS(fA) - 97);
    }

    private static void setProfW(Activity fA, multi_profile mp) {
        util_base.setW(mp.cProf, wMPS(fA));
    }

    private static void setSepW(Activity fA, multi_profile mp) {
        setWW(fA, mp.sep1);
        setWW(fA, mp.sep2);
    }

    /**
     * Applies all computed widths again after a configuration change, including those of every
     * current profile row.
     */
    private static void update(Activity fA) {
        setW_mTxt(fA);
        if (mp_tmp == null) return;
        for (multi_profile mp : mp_tmp.li) {
            setSepW(fA, mp);
            setProfW(fA, mp);
        }
    }

    /**
     * Builds one row: a 5-high light-gray separator, a horizontal layout with a spacer, the
     * profile button and the minus button, then a 1-high black separator. The views are kept on mp
     * so a minus click can remove them.
     */
    private static void AddEntry(Activity fA, multi_profile mp) {
        mp.sep1 = new TextView(fA);
        mp.sep1.setLayoutParams(util_base.wwLayout);
        util_base.setH(mp.sep1, 5);
        util_base.setColorBG(mp.sep1, Color.LTGRAY);

        mp.la_hor = util_base.LinLay_HOR(fA);
        util_base.setColorBG(mp.la_hor, Color.LTGRAY);
        mp.gLeft = util_base.TxtView(fA, "");
        util_disp.setWH(mp.gLeft, 12, 0);
        mp.cProf = util_base.But_(fA);
        SetCProf(mp);
        util_base.setPadding(mp.cProf, 20, 0, 0, 5);
        setProfW(fA, mp);
        util_base.setH(mp.cProf, 38);
        util_base.setGravity(mp.cProf, Gravity.CENTER_VERTICAL);
        util_base.Clicker(fA, mp.cProf);
        util_base.ButColorS(mp.cProf);
        mp.minus = util.ImgButton(fA, R.drawable.icon_minus);
        util_base.setPadding(mp.minus, 11, 2, 15, 2);
        util_base.Clicker(fA, mp.minus);
        mp.sep2 = new TextView(fA);
        mp.sep2.setLayoutParams(util_base.wwLayout);
        util_base.setColorBG(mp.sep2, Color.BLACK);
        util_base.setH(mp.sep2, 1);
        setSepW(fA, mp);

        t_la.addView(mp.sep1);
        mp.la_hor.addView(mp.gLeft);
        mp.la_hor.addView(mp.cProf);
        mp.la_hor.addView(mp.minus);
        t_la.addView(mp.la_hor);
        t_la.addView(mp.sep2);
    }

    /**
     * Runs on every rebuild and creates a new settingsState each time. In screenshot mode, t_on is
     * forced on and mp_on follows screenshot.fMode.
     */
    private static void Setup_TSync(Activity fA) {
        if (fA == null) return;

        settings_tsync holder = new settings_tsync();
        settingsState = holder.new sv_class();

        boolean sshot = screenshot.active(), sshot1 = screenshot.normal();

        isValid = main_util.ValidLicense(fA, true, false, false, true);
        util_base.VisibleGone(fA, R.id.tsync_entry, isValid);
        if (!isValid) return;
        int val;

        tItems = util_base.RSC(R.string.minutes, R.string.hours, R.string.days);

        util.ClrSyncTxt();

        util_base.TitleF(fA);

        util_base.ClickerCancel(fA);
        util_base.ClickerSave(fA);

        util.ClickerTSync(fA);

        settingsState.mp_on = multi_profile.isMPS_on();
        if (sshot) settingsState.mp_on = screenshot.fMode > 0;

        tsyncParams tsync = profile.tsync;

        util_tsync.tmp.t_on = tsync.t_on || sshot;
        util_tsync.tmp.dispLast = tsync.dispLast;
        util_tsync.tmp.details = tsync.details;

        util.LN_Needs(fA);

        t_tsync_on = util.Toggle(fA, R.id.tsync_on, util_tsync.tmp.t_on);
        t_lastSync = util.Toggle(fA, R.id.last_disp_on, util_tsync.tmp.dispLast);

        t_unit = util_base.Clicker(fA, R.id.tsync_unit);
        t_wifiBut = wifi.AddChoiceEntry(fA, R.id.wifi_but, tsync.wifiReq, tsync.wifiChkOnly);
        t_detail = util_base.Clicker(fA, R.id.tsync_detail);
        t_detail_on = util.Toggle(fA, R.id.tsync_detail_on, util_tsync.tmp.details);
        t_mp_on = util.Toggle(fA, R.id.mps_on, settingsState.mp_on);
        t_multi_add = util_base.Clicker(fA, R.id.multi);

        t_la = util_base.LL_(fA, R.id.tsync_entry);

        if (setup.isPRO()) util_base.SetArrow(t_detail, util_tsync.tmp.details);

        // Picks the largest whole unit, then switches up when the value is large. For example, 0
        // (the default) gives 120, which is 2 hours. 1440 gives 1 day, and 90 stays 90 minutes.
        // 150 becomes 2.5 hours, and 2940 becomes 49 hours and then about 2.04 days, because 49 is
        // above 48.
        val = sshot1 ? 0 : tsync.t_mins;
        util_tsync.tmp.tMode = 0;
        if (val == 0) val = 2 * 60;
        if (val % 60 == 0) {
            val /= 60;
            util_tsync.tmp.tMode = 1;
            if (val % 24 == 0) {
                val /= 24;
                util_tsync.tmp.tMode = 2;
            }
        }
        double d_val = val;
        if ((util_tsync.tmp.tMode == 0) && (d_val > 2 * 60)) {
            d_val /= 60;
            util_tsync.tmp.tMode = 1;
        }
        if ((util_tsync.tmp.tMode == 1) && (d_val > 2 * 24)) {
            d_val /= 24;
            util_tsync.tmp.tMode = 2;
        }

        // Created only after tMode is final, because its constructor reads tMode as the
        // preselection.
        holder.new unit_choice(fA, t_unit);

        // The stored minutes are copied as they are; DispAlarmTime later replaces t_mins with the
        // value parsed from the field.
        util_tsync.tmp.t_mins = tsync.t_mins;
        util_tsync.tmp.tsync_d = d_val;
        util_tsync.tmp.weekdayMask = tsync.weekdayMask;
        util_tsync.tmp.startTime = tsync.startTime;
        util_tsync.tmp.endTime = tsync.endTime;
        util_tsync.tmp.chargeLevel = tsync.chargeLevel;
        util.tmp_chargeMode = util.tmp_ChargeMode(false);

        util_base.Log_t("Setup_TSync", util_base.Ass("tmp_tsync_d", util_tsync.tmp.tsync_d) + " " + util_base.Ass("tmp_tMode", util_tsync.tmp.tMode));


        // --- Multi-Profile-Sync ---
        profileNames = profile.ProfileNameArray(prParams.prP_prov());

        multi_profile.provLi = profile.ProvList();
        util_base.Log_t("Setup_TSync", util_base.Ass("nProv", multi_profile.nProv()));

        boolean cond = multi_profile.isMPS_cond();
        mp_tmp = multi_profile.GetMPCopy(sshot);
        util_base.Log_t("Setup_TSync", util_base.Bo("cond", cond) + " " + util_base.size_(list_util.size(mp_tmp)));
        if (cond) {
            setW_mTxt(fA);
            for (multi_profile mp : mp_tmp.li)
                AddEntry(fA, mp);
        }

    }

    /**
     * Formats tsync_d with two decimals, then trims trailing zeros and a trailing separator, which
     * is "," or "." depending on locale. For example, 2.50 shows as "2.5" and 10.00 as "10".
     */
    private static void ResumeTSync(Activity fA) {
        if ((fA == null) || !isValid) return;

        util_base.Log_t("ResumeTSync", util_base.Ass("tmp_tsync_d", util_tsync.tmp.tsync_d) + " / " + util_base.Ass("tmp_tMode", util_tsync.tmp.tMode));

        STR val = util_base.Str(new DecimalFormat("0.00").format(util_tsync.tmp.tsync_d));
        while (util_base.CutEnd(val, "0"))
            ;
        util_base.CutEnd(val, ",");
        util_base.CutEnd(val, ".");
        util.tsync_time = util_base.SetEditText(fA, R.id.tsync_time, val.v);

        t_unit = util.SetButton(fA, R.id.tsync_unit, tItems[util_tsync.tmp.tMode].toString());
        util_base.ButColorS(t_unit);

        VisibleParts(fA);
        VisibleMPS(fA);
        DispAlarmTime();

        screenshot.start();
    }

    /**
     * Rebuilds the registered screen; both steps return at once when no instance is registered.
     */
    public static void UpdateTSync() {
        Activity fA = util_base.settings_tsync_fA;
        Setup_TSync(fA);
        ResumeTSync(fA);
    }

    /**
     * Copied from during.spinner in onCreate; while set, setup is skipped and the next onResume
     * only clears it.
     */
    private boolean spinner = false;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets enabled.tsync_blocked_tsy until the last instance is destroyed, and registers this
        // instance after saving any earlier one. The multi-profile section stays hidden until
        // VisibleMPS decides.
        super.onCreate(savedInstanceState);
        String TAG = TAG_S("onCreate");
        util_base.Log_t_BEGIN(TAG, util_base.Bo("conn", setup.engineConnected && !during.init()));

        enabled.tsync_blocked_tsy = true;

        if (fA_cnt > 0) util_base.settings_tsync_fA_sv = util_base.settings_tsync_fA;
        fA_cnt++;
        util_base.settings_tsync_fA = this;

        util_base.Log_t(TAG, util_base.Ass("cnt", fA_cnt));

        setup_pro.init(this);

        main_util.CheckEngineConnected(this, false);

        screenshot.prep(this);
        setContentView(R.layout.settings_tsync);

        util_base.VisibleGone(this, R.id.mps, false);

        spinner = during.spinner;
        if (spinner) util_base.Log_t(TAG, "during spinner");
        else {
            util_base.Log_t(TAG, "before Setup_TSync");
            Setup_TSync(this);
        }
        util_base.Log_t_END(TAG);
    }

    @Override
    protected void onResume() {
        // Shared state is logged before and after ResumeTSync.
        super.onResume();
        String TAG = TAG_S("onResume");
        util_base.Log_t_BEGIN(TAG);
        if (spinner || during.spinner) {
            spinner = false;
            util_base.Log_t(TAG, "during spinner");
        } else {
            util.loc_fA = this;
            if (isValid) {
                util_tsync.tmp.disp(TAG, profile.tsync.t_on);
                ResumeTSync(this);
                util_tsync.tmp.disp(TAG, profile.tsync.t_on);
            }
        }
        util_base.Log_t_END(TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only widths are recomputed; the rest of the state is kept.
        super.onConfigurationChanged(config);
        String TAG = TAG_S("onConfigurationChanged");
        util_base.Log_t_BEGIN(TAG);
        update(this);
        util_base.Log_t_END(TAG);
    }

    @Override
    protected void onDestroy() {
        // With more than one instance alive, the count drops and the saved earlier instance
        // becomes current again. Otherwise all shared references are cleared and the sync block is
        // lifted.
        super.onDestroy();

        if (fA_cnt > 1) {
            fA_cnt--;
            if (util_base.settings_tsync_fA != util_base.settings_tsync_fA_sv) {
                util_base.settings_tsync_fA = util_base.settings_tsync_fA_sv;
            }
        } else {
            fA_cnt = 0;
            util_base.settings_tsync_fA = null;
            util_base.settings_tsync_fA_sv = null;
            util.tsync_time = null;
            enabled.tsync_blocked_tsy = false;
        }
    }

}
