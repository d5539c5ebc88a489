/*
 * Keeps process-wide static state about the kind of sync in progress and the engine's lifecycle
 * phases. The widget, manual, tsync, push and obsv mode flags are set through setters, combined by
 * the P_O family of checks, and pruned by stronger so that a widget, manual or tsync run cancels
 * push and obsv. Push and obsv count as active only when the profile also reports them. InitWait
 * lets callers block while the init flag is up. A separate group of BOOL flags marks special
 * requests, which init_special clears together and special tests together.
 */
package com.belbelor;

public class during extends SDK_util {

    // --- operation / action modes ---

    private static boolean _manual, _tsync, _push, _obsv, _session, _check, _widget, _init,  _delayed, _restart;
    public static boolean      early, spinner, oprp, sendLogs, create;

    /**
     * Counted in polls: the loop in InitWait sleeps 5 seconds between checks, and the tenth check
     * breaks without sleeping.
     */
    private static final int I_TIMEOUT = 10; // about 50 seconds otherwise exit
    public static boolean InitTimeout (String ID) { return (InitWait (ID) >= I_TIMEOUT); }
    /**
     * Returns -1 at once when the engine is already connected, so InitTimeout then reports false;
     * otherwise it returns the number of polls, which is 0 when init was not set.
     */
    private static int InitWait (String ID) { if (setup.engineConnected) return -1;
        // Exits as soon as _init turns false, which happens only through set_init(false); a wait
        // that never ends returns 10.
        int i = 0; while (_init) { Log_t ("InitWait", ic_(++i) + ID); if (i >= I_TIMEOUT) { break; } Sleep_S (5); }
        // Logs the outcome only when at least one poll happened.
        if (i > 0) Log_t ("InitWait", ic_(i) + ID + " / " + (i>=I_TIMEOUT?"timeout":"done")); return i; }


    public static BOOL license = Bool(), srvSettings = Bool(), DB_Disabled = Bool(), applyTmp = Bool(),
                       dispDoc = Bool(), downDoc = Bool(), chkUpd_alw = Bool(), chkUpd_week = Bool(), zip = Bool();

    public static void init_special ()
    {
        license.flag     = false;
        srvSettings.flag = false;
        DB_Disabled.flag = false;
        applyTmp.flag    = false;
        dispDoc.flag     = false;
        downDoc.flag     = false;
        chkUpd_alw.flag  = false;
        chkUpd_week.flag = false;
        zip.flag         = false;
    }

    public static boolean  special ()
    {
        return (
            license.flag     ||
            srvSettings.flag ||
            DB_Disabled.flag ||
            applyTmp.flag    ||
            dispDoc.flag     ||
            downDoc.flag     ||
            chkUpd_alw.flag  ||
            chkUpd_week.flag ||
            zip.flag );
    }


    /**
     * Clears only the mode flags and early; restart, delayed, init, session and check keep their
     * values.
     */
    public static void     reset  () { _widget = false; _manual = false; _tsync = false;
                                              _push = false; _obsv = false; early = false; }

    public static boolean restart () { return _restart;   }
    public static boolean delayed () { return _delayed;   }
    public static boolean init    () { return _init;      }
    public static boolean session () { return _session;   }
    public static boolean check   () { return _check;     }
    public static boolean widget  () { return _widget;    }
    public static boolean manual  () { return _manual;    }
    public static boolean tsync   () { return _tsync;     }
    /**
     * Needs both the set_P request and the profile's push setting, so set_P alone does not make
     * this true.
     */
    public static boolean push    () { return _push  && profile. is_push (  ); }
    public static boolean obsv    () { return _obsv  && profile. is_obsv (  ); }

    public static void set_restart (boolean flag) { _restart  = flag; }
    public static void set_delayed (boolean flag) { _delayed  = flag; }
    public static void set_init    (boolean flag) { _init     = flag; }
    public static void set_session ()             { _session = true ; }
    public static void clr_session ()             { _session = false; }
    public static void set_check   ()             { _check   = true ; }
    public static void clr_check   ()             { _check   = false; }

    public static void set_widget (boolean flag) { _widget = flag; }
    public static void set_manual (boolean flag) { _manual = flag; }
    public static void set_tsync  (boolean flag) { _tsync  = flag; }

    /**
     * set_P and set_O are mutually exclusive; each clears the other mode.
     */
    public static void set_P      ()          { _push = true ; _obsv = false; }
    public static void set_O      ()          { _push = false; _obsv = true; }
    public static void clr_P_O    ()          { _push = false; _obsv = false; }

    public static boolean   P_O   ()          { return push ( ) ||  obsv (  ); }
    public static boolean T_P_O   ()          { return _tsync   || P_O   (  ); }
    /**
     * manual is not part of this chain, so a manual-only run gives false.
     */
    public static boolean W_T_P_O ()          { return _widget  || T_P_O (  ); }


    /**
     * Example: with _tsync and _push set and the profile allowing push, str is "tsync", so push
     * and obsv are both cleared and the tag is logged.
     */
    public static void stronger (String tag)
    {
        if (!P_O ( )) return;

            String str = _widget ? "widget" : _manual ? "manual" : _tsync ? "tsync" : "";
        if (empty (str)) return;

        _push = false;
        _obsv = false; Log_t (tag, str + " is stronger");
    }

    /**
     * Precedence is W, M, T, P, O; returns an empty string when no mode is active.
     */
    public static String syType ()
    {
        return _widget ? "W" : _manual ? "M" : _tsync ? "T" : push ( ) ? "P" : obsv ( ) ? "O" : "";
    }

    public static String disp (  )
    { return "during:" +
        SP___BoV ( "widget" , _widget     ) +
        SP___BoV ( "manu"   , _manual     ) +
        SP___BoV ( "tsync"  , _tsync      ) +
        SP___BoV ( "push"   , push   (  ) ) +
        SP___BoV ( "obsv"   , obsv   (  ) ); }
}
