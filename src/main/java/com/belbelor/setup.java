package com.belbelor;

public class setup extends SDK_util {
  public static final String ACC_COL_DEFAULT = "0xff00833B";
  public static final int Infinity = Integer.MAX_VALUE;
  public static final int ask_NTH = 5;
  public static byte[] salt;

  public static interface_std std = new default_std();
  public static boolean std_init_done = false;
  public static interface_pro pro = new default_pro();
  public static boolean pro_init_done = false;

  public static String company = "Synthesis";
  public static String companyFull = "";
  public static String companyPostal = "";
  public static String defaultServerURL = "";
  public static String altServerURL = "";
  public static boolean use_altServerURL = false;
  public static boolean fixedURL = false;
  public static String aboutURL = "";
  public static String aboutURL_tablet = "";
  public static String aboutURL_disp = "";
  public static String supportMail_default = "";
  public static String supportMail = "";
  public static boolean supportMail_on = false;
  public static String downloadURL = "";
  public static String titleTxt = "";
  public static boolean titleRight = false;
  public static String cur_profile = "";

  public static String with_logs = "";
  public static String without_logs = "";
  public static boolean capitalDS = false;
  public static boolean with_syncml_txt = true;

  public static String myAppPath = "";
  public static String myLocPath = "";
  public static String myLocCut = "";

  public static String myCityName = null;

  public static short fError = 0, fError_sv = 0, fError_sync = 0;
  public static int  fE_cnt = 0;   // number of error repetitions

  public static boolean recall_404 = false;
  public static boolean any_off = false;

  public static int lMPS = 0;

  public static boolean isRealApp = false;
  public static boolean isAndroid = false;
  public static boolean isWP = false;
  public static boolean isMobile = false;
  public static boolean intPB_isDefault = false;
  public static boolean intPB_done = false;

  public static String pkgFull = "";
  public static String pkgName = "";       // anything starting with "com.syncml" becomes "com.syncml"
  public static String pkgSub = "";        // cut "com." off
  /**
   * Set only by AssignPkg through ToSy. IsBelbeLor compares it with "com.belbelor", and getS
   * selects colours by license only when that holds.
   */
  public static String auth = "";
  public static String newInst_usr = "";
  public static String newInst_pwd = "";
  public static boolean engineConnected = false, engineConn_sv = false, engineConn_init = false;
  public static boolean alrmUp = false, obsvUp = false;
  public static boolean tsync_delayed = false;
  public static boolean engineFromAlarm = false;
  public static boolean engineStopped = false;
  public static boolean playStore = false;

  public static String battIdent = "";
  public static String battIdent_sv = "";
  public static int battLevel = -1;

  public static String savedProfile = "";

  public static String targetDB = "targetDB";

  public static String alt_organizerEmail = "";
  public static String alt_organizerName = "";
  public static boolean alt_org_always = false;

  public static boolean acc_cre = false;
  public static String acc_nam = "";
  public static String acc_cal = "";
  public static String acc_col = "0xff00833B";
  public static list_account acc_other = null;

  public static boolean disp_chg_log = false;
  public static String llc = "";
  public static int logd_cnt = 10;
  /**
   * Set by logd from the letter suffix of its argument, and written back by logd_str as lower-case
   * letters in the fixed order r m o t a c b.
   */
  public static boolean logd_R = false, logd_M = false, logd_O = false, logd_T = false, logd_A = false, logd_C = false, logd_B = false;

  public final static int SyncBuffSize = 100000;
  /**
   * Allocated once when the class loads and shared through this static field by every user of the
   * class.
   */
  public static byte[] syncBuff = new byte[SyncBuffSize];
  public static String sessionID = null;
  public static String badSyncMLAnswer = null;

  public static String tProfile = "Profile";
  public static String publicKey = "";

  public static short debugFlags = 0;

  public static int dbCnt_dbg = 0;
  public static int dbCnt_exo = 0;
  public static int dbCnt_ext = 0;

  public static String tsync_autoMode = "";
  public static String tsync_manuMode = "";
  public static String tsync_obsvMode = "";
  public static String tsync_pushMode = "";

  public static String tsync_nextTitle = "";
  public static String tsync_lastTitle = "";

  public static String tsync_timeInfo = "---";
  public static String tsync_inactive = "";
  public static String tsync_now = "";
  public static String tsync_desc = "";
  public static int tsync_icon = 0;
  public static int tsync_icon_small = 0;

  public static int tsync_time_next = 0;

  public static String txt_ins = "";

  public static String txt_upd = "";

  public static String txt_del = "";

  public static String txt_retry = "";

  public static String engPlatform = "";
  public static String engVersionStr = "";
  private static int sdkEngVersion = 0;
  private static int sdkIfaVersion = 0;
  public static int prgVersion = 0;
  public static String prgVersionSuff = "";

  public static String doc_sel_default = "";
  public static boolean doc_sel_fix = false;

  /**
   * Kept as INT holders rather than ints so that ask_again(INT, boolean) can reset each one
   * through its reference.
   */
  public static INT askInvalidLicense = Int(0);

  public static INT askSrvSettings = Int(0);
  public static INT askDB_Disabled = Int(0);

  public static int chkUpdateDay = 0, lastJulianDay = 0;

  public static int raw_config = 0;
  public static int raw_license = 0;

  public static int title_txt = 0;
  public static int title_bar = 0;
  public static int sync_icon = 0;
  public static int unk_icon = 0;
  public static int delete_button = 0;
  public static int normalsync = 0, slowsync = 0, updatedevice = 0, reloaddevice = 0, updateserver = 0, reloadserver = 0;

  /**
   * Mapped by appMode, AppType and ApkName as 0 LITE, 1 STD, 2 PRO and 3 CAL. Any other value
   * yields '-', "UNK" or an empty APK name.
   */
  public static int sw_type = 1;    // STD default

  /**
   * isCONTlic and isCALTlic are the T variants that isCON_T and isCAL_T test. The plain and T
   * flags are combined in isCON_any and isCAL_any.
   */
  public static boolean isCON_lic = false;
  public static boolean isCONTlic = false;
  public static boolean isCAL_lic = false;
  public static boolean isCALTlic = false;
  public static boolean isSTD_lic = false;
  public static boolean isPRO_lic = false;
  public static boolean allowedUpdPRO = false;

  public static boolean titlePRO = true;
  public static boolean OBSV = false;
  public static boolean PUSH = false;

  /**
   * A value of zero means unset. counterCol() then falls back to titleCol().
   */
  private static int _titleCol = 0;
  private static int _counterCol = 0;
  public static boolean withButtonCol = true;

  public static int calID_BDAY = 0;
  public static boolean gmail_BDAY = false;
  public static String hours_BDAY = "";

  public static int calID_TASK = 0;
  public static boolean gmail_TASK = false;
  public static String hours_TASK = "";

   // used classes
  public static Class<?> log_class = null;
  public static Class<?> log_details_class = null;
  public static Class<?> profiles_class = null;
  public static Class<?> cre_cal_class = null;
  public static Class<?> categories_class = null;
  public static Class<?> cre_tsk_class = null;
  public static Class<?> tasks_class = null;
  public static Class<?> tasks_edit_class = null;
  public static Class<?> notes_class = null;
  public static Class<?> notes_edit_class = null;
  public static Class<?> alarm_class = null;
  public static Class<?> tsync_class = null;
  public static Class<?> set_tsync_class = null;
  public static Class<?> set_tsyncDclass = null;
  public static Class<?> wSync_class = null;
  public static Class<?> wTSK_class = null;
  public static Class<?> wNOT_class = null;

  /**
   * Reads a path from lpa.txt and logs the profile with that path only when logging is requested
   * and the path is non-empty. LogTo is still called with an empty path.
   */
  private static void logProfileAssign(int profile, boolean log) {
    String lPath = VA_Read("lpa.txt");
    if (log && !empty(lPath)) Log_t("LPA", Ass("curP", profile) + " / " + Apo("lPath", lPath));
    LogTo(lPath);
  }

  public static int curP_noConn(String del_path) {
    // Same as the full overload, with the timeout check and logging both on.
    return curP_noConn(del_path, true, true);
  }

  /**
   * Returns -1 when the timeout check fires and 0 when the engine is already connected. Otherwise
   * it returns the profile number read from prf.txt, with any value of zero or below normalized to
   * -1 after the profile DB is reset. Only a positive result is stored in profile.curProfile.
   */
  public static int curP_noConn(String del_path, boolean timedOut, boolean log) {
    if (timedOut && during.InitTimeout(del_path)) return -1;
    if (engineConnected) return 0;   // SDK already initialized
    Step(1, false);
    // Must happen before any myDatPath call, since every data path is built on myAppPath.
    myAppPath = myLocCut;
    int curP = VA_ReadI("prf.txt");
    // For example, prf.txt yielding 0 resets the profile DB and returns -1, leaving
    // profile.curProfile unchanged.
    if (curP <= 0) { SDK_rw.Reset_pDB(); curP = -1; }
    logProfileAssign(curP, log);
    if (curP > 0) profile.curProfile = curP;
    return curP;
  }

  /**
   * Forwards steps 1 to 3 to uiapp.isp when it is set. Any other number, or a null isp, does
   * nothing beyond the optional begin/end log entries, which are tagged "Step_" plus the number.
   */
  public static void Step(int s, boolean log) {
    final String txt = "Step_" + s;
    if (log) Log_t_BEGIN(txt, pkgSub);
    if (uiapp.isp != null) switch (s) {
      case 1: uiapp.isp.Step_1(); break;
      case 2: uiapp.isp.Step_2(); break;
      case 3: uiapp.isp.Step_3(); break;
    }
    if (log) Log_t_END(txt);
  }

  public static String get_aboutURL() {    // displayable (remove http:// or https://)
    String u = empty(aboutURL_disp) ? aboutURL : aboutURL_disp;
    return CutBegin(CutBegin(u, "https://"), "http://");
  }

  public static boolean fError_special() {
    // True for a fixed set of five codes. Only 20051 is shared with the set ErrCond tests.
    return fError == 20051 || fError == 20064 || fError == 20065 || fError == 20057 || fError == 20059;
  }

  /**
   * The code must be one of three fixed values, or 30404 when recall_404 is set, and the repeat
   * count must fit the phase. In the early phase any fE_cnt of 0 or more passes; otherwise fE_cnt
   * must be below 2. For example, fError 20022 with fE_cnt 2 is true when early and false
   * otherwise.
   */
  public static boolean ErrCond(boolean early) {
    return (fError == 20047 || fError == 20022 || fError == 20051 || (recall_404 && fError == 30404)) &&
      (early ? fE_cnt >= 0 : fE_cnt < 2);
  }

  /**
   * On WP an extra "synthesis.ch" directory sits between myAppPath and the last segment. That
   * segment is "syncml_client_" plus targetDB, so the default gives "syncml_client_targetDB".
   */
  public static String myDatPath()
    { return ConcatPaths(isWP ? ConcatPaths(myAppPath, "synthesis.ch") : myAppPath, "syncml_client_" + setup.targetDB); }

  public static String myDatSubPath(String name) { return ConcatPaths(myDatPath(), name); }

  public static String LogInfo() {
    return myDatSubPath("loginfo.txt");
  }

  public static String pkgType() {
    // Only "com.belbelor" is mapped, to "com.synthesis". Every other package name passes through
    // unchanged.
    return eq(pkgName, "com.belbelor") ? "com.synthesis" : pkgName;
  }

  /**
   * A leading "+" sets the always flag, newlines become spaces, and the text is split on spaces.
   * Each new token pushes the previous address candidate into name, so the last token ends up as
   * the address and the tokens before it form the name. Quotes are then peeled from the name and
   * angle brackets from the address.
   */
  public static void alt_org(String s) {
    STR str = Str(s);
    boolean always = CutBegin(str, "+");
    ReplaceAll(str, "\n", " ");
    String name = "", addr = "";  tokens toks = new tokens(str.v, " ");
    while (true) {
      String token = toks.NextStr();
      if (empty(token)) break;
      name = CombineSP(name, addr);
      addr = Cut_CL(token);
    }
    // The always request is dropped when no address token was found.
    alt_org_always = always && !empty(addr);
    alt_organizerName = Peel_D_Quotes(name);
    alt_organizerEmail = Peel_ABracks(addr);
  }

  /**
   * Upper-cases the last character. When it is A to Z or a space, it is cut from s and returned;
   * otherwise s is left as is and 0 is returned. A space is returned as itself, not as 0, so
   * callers keep scanning past spaces.
   */
  private static char AlfaEnd(STR s) {
    if (Len(s) > 0) {
      char l = ch_lastU(s.v);    // upper-case
      if ((l >= 'A' && l <= 'Z') || (l == ' ')) { CutEnd(s, "" + l); return l; }
    }
    return 0;
  }

  public static boolean disp_chg() { return disp_chg_log || is_c(); }

  public static boolean is_m() { return is_ch('M'); }
  public static boolean is_t() { return is_ch('T'); }
  public static boolean is_a() { return is_ch('A'); }
  public static boolean is_c() { return is_ch('C'); }
  public static boolean is_ac() { return is_a() || is_c(); }
  public static boolean is_b() { return is_ch('B'); }

  /**
   * Scans llc from the end and stops at the first character that is neither a letter nor a space.
   * For example, llc "5 MC" yields 'C', then 'M', then ' ', then stops at '5', so is_m and is_c
   * are true and is_t is false.
   */
  private static boolean is_ch(char l) {
    STR str = Str(llc);
    while (true) {
      char a = AlfaEnd(str);    // works on upper case
      if (a == 0) return false;
      if (a == l) return true;
    }
  }

  public static void logd(String s) {
    // All flags are cleared first, so letters absent from the new string turn their flags off.
    logd_R = false; logd_M = false; logd_O = false; logd_T = false; logd_A = false; logd_C = false; logd_B = false;
    STR str = Str(s);
    while (true) {
      char a = AlfaEnd(str);
      if (a == 0) break;
      if (a == 'R') logd_R = true;
      if (a == 'M') logd_M = true;
      if (a == 'O') logd_O = true;
      if (a == 'T') logd_T = true;
      if (a == 'A') logd_A = true;
      if (a == 'C') logd_C = true;
      if (a == 'B') logd_B = true;
    }
    // Parses whatever precedes the letters as the count. For example, "20RM" sets R and M and
    // gives 20.
    logd_cnt = atoi(str.v);
    // A zero count becomes -1 when nothing but letters was given and 10 when a prefix remained.
    // For example, "RM" gives -1 and "0R" gives 10.
    if (logd_cnt == 0) logd_cnt = empty(str) ? -1 : 10;
  }

  public static String logd_str() {
    // A zero count is shown as 10, and a negative count is left out. For example, -1 with R set
    // gives just "r".
    int cnt = logd_cnt == 0 ? 10 : logd_cnt;
    String let = (logd_R ? "r" : "") + (logd_M ? "m" : "") + (logd_O ? "o" : "") + (logd_T ? "t" : "") + (logd_A ? "a" : "") + (logd_C ? "c" : "") + (logd_B ? "b" : "");
    return CombineSP(cnt > 0 ? "" + cnt : "", let);
  }

  /**
   * Push mode takes precedence over observe mode, which takes precedence over the any_off choice
   * between manual and automatic. The any_off parameter shadows the static field of the same name.
   */
  public static String tsync_Mode(boolean any_off, boolean pushMode, boolean obsvMode) {
    if (pushMode) return tsync_pushMode;
    return obsvMode ? tsync_obsvMode : (any_off ? tsync_manuMode : tsync_autoMode);
  }

  public static String tsync_Title(boolean onlyLast) {
    return onlyLast ? tsync_lastTitle : tsync_nextTitle;
  }

  private static int prgLow() {
    // Without the "minApi3" suffix the lower version is two below prgVersion. For example, 100
    // gives 98, and PrgVersions then pairs 98 with 100.
    return prgVersion - (eq(prgVersionSuff, "minApi3" ) ? 0 : 2);
  }

  public static void setSDKEngVersion(int version) {
    sdkEngVersion = version;
  }

  public static void setSDKIfaVersion(int version) {
    sdkIfaVersion = version;
  }

  private static String SDKEngVersion() { return SDKEngVersion(true); }

  private static String SDKEngVersion(boolean withX) { return SVersionStr(sdkEngVersion, withX); }

  private static String SDKIfaVersion() { return SDKIfaVersion(true); }

  private static String SDKIfaVersion(boolean withX) { return SVersionStr(sdkIfaVersion, withX); }

  public static String PrgVersion() { return PrgVersion(true); }

  public static String PrgVersion(boolean withX) { return PVersionStr(prgVersion, withX); }

  public static String PrgVersions() { return PVersionStr(prgLow(), true) + " / " + PVersionStr(prgLow() + 2, true); }

  /**
   * Empty values are skipped. The label is prefixed with company and sent to dbg when one is
   * given, otherwise to the log.
   */
  public static void DispInfo(debug_calls dbg, String txt, String s) {
    if (empty(s)) return;
    final String head = setup.company + " " + txt;
    if (dbg == null) Log_t(head, s); else dbg.DebugDB(head, s);
  }

  public static void DispInfo(debug_calls dbg) {
    // The padded labels keep the six entries aligned in the output.
    DispInfo(dbg, "Client Engine", "V" + setup.engVersionStr + " " + setup.engPlatform + " " + Apo(setup.pkgName));
    DispInfo(dbg, "SDK    Engine", SDKEngVersion());
    DispInfo(dbg, "SDK Interface", SDKIfaVersion());
    DispInfo(dbg, "Application  ", PrgVersion() + custom.minSDK_info());
    DispInfo(dbg, "Build        ", custom.build);
    DispInfo(dbg, "Release Date ", custom.releaseDate);
  }

  private static void ask_again(INT ask, boolean withOK) {
    // With withOK every counter is reset to 0. Without it only positive counters are reset, and
    // zero or negative values are kept.
    if (withOK || ask.i > 0) ask.i = 0;
  }

  public static void ask_again(boolean withOK) {
    ask_again(askInvalidLicense, withOK);
    ask_again(askSrvSettings, withOK);
    ask_again(askDB_Disabled, withOK);
  }

  public static String ParansPkg() { return Parans(pkgName); }

  /**
   * pkgFull keeps the name as given, while pkgName collapses any "com.syncml" prefix. For example,
   * "com.syncml.x" gives pkgName "com.syncml" and pkgSub "syncml".
   */
  public static void AssignPkg(String pkg) {
    pkgFull = pkg;
    if (SameBegin(pkg, "com.syncml")) pkg = "com.syncml";
    pkgName = pkg;
    pkgSub = Replace(pkg, "com.", "");
    auth = ToSy(pkg);
  }

  public static boolean tyLITE() { return sw_type == 0; }

  public static boolean tyCAL() { return sw_type == 3; }

  public static boolean tySTD() { return sw_type == 1; }

  public static boolean tyPRO() { return sw_type == 2; }

  public static boolean tyBASE() { return tyLITE() || tyCAL(); }

  public static boolean tyEXT() { return tySTD() || tyPRO(); }

  private static boolean isCON_any() { return isCON_lic || isCONTlic; }

  private static boolean isCAL_any() { return isCAL_lic || isCALTlic; }

  public static boolean isBASE() { return isCON() || isCAL(); }

  public static boolean isEXT() { return isSTD_lic || isPRO_lic; }

  /**
   * A LITE app always counts as CON. An STD or PRO app needs a plain or T CON license, and a CAL
   * app type never counts as CON.
   */
  public static boolean isCON() { return tyLITE() || (isCON_any() && tyEXT()); }

  private static boolean isCON_T() { return isCONTlic && tyPRO(); }

  public static boolean isCAL() { return tyCAL() || (isCAL_any() && tyEXT()); }

  /**
   * Any CAL app type counts, whatever its license. isCON_T instead requires a PRO app with the T
   * CON flag.
   */
  private static boolean isCAL_T() { return tyCAL() || (isCALTlic && tyPRO()); }

  public static boolean isSTD() { return isEXT() && tyEXT(); }

  /**
   * A STD license overrides a PRO license, so both flags together give false.
   */
  public static boolean isPRO() { return !isSTD_lic && isPRO_lic && tyPRO(); }

  public static boolean both_T() { return isCON_T() && isCAL_T(); }

  public static boolean isT_lic() { return isCON_T() || isCAL_T() || isPRO(); }

  public static boolean IsBelbeLor() { return eq(auth, "com.belbelor"); }
  public static boolean IsSyncML() { return eq(pkgName, "com.syncml"); }
  public static boolean IsSyLITE() { return eq(pkgSub, "synthesis_lite"); }
  public static boolean IsSyCAL() { return eq(pkgSub, "synthesis_cal"); }
  public static boolean IsSySTD() { return eq(pkgSub, "synthesis_std"); }
  public static boolean IsSyPRO() { return eq(pkgSub, "synthesis_pro"); }

  /**
   * Outside com.syncml observation is on for every STD or PRO app type; inside it, the OBSV flag
   * decides.
   */
  public static boolean withOBSV() { return tyEXT() && (OBSV || !IsSyncML()); }

  public static boolean withPUSH() { return PUSH || !IsSyncML(); }

  /**
   * sw_type is only consulted for package names other than com.syncml and com.belbelor.
   */
  public static String ApkName(boolean onlyCom) {
    if (IsSyncML()) return "syncml.apk";
    // For com.belbelor the PRO file is the default; synthesis.apk is used only when onlyCom is false
    // and the app type is not PRO.
    if (eq(pkgName, "com.belbelor")) return !onlyCom && !tyPRO() ? "synthesis.apk" : "synthesis_pro.apk";
    // For an sw_type outside 0 to 3 the result is an empty string.
    switch (sw_type) {
      case 0: return "sync_lite.apk";
      case 1: return "sync_std.apk";
      case 2: return "sync_pro.apk";
      case 3: return "sync_cal.apk";
    } return "";
  }

  /**
   * For example, "sync_std.apk" becomes "sync_std-minApi3.apk".
   */
  public static String Apk3(boolean onlyCom) { return Replace(ApkName(onlyCom), ".apk", "-minApi3.apk"); }
  public static String Apk14(boolean onlyCom) { return Replace(ApkName(onlyCom), ".apk", "-minApi14.apk"); }

  /**
   * Only an auth of com.belbelor selects by license. A PRO or unknown license mode falls back to
   * def.
   */
  private static int getS(int lite, int cal, int ext, int def) {
    if ((!IsBelbeLor())) return def;
    switch (licMode()) {
      case 'l': return lite;
      case 's': return ext;
      case 'c': return cal;
    } return def;
  }

  public static char appMode() {
    switch (sw_type) {
      case 0: return 'l';
      case 1: return 's';
      case 3: return 'c';
      case 2: return 'p';
    } return '-';
  }

  /**
   * The order of checks sets the priority. For example, CON and CAL licenses on an STD app make
   * both isCON and isCAL true and give 's'. The same licenses on a LITE app give 'l', because
   * isCAL needs a CAL or STD/PRO app type.
   */
  public static char licMode() {

    if (isPRO()) return 'p';
    if (isSTD()) return 's';
    boolean any_con = isCON(), any_cal = isCAL();
    if (any_con && any_cal) return 's';
    if (any_con) return 'l';
    if (any_cal) return 'c';
    return '-';
  }

  public static String AppType() { return AppType(sw_type); }

  public static String LicenseType() { return LicenseType(licMode()); }

  /**
   * Writes one marker per flag in a fixed order. 'T' marks both the CON and CAL T flags, so only
   * its position tells them apart.
   */
  public static String LicenseInfo() {
    return Bo(isCON_lic, 'L') + Bo(isCONTlic, 'T') + Bo(isCAL_lic, 'C') + Bo(isCALTlic, 'T') + Bo(isSTD_lic, 'S') + Bo(isPRO_lic, 'P');
  }

  public static void titleCol(int col) {
    _titleCol = col;
  }

  /**
   * For PRO licenses and non-belbelor packages the colour set through titleCol(int) applies.
   */
  public static int titleCol() {
    return getS(0xfff4160b, 0xff3342b4, 0xff00833b, _titleCol); // lite, cal-blue, std-dark-green
  }

  public static void counterCol(int col) { _counterCol = col; }
  public static int counterCol() { return _counterCol == 0 ? titleCol() : _counterCol; }

  /**
   * Returns 0 for "-", 2 for zero or more hours and 1 for negative hours. When empty_or_M holds,
   * BDAY_h reads -12 hours, which gives 1.
   */
  public static int BDAY_sel() { return eq(hours_BDAY, "-") ? 0 : BDAY_h() >= 0 ? 2 : 1; }

  public static double BDAY_h() { return empty_or_M(hours_BDAY) ? -12 : atod(hours_BDAY); }

  /**
   * Writes "-" when a is false, the value BDAY_sel maps back to 0.
   */
  public static String BDAY_hours(double h, boolean a) { return a ? "" + h : "-"; }

  public static boolean TASK_sel() { return !empty_or_M(hours_TASK); }

  public static double TASK_h() { return TASK_sel() ? atod(hours_TASK) : -1; }

  public static String TASK_hs() { return TASK_sel() ? "" + TASK_h() : ""; }

  /**
   * Truncates to whole minutes, so 1.5 hours gives 90. Returns -1 when no task hours are set.
   */
  public static int TASK_m() { return TASK_sel() ? (int)(TASK_h() * 60) : -1; }

  public static String TASK_hours(String TASK_oldHours) {
    // Normalizes a stored value. When empty_or_M holds the result is "-"; otherwise the parsed
    // double is printed, so "2" becomes "2.0".
    return empty_or_M(TASK_oldHours) ? "-" : "" + atod(TASK_oldHours);
  }

  public static void TSync(Class<?> tsyncAlarm, Class<?> api14, Class<?> older) {
    alarm_class = tsyncAlarm;
    // custom.v14 chooses between the two candidates for the tsync class. The alarm class is stored
    // as given.
    tsync_class = custom.v14(api14, older);
  }

  /**
   * Replaces only the sync widget class and leaves the task and note widget classes as they are.
   */
  public static void Widget(Class<?> wClass) {
    wSync_class = wClass;
  }

  public static void Widgets(Class<?> sync, Class<?> tsk, Class<?> not) {
    wSync_class = sync;
    wTSK_class = tsk;
    wNOT_class = not;
  }

  private static String AppType(int tp) {
    switch (tp) {
      case 0: return "LITE";
      case 1: return "STD";
      case 2: return "PRO";
      case 3: return "CAL";
    } return "UNK";
  }

  private static String LicenseType(char lc) {
    switch (lc) {
      case 's': return "STD";
      case 'p': return "PRO";
      case 'c': return "CAL";
      case 'l': return "LITE";
    } return "UNK";
  }
}
