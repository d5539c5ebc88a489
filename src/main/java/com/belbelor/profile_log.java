/*
 * Manages log flags and a server URL override around a run. log_save snapshots the flags, log_push
 * swaps the snapshot in while parking the live values, and log_pull puts the parked values back.
 * log_push_once adds a one-time override taken from once. san_save points serverURL at the current
 * san_message's URL and stores it in the profile, san_restore writes the earlier URL back, and
 * san_check disables enabled datastores the message does not cover.
 */
package com.belbelor;

public class profile_log extends profile_util {

    /**
     * When once is 0 all logging is forced off, and when it is 1 only logNext is enabled; any
     * other value, such as the default -1, leaves the flags untouched.
     */
    public static int once = -1;
    public static String once_name;
    private static boolean svMsg, svLog, svAll, svAsk;
    private static boolean tmpMsg, tmpLog, tmpAll, tmpAsk;

    private static void once_flags() {
        if (once == 0) {
            logNext = msgNext = logAsk = logAll = false;
            profile.LogAdapt(false);
        }
        if (once == 1) {
            logNext = true;
            msgNext = logAll = logAsk = false;
            profile.LogAdapt(true);
        }
    }

    public static boolean IsMsgLog(String msg) {
        return SDK_util.SameEnd(msg, ".xml") || SDK_util.SameEnd(msg, ".wbxml");
    }

    public static void san_save() {
        engine_glue du = uiapp.du;
        san_message SM = san_message.current();
        if (SM == null)
            return;
        if (!SDK_util.empty(SM.url)) {
            SM.url_sv = null;
            // The old URL is kept in url_sv only when it differs and the current profile opened
            // with 0, which gives san_restore something to put back.
            if (!SDK_util.eq(SM.url, serverURL) && profile.OpenCurProfile() == 0) {
                SM.url_sv = serverURL;
                serverURL = SM.url;
                du.k(fProfKey);
                SDK_util.Log_t("san_save", SDK_util.E(du.SetStr("serverURI", serverURL)) +
                        " / " + SDK_util.Apo(serverURL));
                profile.CloseCurProfile();
            }
        }
    }

    public static boolean san_fnd(datastore ds) {
        san_message SM = san_message.current();
        if (SM == null)
            return true;
        if (!SM.digestOK)
            return false;
        return SM.san_fnd(ds);
    }

    /** if san is defined for a given datastore the datastore is either checked for existence in san or
     * it is disabled if no such datastore is found
     * all datastores in sync but without datastore in san are disabled
     * if there is no datastore in sync that is also defined in san the function returns false
     * return true if there is no san
     **/
    public static boolean san_check(String from) {
        san_message SM = san_message.current();
        if (SM == null)
            return true;
        // Only server-sent messages have their digest compared; other messages are accepted with
        // digestOK set.
        if (SM.fromSrv)
            SM.cmp_digest(from);
        else
            SM.digestOK = true;
        SDK_util.Log_t("san_check", SDK_util.Bo("digestOK", SM.digestOK) + " / " + SM.from());
        // current() is read again after cleanup, and the new result can be null too.
        san_message.cleanup();
        SM = san_message.current();
        if (SM == null)
            return true;
        SM.disp("san_check");
        boolean san_any = false;
        // Checks the first 16 datastore slots; enabled ones that are denied or not found in the
        // message are disabled, and san_any is true if at least one stays on.
        for (int sLoop = 0; sLoop < 16; sLoop++) {
            datastore ds = datastore.dsN(sLoop);
            if (ds.is_enabled) {
                boolean fnd = !ds.denied && san_fnd(ds);
                if (fnd)
                    SDK_util.Log_t("san_check", SDK_util.Bo("sanFnd", fnd) + " " + SDK_util.Bo("denied", ds.denied) + " " + ds.dsName);
                if (fnd)
                    san_any = true;
                else
                    ds_Enable(ds, false);
            }
        }
        SDK_util.Log_t("san_check", SDK_util.Bo("san_any", san_any));
        return san_any;
    }

    public static void log_save() {
        // The snapshot folds msgAll and logAll into the next-run flags, so either all-flag saves
        // as true.
        svMsg = msgNext || msgAll;
        svLog = logNext || logAll;
        svAsk = logAsk;
        svAll = logAll;
    }

    public static void log_push() {
        tmpLog = logNext;
        logNext = svLog;
        tmpMsg = msgNext;
        msgNext = svMsg;
        tmpAsk = logAsk;
        logAsk = svAsk;
        tmpAll = logAll;
        logAll = svAll;
    }

    public static void log_pull() {
        logNext = tmpLog;
        msgNext = tmpMsg;
        logAsk = tmpAsk;
        logAll = tmpAll;
    }

    public static void log_upd() {
        profile.UpdateProfile();
        logNext = svLog;
        msgNext = svMsg;
    }

    public static void san_restore() {
        engine_glue du = uiapp.du;
        san_message SM = san_message.current();
        if (SM != null && !SDK_util.empty(SM.url) && !SDK_util.empty(SM.url_sv) && OpenCurProfile() == 0) {
            serverURL = SM.url_sv;
            SM.url_sv = null;
            du.k(fProfKey);
            SDK_util.Log_t("san_restore", SDK_util.E(du.SetStr("serverURI", serverURL)) +
                    " / " + SDK_util.Apo(serverURL));
            CloseCurProfile();
        }
    }

    public static void log_restore() {
        // With logAll set, the per-run flags are kept and the profile is not updated.
        if (!logAll) {
            logNext = msgNext = false;
            profile.UpdateProfile();
        }
    }

    public static void log_push_once() {
        // once_flags runs before and after log_upd because log_upd rewrites logNext and msgNext
        // from the snapshot; the second pass re-applies the one-time values.
        log_push();
        once_flags();
        log_upd();
        once_flags();
    }
}
