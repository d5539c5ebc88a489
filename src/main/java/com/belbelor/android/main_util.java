/*
 * Static controller behind the main sync screen: onCreate prepares global state, loads the native
 * engine on first use and calls ConnectEngine, which restores persisted settings and starts the
 * background threads. The market license check (SetupMarket then doCheck) and Do_Step_3 run next,
 * and InstClickers wires each datastore block to doClick. onResume probes task and notes plugins
 * again, reinitializes the engine when they or history settings changed, and refreshes the
 * display. Progress and status updates reach the single sync_thread in fThread through the UpdB
 * codes. State is shared through static fields here and in setup, enabled, during and profile.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.elrirex.R;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_time;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.choice.profile_choice;
import com.belbelor.android.choice.sel_sync;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.license_ops;
import com.belbelor.list_Entry;
import com.belbelor.list_STR;
import com.belbelor.multi_profile;
import com.belbelor.plugins;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.stat;
import com.belbelor.sync_dbapidef;
import com.belbelor.tmp_license;
import com.belbelor.uiapp;
import com.belbelor.warnings;

/**
 * Every member is static, so all callers in the process share one set of this state.
 */
public class main_util implements sync_dbapidef {
    /**
     * Created when the class loads; doSync and onResume send status text and button state through
     * it.
     */
    public static sync_update fUpdateNow = new sync_update();
    /**
     * The one background sync thread; null until ConnectEngine starts it or after fThread_init.
     */
    private static sync_thread fThread = null;
    /**
     * Rebuilt by each SetupMarket call; doCheck uses it and reports through mLicChkCB.
     */
    private static LicenseChecker mChecker;
    private static LicChkCB mLicChkCB;

    /**
     * Created only when null, so a repeated ConnectEngine reuses the threads already running
     * instead of starting more.
     */
    private static sync_blink fBlink = null;
    private static sync_counters fCount = null;
    /**
     * Set by onCreate and cleared by onResume, so the first resume after creation continues even
     * while a timed sync runs.
     */
    private static boolean fromCreate;

    // long click sync to get profile select
    private static sel_sync fSelSync;
    /**
     * Created in onCreate's long-click branch and used only by the license block's long-click
     * handler.
     */
    private static sel_on fSelOn;

    /**
     * Toggled by each title click and passed to MainTitleTxt to pick the title text.
     */
    private static boolean fShowV = false;
    private static int fA_cnt = 0; // incremented by onCreate and decremented by onDestroy
    /**
     * Builds a log tag from this class and the given method name through util_base.TAG_Cl.
     */
    private static String TAG_S(String s) {
        return util_base.TAG_Cl(main_util.class, s);
    } // TAG_S

    /**
     * Copies fThread into a local first, so the field cannot turn null between the check and the
     * call; with no thread the code is dropped.
     */
    public static void UpdB(int m) {
        sync_thread ft = fThread;
        if (ft != null) ft.UpdB(m);
    } // UpdB

    public static void Upd(String s) {
        sync_thread ft = fThread;
        if (ft != null) ft.Upd(s);
    } // Upd

    public static void UpdE() {
        sync_thread ft = fThread;
        if (ft != null) ft.UpdE();
    } // UpdE

    /**
     * These wrappers each send one fixed code, so UpdStatus sends 2 and UpdCounters sends 23;
     * sync_thread.UpdB decides what each code does.
     */
    public static void Upd() {
        UpdB(1);
    } // Upd

    public static void UpdStatus() {
        UpdB(2);
    } // UpdStatus

    public static void UpdWait() {
        UpdB(8);
    } // UpdWait

    public static void UpdNextTime() {
        UpdB(9);
    }

    public static void UpdTSync() {
        UpdB(18);
    } // UpdTSync

    public static void UpdTSyncOffs() {
        UpdB(19);
    } // UpdTSyncOffs

    public static void UpdCounters_Z() {
        UpdB(22);
    } // UpdCounters_Z

    public static void UpdCounters() {
        UpdB(23);
    } // UpdCounters

    public static void UpdScreenShot() {
        UpdB(24);
    } // UpdScreenShot

    public static void UpdTSyncDisp() {
        UpdB(28);
    }

    public static void UpdProfile() {
        UpdB(21);
    }

    public static void UpdResume() {
        UpdB(31);
    }

    public static void UpdForcedSlow() {
        UpdB(34);
    }

    /**
     * Only drops the reference and does not stop the thread; afterwards fThread_ok is false, so
     * the next ConnectEngine starts a new thread.
     */
    public static void fThread_init() {
        fThread = null;
    }

    public static boolean fThread_active() {
        return fThread != null;
    }

    /**
     * True while a thread object exists and has not ended; a thread that is built but not yet
     * started (state NEW) also counts.
     */
    public static boolean fThread_ok() {
        return fThread_active() && fThread.getState()!= Thread.State.TERMINATED;
    }

    /**
     * Gives the thread state name for logs, or "null" when no thread exists.
     */
    public static String fThread_state() {
        return fThread_active() ? "" + fThread.getState() : "null";
    }

    /**
     * Sends code 3 for generic logs and 4 otherwise.
     */
    public static void UpdSendLogs(boolean generic) {
        UpdB(generic ? 3 : 4);
    } // UpdSendLogs

    /**
     * Passes the view to fSelSync, which onCreate assigns only when long-click handling is set up;
     * returns true to consume the event.
     */
    public static boolean onLongClick(View v) {
        fSelSync.SelSyncMode(v);
        return true;
    } // onLongClick

    /**
     * Opens at most once: enabled.openDone makes later calls return 0 right away. On failure the
     * flag stays false, so the next call tries again.
     */
    public static short OpenEngine() {
        if (enabled.openDone) return 0;

        short engErr = uiapp.OpenEngine(false);
        if (engErr == 0) {
            util_base.Log_t("OpenEngine", "engine connected: " + util_base.Bo("tsync", enabled.tsync_avail) +
                " / " + util_base.Ass("sw", setup.AppType()) +
                " / " + util_base.Ass("lic", setup.LicenseType()) +
                " / " + setup.LicenseInfo());
            // The profile database is aligned before openDone is set, so a failure there leaves
            // the engine counted as not open.
            util.Align_ProfileDB(true);
            enabled.openDone = true;
        } else util_base.Log_t("OpenEngine", "can't open engine: " +
            util_base.E(engErr));
        return engErr;
    } // OpenEngine

    /**
     * Called by onCreate with draw as dur and isActivity as force_app. Sets global flags and
     * resource ids, connects, restores persisted settings, opens the engine only for callers that
     * neither draw nor pass an Activity, then starts the threads. Returns the connect error or
     * OpenEngine's error.
     */
    private static short ConnectEngine(Context ctx_fC, boolean dur, boolean force_app) {
        String tag_s = TAG_S("ConnectEngine");

        util_base.TitleL("BEGIN " + tag_s);


        util_base.main_fC = ctx_fC;
        setup.isRealApp = true;
        setup.isAndroid = true;
        setup.isMobile = true;

        // Cleared so the OpenEngine call below really opens again after a reconnect.
        enabled.openDone = false;

        setup.debugFlags = -17;

        // Resource ids go into setup so code outside this Activity can reach the config, license,
        // title and icon resources.
        setup.raw_config = R.raw.client_config;
        setup.raw_license = R.raw.license;

        setup.title_txt = R.id.title;
        setup.title_bar = R.id.title_bar;
        setup.sync_icon = R.id.syncIcon;
        setup.unk_icon = R.drawable.icon_unknown;
        uiapp.du.fConfigXML = raw_resources.GetConfigRsc();

        short engErr = uiapp.ConnectEngine();

        // A failed connect returns here, before any thread starts and with openDone still false.
        if (engErr != 0)
        {
            util_base.Log_t(tag_s, "Can't connect: " + util_base.E(engErr));
            return engErr;
        }

        util_base.Log_t(tag_s, "connected");

        if (license.req) raw_resources.GetLicenseRsc();

        // Defaults to 1, and build checks override it in order: LITE gives 0, CAL 3, PRO 2; the
        // first match wins.
        setup.sw_type = 1;

        if (util_base.Hardcoded_LITE()) setup.sw_type = 0;
        else if (util_base.Hardcoded_CAL()) setup.sw_type = 3;
        else if (util_base.Hardcoded_PRO()) setup.sw_type = 2;
        datastore.disp_CON_EVT(tag_s);

        // when set, the license has just been removed and is not fetched again
        boolean marketCheck = false;
        // A one-shot request: pup.txt is emptied, the license code set to "X", and marketCheck
        // then skips GetLicense below.
        if (setup.tyPRO() && util_base.eq(util_base.VA_Read("pup.txt"), "remove_license")) {
            util_base.VA_Write("pup.txt", "");
            license.setCode("X", false);
            marketCheck = true;
        }

        profile.VA_LoadProfile();

        hidden.LCut();
        util_custom.GetCustomInfo();

        // -2 when the tasks datastore is not accessible or neither task plugin flag is set;
        // otherwise the plugin count. It is stored in ds_TSK.cX further down.
        int astrid_pim_N = ! datastore.ds_TSK.is_accessible ||
            ! (profile.astridTasks || profile.pi_Tasks) ? -2 : util_divers.Astrid_PI_N();

        if (! marketCheck) license_ops.GetLicense();
        tmp_license.GetTmpLicense(false);


        plugins.AssignPlugins();

        // llc.txt is read with "10" as its default and handed to setup.logd.
        String s_file = util_base.VA_Read("llc.txt", "10");
        setup.logd(s_file);

        int profile0 = profile.curProfile;

        datastore.ds_CON.S_Read(profile0);
        datastore.ds_EVENTS.S_Read(profile0);

        datastore ds = datastore.ds_TSK;
        // Task display, select and widget modes are restored before S_Read loads the datastore for
        // the current profile.
        ds.kDisp = util_base.VA_ReadBo("dct.txt");
        ds.kSelectMode = util_base.VA_ReadI("sct.txt", 1);
        ds.kWidgetMode = util_base.VA_ReadI("wct.txt", 1);
        // Example: sct.txt gives 0 and wct.txt gives 2, so kSelectMode becomes 2, taken from the
        // widget mode.
        if (ds.kSelectMode == 0 && ds.kWidgetMode > 0 && ds.kSelectMode != ds.kWidgetMode)
            ds.kSelectMode = ds.kWidgetMode; // assign value from widget
        ds.S_Read(profile0);

        datastore DS_NOTES_N = datastore.ds_NOTES;
        DS_NOTES_N.kWidgetMode = util_base.VA_ReadI("wcn.txt", 1);
        DS_NOTES_N.S_Read(profile0);

        // A value of 0 from uid.txt is treated as 3. Then 2 forces only G, 3 only O, 4 both, and
        // any other value neither.
        int uid_mode = util_base.VA_ReadI("uid.txt");
        if (uid_mode == 0) uid_mode = 3;

        enabled.forced_uid_G = uid_mode == 2 || uid_mode == 4;
        enabled.forced_uid_O = uid_mode == 3 || uid_mode == 4;

        // The sysynclib_mps.txt list comes first; mps.txt is read only when that read returns
        // null.
        list_STR mp_vec = SDK_rw.L_Read(setup.myDatSubPath("sysynclib_mps.txt"));
        if (mp_vec == null) mp_vec = SDK_rw.L_Read(setup.myDatSubPath("mps.txt"));
        multi_profile.Fill(mp_vec);

        if (datastore.ds_TSK.is_accessible && profile.astridTasks)
            datastore.ds_TSK.cX = astrid_pim_N;

        // SMS stays accessible only while custom.imei is non-empty.
        if (datastore.ds_SMS.is_accessible)
            datastore.ds_SMS.is_accessible = ! util_base.empty(custom.imei);

        during.set_init(true);
        // Activity callers get a startup spinner here; the engine is not opened in this method for
        // them.
        if (force_app) {
            Activity fA = (Activity) ctx_fC;
            Spinner(fA, util_base.RS(R.string.init), true);
        }

        // Only callers that neither draw nor pass an Activity open the engine and start the market
        // check at this point.
        if (! dur && ! force_app) {
            engErr = OpenEngine();

            // The stored next alarm is restored only when none is set yet, the license is PRO and
            // timed sync is on.
            if (profile.tsync.nextAlarm == 0 && setup.isPRO_lic && profile.tsync.t_on) {
                long na = profile.NXA_Read();
                profile.tsync.nextAlarm = na;
            }

            Do_Market();
        }

        // Last alarm, manual, push and observer sync times and the last error are read back from
        // separate files.
        util_tsync.lastAlarm = util_base.atol(util_base.VA_Read("lst.txt"));
        profile.tsync.lastAlarm = util_base.atol(util_base.VA_Read("lat.txt"));

        util_tsync.lastManuSync = util_base.atol(util_base.VA_Read("lmt.txt"));
        util_tsync.lastPushSync = util_base.atol(util_base.VA_Read("lpt.txt"));
        util_tsync.lastObsvSync = util_base.atol(util_base.VA_Read("lot.txt"));

        util_tsync.lastError = util_base.atos(util_base.VA_Read("lse.txt"));

        // When cku.txt gives 0, the update check is set for today's Julian day number plus 7;
        // otherwise the stored day is kept.
        int chkUpd = util_base.atoi(util_base.VA_Read("cku.txt", ""));
        if (chkUpd == 0) util.AdaptUpd(util_base.JulianDayNumber() + 7);
        else setup.chkUpdateDay = chkUpd;

        // A new sync thread starts only when no live one exists; otherwise the running thread is
        // reused and the session is marked as restarted.
        if (! fThread_ok()) {
            try {
                fThread = new sync_thread();
                during.set_session();
                fThread.start();
            } catch (VerifyError e) {
                uiapp.du.DebugStack(tag_s, e, true);
            }
        } else { // fThread_ok
            during.set_restart(true);
            during.set_session();
        }

        if (fBlink == null) {
            fBlink = new sync_blink();
            fBlink.start();
        }
        if (fCount == null) {
            fCount = new sync_counters();
            fCount.start();
        }
        util_base.TitleL("END " + tag_s);
        return engErr;
    } // ConnectEngine

    /**
     * Blocks timed sync at start, clears the previous response and error, then asks the checker.
     * The answer arrives later through mLicChkCB, and SetupMarket must have built mChecker first.
     */
    public static void doCheck() {
        String fn = TAG_S("doCheck");
        enabled.tsync_blocked_ini = true;

        int token_N = LicChkCB.TokenN();
        if (enabled.marketTokenDisp) util_base.Log_t(fn, util_base.Ass("token", token_N));

        enabled.androidResponse = false;
        license.err = "";
        // Token handling runs first only when more than 5 tokens exist: 6 runs it, 5 skips it.
        if (token_N > 5) LicChkCB.Execute("token", false, true, 0, token_N, false);
        try {
            mChecker.checkAccess(mLicChkCB);
        } catch (Exception e) {
            uiapp.du.DebugStack(fn, "checkAccess error", e, true);
        }
    } // doCheck

    public static void SetMarketLicense() {
        LicChkCB.SetMarketLicense();
    }

    private static void SetupMarket() {
        String androidId = Settings.Secure.getString(util_base.appResolver, Settings.Secure.ANDROID_ID);

        mLicChkCB = new LicChkCB();

        mChecker = new LicenseChecker(util_base.appContext,
            new ServerManagedPolicy(util_base.appContext,
                new AESObfuscator(setup.salt, setup.pkgName,
                    androidId)), setup.publicKey);
    } // SetupMarket


    /**
     * Always returns true. Shows a wait dialog during delete-all, does nothing without a live
     * thread, and otherwise runs the sync session and then updates status text.
     */
    public static boolean doSync(String syncID) {
        String fn = TAG_S("doSync");
        boolean rv = fThread_ok();
        util_base.Log_t(fn, util_base.Apo("syID", syncID) + " / " + util_base.Bo("fThread_ok", rv) +
            " / " + util_base.E(setup.fError));

        if (enabled.DuringDelAll()) {
            new ok_finish(util_base.main_fA, R.string.del_wait);
            return true;
        }

        if (! rv) return true;

        // The orange display is set only when no session is already running.
        if (! during.session()) enabled.disp_orange = true;

        boolean market_retry = false;
        // On store builds the license state comes first: an invalid license sets wantToRun and
        // asks for a retry after the session.
        if (setup.playStore) {
            boolean es = license.isInvalid(false);
            enabled.androidResponse = ! es;
            enabled.wantToRun = es;
            setup.fError = 0;
            fUpdateNow.TxDisp("..", false);

            market_retry = es;
        }

        util_custom.GetDenyInfo();

        uiapp.RunSyncSession(syncID);

        fUpdateNow.BuDisp(false);

        // After a user stop, the status shows the current profile name (up to 20) followed by the
        // abort or suspend text.
        if (uiapp.userStop()) {
            String s = util.CurProfName(20, false);
            s += util_base.RS(uiapp.fAbort ? R.string.do_abort
                : R.string.do_suspend);
            fUpdateNow.TxDisp(s, true);
        } // uiapp.userStop()

        // For a retry, datastore blocks are redrawn and, in playPure mode, a new checker is built
        // and queried.
        if (market_retry && util_base.main_fA != null) {
            dsResumeAll(util_base.main_fA);
            if (hidden.playPure()) {
                util_base.Log_t(fn, "check again");
                SetupMarket();
                doCheck();
            }
            setup.fError = 0;
            fUpdateNow.TxDisp("....", false);
        }

        uiapp.closeConn = true;

        return true;
    } // doSync

    /**
     * Returns true at once when neither store nor license is required. Only dErr 0 can pass; any
     * failure shows an ok_finish dialog with the error text and returns false.
     */
    public static boolean ValidLicense(Activity fA, boolean errOK,
                                       boolean prokeyReq, boolean req_PK, boolean go_back) {
        String fn = TAG_S("ValidLicense");
        if (! setup.playStore && ! license.req) return true;

        short dErr = util_reg.DispRegistration(fA);

        util_base.Log_t(fn, util_base.Ass("dErr", dErr) + " / " + util_base.Bo("resp", enabled.androidResponse));

        boolean invalid = false;
        // Example: dErr 0, req_PK false, a normal code, errOK and prokeyReq false gives dErr 20018
        // but invalid stays false, so the method returns true.
        if (dErr == 0) {
            if (req_PK || (setup.playStore && (util_base.eq(license.Code(), "XXXX-XXXX-XXXX-XXXX") ||
                    (util_base.empty(license.Code()) && LicChkCB.TokenN() < 0)))) invalid = true;
            // With errOK true on a non-T license, or prokeyReq true on a non-EXT setup, the result
            // is invalid with dErr 20053, whatever the code check gave.
            if ((errOK && ! setup.isT_lic()) || (prokeyReq && ! setup.isEXT())) {
                invalid = true;
                dErr = 20053;
            } else {
                dErr = 20018;
            }

            if (! invalid) return true;
        }
        util_base.Log_t(fn, util_base.Ass("dErr", dErr) + " / " + util_base.Bo("invalid", invalid));

        // A 20018 failure on a store build before any market response is reported as 20052
        // instead.
        if (dErr == 20018 && setup.playStore && ! enabled.androidResponse)
            dErr = 20052;
        String m = util_error.ErrText(dErr, false);
        new ok_finish(fA, m, 16, go_back);

        return false;
    } // ValidLicense

    /**
     * Walks datastore indexes 0 to 15 and adds each one's display to the ds_entry layout.
     */
    private static void Add_Datastores(Activity fA) {
        LinearLayout ll = util_base.LL_(fA, R.id.ds_entry);
        for (int i = 0; i < 16; i++) {
            datastore ds = datastore.dsN(i);
            util_ds_disp.Add_DS(fA, ll, ds);
        } // for
    } // Add_Datastores

    /**
     * The market check runs only in playPure mode, and always with a newly built checker.
     */
    public static void Do_Market() {
        if (hidden.playPure()) {
            SetupMarket();
            doCheck();
        }
    }

    /**
     * Final startup step: picks server URL and credentials, fetches or checks the license, updates
     * the profile, sets contact and event flags, and does the one-time alarm setup.
     */
    public static void Do_Step_3() {
        // Captured before setup.Step(3) so the earlier URL can be put back below.
        String prevURL = profile.serverURL;

        setup.Step(3, true);

        // server URL
        if (! util_base.empty(setup.defaultServerURL))
            profile.serverURL = setup.defaultServerURL;

        if (! setup.fixedURL && enabled.disp_serverURL &&
                (util_base.empty(profile.serverURL_OLD) || ! util_base.eq(profile.serverURL_OLD, prevURL)) &&
                ! util_base.empty(prevURL) && ! util_base.eq(prevURL, "http://www."))
            profile.serverURL = prevURL;

        // A new-install user or password is used once and then cleared; "-" stands for an empty
        // value.
        if (! util_base.empty(setup.newInst_usr)) {
            profile.serverUsr = util_base.eq(setup.newInst_usr, "-") ? "" : setup.newInst_usr;
            setup.newInst_usr = "";
        }
        if (! util_base.empty(setup.newInst_pwd)) {
            profile.serverP_x = util_base.eq(setup.newInst_pwd, "-") ? "" : setup.newInst_pwd;
            setup.newInst_pwd = "";
        }

        if (hidden.REGI) license_ops.GetLicense();
        else if (setup.playStore) license.CheckPrevREGI();

        util_base.Log_t("Do_Step_3", during.disp() + " / " +
            util_base.Bo("obsvUp", setup.obsvUp)+ " / " +
            util_base.Bo("session", during.session()));

        // The profile is updated only when no observer started the app and no session is running.
        if (! setup.obsvUp && ! during.session()) {
            util_base.Log_t_BEGIN("UpdateProfile");
            profile.UpdateProfile();
            util_base.Log_t_END("UpdateProfile");
        }


        datastore.disp_CON_EVT("Do_Step_3");

        // LITE builds get set_CON_EVT(true, false) and CAL builds get (false, true); other builds
        // keep their settings.
        if (util_base.Hardcoded_LITE()) datastore.set_CON_EVT(true, false);
        else if (util_base.Hardcoded_CAL()) datastore.set_CON_EVT(false, true);

        if (! profile.calCat) uiapp.InitEngine();
        // engineConn_sv makes this block run once per connection: timed sync is unblocked and
        // stopped, then the alarm is set with mode 4 when the engine started from an alarm and 3
        // otherwise.
        if (! setup.engineConn_sv) {
            enabled.tsync_blocked_ini = false;
            util.StopTSync();
            setup.pro.SetupAlarm(setup.engineFromAlarm ? 4 : 3);
            setup.engineConn_sv = true;
        }
    } // Do_Step_3

    /**
     * Short form for the simple datastores: goes to notes_class with alarm_ok true and never marks
     * the block editable.
     */
    private static void doClick(datastore ds, int subT) {
        doClick(ds, setup.notes_class, subT, true, false);
    }

    /**
     * Ignores null, marks a datastore denied when permission checks fail, and ignores datastores
     * where withDS is false. Only STD task clicks or any PRO click go on; alarm_ok becomes
     * ValidLicense's errOK, and navigation needs a target class and editable false.
     */
    private static void doClick(datastore ds, // datastore clicked
                                Class<?> goto_c, int subT, // class and code to goto
                                boolean alarm_ok,
                                boolean editable) { // when set, no goto
        if (ds == null) return;

        if (util_perm.BadPerm(util_base.main_fA, ds)) {
            ds.denied = true;
            return;
        }

        if (! ds.withDS()) return;

        if ((setup.isSTD() && ds == datastore.ds_TSK) || setup.isPRO()) {
            if (! ValidLicense(util_base.main_fA, alarm_ok, true, false, false)) return;
            if (goto_c != null && ! editable) {
                LinearLayout ll = (LinearLayout) ds.block;
                util_base.setColorBG(ll, -949480);
                menu_goto.AGoto(util_base.main_fA, goto_c, subT, ds.dsName, false);
            }
        }
    }

    /**
     * Order matters: datastore views are added and resumed before listeners are attached, and each
     * listener is set only when that datastore's block view exists.
     */
    public static void InstClickers() {
        setup.pro.Upd_TSync();

        settings_contacts.SetupDS(util_base.settings_ds_fA);

        settings_contacts.ResumeDS(util_base.settings_ds_fA, null, null);

        Add_Datastores(util_base.main_fA);
        dsResumeAll(util_base.main_fA);

        LinearLayout ll = (LinearLayout) datastore.ds_TSK.block;
        if (ll != null) ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a task plugin is in use, editable is true, so the click checks the license
                // but does not navigate.
                boolean alarm_ok = profile.astridTasks || profile.pi_Tasks;
                doClick(datastore.ds_TSK, setup.tasks_class, 17, false, alarm_ok);
            } // onClick
        }); // setOnClickListener

        LinearLayout llCON = (LinearLayout) datastore.ds_CON.block;
        if (llCON != null) llCON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(datastore.ds_CON, 36);
            }
        });


        LinearLayout llEVENTS = (LinearLayout) datastore.ds_EVENTS.block;
        if (llEVENTS != null)
            llEVENTS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClick(datastore.ds_EVENTS, 15);
                } // onClick
            });

        LinearLayout llSMS = (LinearLayout) datastore.ds_SMS.block;
        if (llSMS != null) llSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(datastore.ds_SMS, 33);
            } // onClick
        }); // setOnClickListener

        LinearLayout ll_Notes = (LinearLayout) datastore.ds_NOTES.block;
        if (ll_Notes != null) ll_Notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for notes: with a notes plugin in use, the click does not navigate.
                boolean alarm_ok = profile.oi_Notes || profile.pi_Notes;
                doClick(datastore.ds_NOTES, setup.notes_class, 19, true, alarm_ok);
            } // onClick
        });

        LinearLayout ll_ds_DOC = (LinearLayout) datastore.ds_DOC.block;
        if (ll_ds_DOC != null) ll_ds_DOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(datastore.ds_DOC, 37);
            }
        });
        LinearLayout ll_ds_CLG = (LinearLayout) datastore.ds_CLG.block;
        if (ll_ds_CLG != null) ll_ds_CLG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(datastore.ds_CLG, 34);
            }
        });
        LinearLayout ll_ds_BKM = (LinearLayout) datastore.ds_BKM.block;
        if (ll_ds_BKM != null) ll_ds_BKM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(datastore.ds_BKM, 35);
            }
        });

    } // InstClickers

    /**
     * Sets the registered text width (100 for is_fr, 88 otherwise). The title click handler is
     * added only when draw_title_main is 0 or equals draw_title.
     */
    private static void TitleClick(Activity fA) { // toggle the main title text on click
        TextView tx = util_base.TV_(fA, R.id.registered_text);
        int w = util_base.is_fr() ? 100 : 88;
        util_base.setW(tx, w);

        if (profile.draw_title_main == 0 || profile.draw_title_main == profile.draw_title) {
            tx = util_base.TV_(fA, R.id.title);
            if (tx != null) tx.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fShowV = ! fShowV;
                        util_base.setTxt(util_base.main_fA, R.id.title,
                            util_base.MainTitleTxt(util_base.main_fA, fShowV));
                    } // onClick
                }); // setOnClickListener
        } // assign onClick
    } // TitleClick

    /**
     * Returns false without a live thread, so the long click is not consumed. During a session it
     * does nothing but returns true.
     */
    private static boolean ProfileSync() { // called after long click on actual sync icon
        if (! fThread_ok()) return false;
        if (during.session()) return true;

        Activity fA = util_base.validActivity();
        if (enabled.DuringDelAll()) {
            new ok_finish(fA, R.string.del_wait);
            return true;
        }

        enabled.disp_orange = true;

        new profile_choice(fA);

        return true;
    } // ProfileSync

    /**
     * Also reads the screen density when the context is an Activity.
     */
    public static boolean AsActivity(Context ctx_fC) {
        boolean rv = ctx_fC instanceof Activity;
        if (rv) util_base.getDensity((Activity) ctx_fC);
        return rv;
    } // AsActivity

    /**
     * Installs an LAndroid logger unless one is already in place.
     */
    public static void connect_Log_t() {
        if (util_base.log_cl == null || ! (util_base.log_cl instanceof LAndroid)) util_base.log_cl = new LAndroid();
    } // connect_Log_t

    /**
     * Counts datastores that are accessible and visible but not enabled. With a non-null array it
     * also writes their names there, so callers pass null first to get the size and then an array
     * at least that long.
     */
    public static int ena_list(CharSequence[] ena_LT_v) {
        int i = 0;
        for (datastore ds : datastore.fDB)
            if (ds.Accessible() && ds.is_visible && ! ds.is_enabled) {
                if (ena_LT_v != null) ena_LT_v[i] = util_base.disp_Nm(ds, true);
                i++;
            } // for & if

        return i;
    } // ena_list()

    /**
     * Does nothing once the engine is connected; otherwise runs onCreate without drawing or setup
     * and then sets alrmUp.
     */
    public static void eConnect(String msg, Context ctx_fC) {
        if (setup.engineConnected) return;
        during.set_init(true);
        util_base.Log_t_BEGIN("eConnect", msg);
        onCreate(ctx_fC, false, false);
        setup.alrmUp = true;
        util_base.Log_t_END("eConnect", msg);
    }

    public static void onCreate(Context ctx_fC) {
        onCreate(ctx_fC, true, true);
    }

    /**
     * Shared entry for Activities and background callers. draw controls whether the main layout
     * and sync buttons are built, and addSetup goes to setup.curP_noConn.
     */
    public static void onCreate(Context ctx_fC, boolean draw, boolean addSetup) {
        String fn = TAG_S("onCreate");
        during.create = true;
        util_base.Log_t_BEGIN(fn, util_base.E(setup.fError) + " / > START <");
        setup.curP_noConn(fn, addSetup, true);

        boolean isActivity = AsActivity(ctx_fC);

        uiapp.fMain = new MAndroid();
        util_base.TitleS("START " + setup.pkgName + " / " + util_base.Bo("eConn", setup.engineConnected));

        setup.engineConn_init = setup.engineConnected;
        // First connection only: loads the native engine library and creates reporting,
        // statistics, app context and version info.
        if (! setup.engineConnected) {
            during.clr_session();
            util_base.Log_t(fn, "load Synthesis C++ engine library");
            System.loadLibrary("synthesis_client");
            SDK_time.fReporting = new sync_reporting();
            util_base.fStat = new stat();

            util_base.Assign_AppContext(ctx_fC);
            util_base.main_fC = ctx_fC;
            setup.prgVersion = util_base.AppVersion();
            setup.prgVersionSuff = util_base.AppVersionSuff();
        }

        // Repeated on every call, so a later context replaces the one stored on first connection.
        util_base.Assign_AppContext(ctx_fC);
        util_base.SetupValues();

        Activity fA = null;
        ImageButton ib = null;
        Button sync_Btn = null;

        fromCreate = true;
        if (isActivity) {
            fA = (Activity) ctx_fC;

            list_Entry ac = util_base.v4.getAppConfigRestrictions();
            util_base.Log_t(fn, ac == null ? "no appConfig" : "appConfig: " + ac.toStr("\n"));
            // Only a drawing Activity becomes main_fA and is counted in fA_cnt, which onDestroy
            // counts back down.
            if (draw)
            {
                util_base.main_fA = fA;
                fA_cnt++;

                screenshot.prep(fA);
                fA.setContentView(R.layout.main);

                ib = util_base.IB_(fA, R.id.syncIcon);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSync("I");
                    }
                }); // Listener ()

                sync_Btn = util_base.But_(fA, R.id.sync);
                sync_Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSync("B");
                    }
                }); // Listener ()


                util.ClickerTSync(fA);
            } // draw

            // A pending update dialog is shown again only for fWhat values 5, 10, 16 or 17.
            if (enabled.duringUpd && (util.fWhat == 5 || util.fWhat == 10
                    || util.fWhat == 16 || util.fWhat == 17)) {
                util_base.Log_t(fn, "DURING UPD: what=" + util.fWhat);
                setup.ask_again(true);
                fUpdateNow.handleMessage(util_base.main_fA, util.fWhat);
                util_base.Log_t(fn, "DURING UPD (continue)");
            }

        }

        // Without uiapp.isp the method stops here; an Activity caller gets an error dialog.
        if (uiapp.isp == null) {
            if (isActivity) {
                Activity fAx = (Activity) ctx_fC;
                new ok_finish(fAx, "no <isp>", 12, true);
            }

            util_base.Log_t(fn, "============================================================================");
            return;
        }
        boolean es = during.session();
        util_base.Log_t(fn, util_base.Bo("dur", es) + " / " + util_base.Bo("alrmUp", setup.alrmUp) + " / " +
            util_base.Bo("obsvUp", setup.obsvUp));

        // Steps 1 and 2 run only outside a session, and step 2 only before the engine is
        // connected.
        if (! es) {
            setup.Step(1, true);
            if (! setup.engineConnected) setup.Step(2, true);
        }

        if (isActivity) TitleClick(fA);
        util_base.Log_t(fn, util_base.Bo("main", util_base.isMainThread()));

        // A connect error ends onCreate here, so Do_Step_3 and InstClickers are skipped.
        if (! es && ! setup.engineConnected) {
            setup.engineConn_sv = setup.engineConnected;
            short engErr = ConnectEngine(ctx_fC, draw, isActivity);

            if (engErr != 0) return;
            if (! during.init()) Do_Market();
        }

        if (setup.tyCAL()) {
            setup.log_class = null;
            setup.profiles_class = null;
        }

        // ib and sync_Btn are assigned only in the draw branch above; this condition requires
        // isActivity and draw too, so they are set here.
        if (enabled.sync_longClick && isActivity && draw && ! screenshot.active()) {
            ib.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return ProfileSync();
                } // onLongClick
            }); // setOnLongClickListener

            sync_Btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return ProfileSync();
                } // onLongClick
            }); // setOnLongClickListener


            boolean maxSel = enabled.sync_longProfiles;
            fSelSync = new sel_sync(util_base.main_fA, maxSel, true, false);

            fSelOn = new sel_on();

            LinearLayout llL = util_base.LL_(fA, R.id.license_block);
            llL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only outside a session with a live thread: ena_list first counts the
                    // candidates, then fills the array. Returns false when none can be switched
                    // on.
                    if (! during.session() && fThread_ok()) {
                        int ena_n = main_util.ena_list(null);
                        if (ena_n == 0) return false;
                        CharSequence[] ena_LT_v = new CharSequence[ena_n];
                        main_util.ena_list(ena_LT_v);

                        String t = util_base.RTitle(R.string.sw_on, util_base.RS(R.string.ds));

                        fSelOn.assign(util_base.main_fA, t, ena_LT_v);
                        fSelOn.sel_call();

                        return true;
                    }

                    return false;
                } // onLongClick
            }); // setOnLongClickListener
        } // implant handler

        util_base.Log_t(fn, util_base.Bo("dur", during.session()) + " / " + util_base.Bo("alrmUp", setup.alrmUp) + " / " +
            util_base.Bo("obsvUp", setup.obsvUp));

        // Runs outside a session, or when an alarm or observer started the app.
        if (! during.session() || setup.alrmUp || setup.obsvUp) Do_Step_3();

        if (! during.init() && isActivity && draw) InstClickers();

        util_base.Log_t_END(fn, util_base.Bo("dur", during.session()) + " / " + util_base.Bo("alrmUp", setup.alrmUp) + " / " +
            util_base.Bo("obsvUp", setup.obsvUp) + " / " + util_base.E(setup.fError));
        during.create = false;
    } // onCreate


    /**
     * Runs only when hidden.TCMP is set, and then only logs how syTime parses, normalizes and
     * formats a few fixed times.
     */
    private static void Test_syTime() {
        util_base.Log_t("Test_syTime", util_base.Bo(":TCMP", hidden.TCMP));
        if (! hidden.TCMP) return;

        syTime syt = new syTime();

        syt.timezone(syTime.getCurrentTimezone());

        syt.parse("20110731T220000");
        syt.normalize();
        util_base.Log_t("Test_syTime", util_base.Ass("wkDay", syt.weekDay()));
        util_base.Log_t("Test_syTime", syt.format2445());

        syt.timezone("Asia/Calcutta");
        syt.normalize();
        util_base.Log_t("Test_syTime", syt.format2445());

        syt.parse("20110730T120000Z");
        syt.normalize();
        util_base.Log_t("Test_syTime", util_base.Ass("wkDay", syt.weekDay()));

        syt.parse("20110729T120000");
        syt.normalize();
        util_base.Log_t("Test_syTime", util_base.Ass("wkDay", syt.weekDay()));
        syt.allDay(false);
        util_base.Log_t("Test_syTime", syt.format3339());
        syt.allDay(true);
        util_base.Log_t("Test_syTime", syt.format3339());


        syt.allDay(true);
        syt.hms(0, 0, 0);
        syt.allDay(false);
        util_base.Log_t("Test_syTime", syt.format3339());
        syt.allDay(true);
        util_base.Log_t("Test_syTime", syt.format3339());
        util_base.Log_t("Test_syTime", syt.format2445());
    } // Test_syTime

    /**
     * Stores the Activity in util_base.spinner_fA and starts the spinner task; any exception is
     * only logged.
     */
    public static void Spinner(Activity spinner_in, String txt, boolean isStartUp) {
        try {
            util_base.spinner_fA = spinner_in;
            new spinner(txt, isStartUp).execute(new String[0]);
        } catch (Exception e) {
            util_base.Log_t("Spinner", "exception");
        }
    } // Spinner

    public static void CheckEngineConnected(Context ctx_fC) {
        CheckEngineConnected(ctx_fC, false);
    }

    /**
     * When connected, only adds a startup spinner for an Activity still initializing that has
     * none. Otherwise runs onCreate, with forced_XX as its draw flag.
     */
    public static void CheckEngineConnected(Context ctx_fC, boolean forced_XX) {
        if (setup.engineConnected) {
            if (AsActivity(ctx_fC) && during.init() && ! during.spinner) {
                Activity fAi = (Activity) ctx_fC;
                Spinner(fAi, util_base.RS(R.string.init), true);
            } // wait for session
            return;
        } // connected

        String fn = TAG_S("CheckEngineConnected");
        util_base.Log_t(fn, "TSync: engine not connected");
        onCreate(ctx_fC, forced_XX, true);
        util_base.Log_t(fn, "TSync: engine started");
    } // CheckEngineConnected

    /**
     * Sets the block background only for datastores that util.ActiveDS reports as active.
     */
    private static void dsResumeDB(Activity fA, datastore ds) {
        boolean active = util.ActiveDS(fA, ds, false);
        if (active) util_base.setColorBG((LinearLayout) ds.block, -1);
    } // dsResumeDB

    /**
     * Covers datastore indexes 0 to 15, sets each title width to 172 and then redraws the main
     * title.
     */
    public static void dsResumeAll(Activity fA) {
        // display information about active datastores

        for (int i = 0; i < 16; i++) {
            datastore ds = datastore.dsN(i);
            dsResumeDB(fA, ds);
            util_base.BlkWidth(fA, (View) ds.ds_title, 172);
        }

        util_base.TitleMain(fA);

    } // dsResumeAll

    /**
     * False for disabled datastores; otherwise true when engCRC differs from the negated Use_HIF
     * result. Example: Use_HIF true gives prevNoHif false, so engCRC true reports a change.
     */
    public static boolean HChange(datastore ds) {
        if (!ds.is_enabled) return false;
        boolean prevNoHif = !profile.Use_HIF(ds, profile.curProfile);
        boolean ds_CRC = ds.engCRC;
        return(ds_CRC != prevNoHif);
    }

    /**
     * A negative t_mins gives -1; otherwise minutes become milliseconds, so 15 gives 900000 before
     * CalcAlarm.
     */
    public static void Upd_LastNext(Activity fA) {
        int t_mins = profile.tsync.t_mins;
        long nxA = t_mins < 0 ? -1L : util.CalcAlarm(t_mins * 60000L, false, false,
            6);
        util.LastNext(fA, nxA, false, false, false);
    } // Upd_LastNext


    /**
     * Refreshes the main screen. Before the engine connects, a live thread means only hiding the
     * main views and returning; during a timed sync the Activity is finished, unless this resume
     * follows onCreate directly.
     */
    public static void onResume(Activity fA) {
        String fn = TAG_S("onResume");

        boolean init = setup.engineConnected;
        util_base.Log_t_BEGIN(fn, util_base.E(setup.fError));

        if (! init && fThread_ok()) {
            util_base.VisibleGone(fA, R.id.disp_tsync_icon, false);
            util_base.VisibleGone(fA, R.id.main, false);
            return;
        }

        if (custom.an90_plus()) util_custom.GetSerial();

        util_base.main_fA = fA;
        util.loc_fA = fA;

        util_base.SetupValues();

        if (during.tsync() && ! fromCreate) {
            util_base.Log_t(fn, "during tsync -> finish");
            menu_goto.AFinish(fA, true);
            return;
        }

        fromCreate = false;

        // look for changes in Astrid PI
        boolean svAst = profile.astridTasks, svNEW = profile.astridNEW,
            svPI = profile.pi_Tasks,
            svOI = profile.oi_Notes;

        // Only plugins already flagged are probed again; a flag that is false gives -2 and stays
        // false. A probe that returns a negative count turns its flag off.
        int astrid_N = ! profile.astridTasks ? -2 : util_divers.Astrid_PI_N();
        int pim_N = ! profile.pi_Tasks ? -2 : util_divers.Astrid_PI_N();
        int oi_N = ! profile.oi_Notes ? -2 : util_divers.OI_Notes_N();

        profile.astridTasks = (astrid_N >= 0);
        profile.pi_Tasks = (pim_N >= 0);
        profile.oi_Notes = (oi_N >= 0);

        boolean pim_chg = profile.astridTasks != svAst || profile.astridNEW != svNEW ||
            profile.pi_Tasks != svPI || profile.oi_Notes != svOI;
        if (enabled.aDBG) {
            util_base.Log_t(fn, util_base.Bo("svAst", svAst) + " => " + util_base.Bo(profile.astridTasks) + " " +
                util_base.Bo("new", svNEW) + " => " + util_base.Bo(profile.astridNEW) +
                " / " + util_base.Bo("svPI", svPI) + " => " + util_base.Bo(profile.pi_Tasks) +
                " / " + util_base.Bo("svOI", svOI) + " => " + util_base.Bo(profile.oi_Notes));
            util_base.Log_t(fn, util_base.Bo("conn_sv", setup.engineConn_sv) + " " + util_base.Bo("conn_init", setup.engineConn_init) +
                " " + util_base.Bo("dur", during.session()) + " / " + util_base.Bo("chg", pim_chg));
        }


        // Flags are written back only when something changed; pi_Notes is written with them though
        // this method does not probe it.
        if (pim_chg) {
            util_base.VA_WriteBo("ast.txt", profile.astridTasks);
            util_base.VA_WriteBo("asn.txt", profile.astridNEW);
            util_base.VA_WriteBo("pit.txt", profile.pi_Tasks);
            util_base.VA_WriteBo("oin.txt", profile.oi_Notes);
            util_base.VA_WriteBo("pin.txt", profile.pi_Notes);
        }


        if (! during.session() && ! during.spinner) {
            // The engine is reinitialized only if it was connected when onCreate began and a
            // plugin flag or a history setting changed.
            if (setup.engineConn_init) {
                util_base.Log_t(fn, util_base.Bo("chg", pim_chg));
                if (pim_chg || HChange(datastore.ds_CON) || HChange(datastore.ds_EVENTS) || HChange(datastore.ds_TSK) ||
                        HChange(datastore.ds_NOTES))
                        uiapp.InitEngine();
            }
            license_ops.GetLicense();

            if (! setup.obsvUp && ! during.session()) util.Align_ProfileDB(false);
        }


        short dErr = 0;
        if (! during.spinner) {
            Upd_LastNext(fA);
            dErr = util_reg.DispRegistration(fA);
            util_base.Log_t(fn, util_base.Ass("dErr", dErr));

            if (fThread_ok()) dsResumeAll(fA);
        }

        fUpdateNow.BuDisp(false);

        // With a live thread or no error, the error is cleared and the profile name shown;
        // otherwise the error text is shown.
        if (fThread_ok() || setup.fError == 0) {
            setup.fError = 0;
            String pn = util.CurProfName();

            fUpdateNow.TxDisp(pn, false);
        } else fUpdateNow.TxDisp(util_error.ErrText(setup.fError, false), false);


        util_base.TitleMain(fA);
        util_base.SyncIconP(fA, true, false);
        util.TSyncIcon(fA);

        // Skipped while the spinner is up: updates each datastore's ai display and provisioning
        // header, then shows warnings.
        if (! during.spinner) {
            for (int i = 0; i < 16; i++) {
                datastore ds = datastore.dsN(i);
                ds.ai.Update(ds);
                ds.prov_hd = provisioning.get_hd(provisioning.Prov(ds, null));
            } // for

            warnings.Warnings(dErr);
            enabled.resumeDone = true;

            warnings.WarningZip();
        }

        Upd_LastNext(fA);
        util_reg.DispRegistration(fA);

        // In screenshot mode every datastore block except indexes 0, 1, 2 and 4 is hidden before
        // capture starts.
        if (screenshot.active()) {
            util_base.SyncIconP(fA, true, false);
            util_base.setTxt(fA, R.id.sync_status, util.CurProfName());

            // only datastores 0, 1, 2 and 4 stay visible
            for (int i = 0; i < datastore.fDB.length; i++) {
                if (i == 0 || i == 1 || i == 2 || i == 4) continue;
                util_base.VisibleGone((View) datastore.fDB[i].block, false);
            }
            screenshot.start();
        } // screenshot.active()

        if (screenshot.ready()) screenshot.create(fA);

        if (enabled.sav_disp) SDK_rw.L_ReadP("sysynclib_sav.txt", true, true);

        Test_syTime();

        util_base.Log_t_END(fn);
    } // onResume


    public static void onConfigurationChanged(Activity fA) {
        util.TSyncIcon(fA);
        dsResumeAll(fA);
    } // onConfigurationChanged

    public static void onActivityResult(Activity fA, int rC, int rC2, Intent data) {
        uiapp.du.DebugExotic("onActivityResult", util_base.Ass("requestCode", rC) + " / " + util_base.Ass("resultCode", rC2));
        // Only request code 1 sets fIsDone; the result code is logged but not used.
        if (rC == 1) util_base.fIsDone = true;
    } // onActivityResult


    public static void onClick(View v) {
    }

    /**
     * Counts Activities down: 2 becomes 1, while 1 (or less) resets to 0 and clears main_fA.
     */
    public static void onDestroy(Activity fA) {
        if (fA_cnt > 1) fA_cnt--;
        else {
            fA_cnt = 0;
            util_base.main_fA = null;
        }
    } // onDestroy
} // main_util
