/*
 * Gathers global static switches that turn features, displays, checks and debug modes on or off,
 * and flags that record which long-running operation is under way. Most are plain public booleans
 * that other code reads and writes. A few helpers combine groups of them: the delete-all and swap
 * flags in DuringOp, the three tsync block reasons, and the statistics flags. The values written
 * here are only the starting defaults, since none of the fields is final.
 */
package com.belbelor;

public class enabled {
    // == static flags for enabled and disabled functions
    public static boolean ignoreBelbelor_ssl = true,
                          sms_isoTime    = true,  sms_withName = false,
                          syncModes_server = true,
                          tsync_avail = false,
                          userAgent = true,

                          resumeDone = false , openDone = false, closeDone   = true ,
                          wifiAcquire= true  , screenshot_active = false,

                          newForeignInst  = false,
                          newInst   = false ,
                          wantToRun = false ,

                          cal_birthdays = false
                          , cal_tasks     = false
                          , withDuration = false
                          , forced_uid_O = false
                          , forced_uid_G = false
                          , javaZoneOut      = false
                          , marketPrep = false
                          , steps                 = false
                          , tsync_blink           = false
                          , tsync_detailOK        = false
                          , abort_thread          = false          // stop the syncThread
                    ;

    /**
     * app_clickable is the only one in this group that starts true.
     */
    public static boolean  DBAE = false, cBG = false, oldC = false, app_clickable = true;

    public static boolean  AAPP = false, androidResponse = false, download_docu = false, provisioningDbg = false;


    /**
     * One shared IdentifyAs instance, created when the class loads.
     */
    public static IdentifyAs ident = new IdentifyAs ();


    /**
     * All four update-check switches start off.
     */
    public static boolean                                                                          // checks
      alwaysChkGooPlay  = false  // always  check  update  via  Google Play Store   at startup
    , alwaysChkUpdates  = false
    , tryUpdate         = false
    , chkForUpdates     = false
                    ;

    /**
     * True while any of the three delete-all operations is flagged.
     */
    public static boolean DuringDelAll ( )
      { return duringDelConAll || duringDelCalAll || duringDelTskAll; }
    /**
     * Extends DuringDelAll with duringConSwap, so it is true during any of those four operations.
     */
    public static boolean DuringOp ( )
      { return duringConSwap || DuringDelAll ( ); }

    /**
     * sumFilter starts empty with its flag off.
     */
    public static boolean sumFilterFlag = false ; public static String sumFilter = "";

    /**
     * Three independent block reasons; all three must be clear for tsync_blocked to return false.
     */
    public static boolean     tsync_blocked_ini = false, tsync_blocked_tsy = false
                            , tsync_blocked_prf = false ;

    public static boolean tsync_blocked ( )
    { return tsync_blocked_ini || tsync_blocked_tsy || tsync_blocked_prf; }

    /**
     * Builds a code in the fixed order I, T, P; for example, ini and prf blocked but not tsy gives
     * "IP", and nothing blocked gives "".
     */
    public static String tsync_blocked_info ( )
    { String blk = "";
      if (tsync_blocked_ini) blk += "I";
      if (tsync_blocked_tsy) blk += "T";
      if (tsync_blocked_prf) blk += "P";
      return blk;
    }

    /**
     * Every plugin switch starts off.
     */
    public static boolean
            VRAW_plugin = false, VFIL_plugin = false, VEXP_plugin = false, vUSR   = false,
        USR1_plugin = false, USR2_plugin = false, USR3_plugin = false, USR4_plugin = false,
        VALL_plugins= false, VDSP_plugins = false
                ;

    public static String  marketToken     = "MMM";

    // -- conditions
    public static boolean marketTokenDisp =  false,

            astridAllowed     = false,          // Astrid tasks synchronization allowed
            oiNotesAllowed    = false,          // OI notes synchronization allowed
            piTasksAllowed   = false,           // PI tasks synchronization allowed

            tasksWidget       = false,
            tasksRR           = false,
            tasksGroups       = true ,

            sav_disp          = false,

            sync_longClick    = false,
            sync_longProfiles = false,

            syncSrcDisp       = false,
            escapeSlashes     = false,

            dispEditorDS      = false,
            fGS               = false,

            hash_data         = false,
            sdir              = false,
            logo              = false,
            dispEx            = false,
            allowSlices       = false,

            isTrial           = false,

            settings_save     = false,
            simple_config     = false,
            stat_show         = false,
            stat_session      = false,
            stat_ds           = false,
            stat_pro          = false

                    ;

    public static int profileItem     = -1;

    /**
     * && binds tighter than ||, so stat_pro counts only when setup.isPRO() is true, while
     * stat_show or stat_ds alone is enough; stat_session plays no part. Example: only stat_pro
     * set, with isPRO false, gives false.
     */
    public static boolean stat ( )
    { return stat_show || stat_ds || stat_pro && setup.isPRO ( ); }

    /**
     * Builds a one-line summary separated by " / ": the four stat flags, the flags argument passed
     * through HexStr with width 4, and setup.playStore.
     */
    public static String StatFlags (short flags)
    { return SDK_util.Bo  ("show", stat_show   ) + " / " + SDK_util.Bo ("sess", stat_session) + " / "
           + SDK_util.Bo  ("stds", stat_ds     ) + " / " + SDK_util.Bo ("pro",  stat_pro    ) + " / "
           + SDK_util.Ass ("flags", SDK_util.HexStr (flags, 4)) + " / " + SDK_util.Bo ("playStore", setup.playStore); }

    /**
     * The hash and duplicate-handling switches start on, except handleDupRedu.
     */
    public static boolean
            useAltBelbelor_ssl  = false,
            useAltDeviceID    = false,

            useContactsHash   = true ,
            useContactsHash1  = true ,

            useCalendarHash   = true ,
            handleDups        = true ,
            handleDupsCON     = true ,
            handleDupRedu     = false,

            wSyncAccount      = false,
            multiProfileSync  = false,
            direct_te         = false,
            direct_ne         = false,

            conCat_glob       = true,                       // global category setting for contacts
            calCat_glob       = true,                       // global category setting for calendars
            tskCat_glob       = true,                       // global category setting for tasks

            deleteUnusedEX    = false;

    /**
     * Both debug flags start off; the field and display switches start on, except disp_slices,
     * disp_largeMsg_sw, disp_active_on, disp_active_ds_sw, disp_all_ds, disp_maxmsgsize and
     * disp_orange.
     */
    public static boolean aDBG       = false,
                          cDBG       = false,

                          photoField         = true , notesField = true, transpField = true, alarmField = true ,
                          disp_serverURL     = true , disp_syncversion = true, disp_model = true, disp_http_auth = true, disp_ignore_SSL  = true,
                          disp_diagnosis     = true , disp_msg  = true , disp_deviceID  = true  , disp_slices  = false,
                          disp_largeMsg_sw   = false, disp_active_on = false, disp_active_ds_sw  = false, disp_all_ds      = false, disp_maxmsgsize = false,
                          disp_syncModes     = true,  disp_photoMode = true,
                          disp_1_Acc  = true,  disp_creAcc = true , disp_colAcc = true,
                          disp_with_sw_type  = true,  disp_orange  = false, disp_oracle_filter = true ,
                          disp_fullTasks     = true,  disp_fullNotes   = true;


    /**
     * Each marks an operation in progress and starts false; the three delete-all flags and
     * duringConSwap feed DuringDelAll and DuringOp.
     */
    public static boolean duringBoot    = false ,
                          duringUpd     = false , duringSepSync = false, duringCount_brk= false         ,
                          duringDelLog  = false , duringDelTasks= false, duringDelNotes = false         ,
                          duringScreenshot=false, duringBatt    = false,
                          duringDelConAll=false , duringDelCalAll=false, duringDelTskAll= false         ,
                          duringConSwap = false , duringProfChange = false  ;

    public static int      duringCount  = 0;

}
