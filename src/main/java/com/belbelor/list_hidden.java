/*
 * Splits option strings into visible text and hidden options, which are the tokens that begin with
 * a single colon, and keeps the hidden ones as a string list. CreateList parses the license text
 * and the server user string, stores their cut forms, may rewrite both sources in rebuilt form,
 * and returns the user-string list with the license options merged in. set_flags then turns the
 * presence or absence of each option into flags on the shared setup, profile, hidden and enabled
 * state, so those flags only reflect the options once it has run on a filled list.
 */
package com.belbelor;

class list_hidden extends list_STR {
  public list_hidden() {
    super(false);
  }

  /**
   * Returns the text before the first hidden option and passes every hidden option to
   * insertUnique. A token starting with "::" is not hidden and stays in the text if it comes
   * before the first hidden option. For example, "a ::b :X c :Y" yields "a ::b" and adds entries
   * for :X and :Y, while c is dropped.
   */
  public String HiddenOpts(String op) {
    // Newlines become spaces so that multi-line input splits into tokens the same way as a single
    // line.
    op = ReplaceAll(op, "\n", " ");
    tokens opts = new tokens(op, " ");
    String aux = "";
    // once a hidden option has been found, the remaining tokens are dropped as well
    boolean isH = false;
    while (opts.NextToken()) {
      String token = opts.token;
      if (SameBegin(token, ":"))
        if (!SameBegin(token, "::")) {
          isH = true;
          insertUnique(Str(token, true));
        }
      if (!isH) {
        aux = CombineSP(aux, token);
      }
    }

    return aux;
  }
  
  @Override
  public void disp(String tag) {
    Log_t(Combine(tag, ".", "disp"), Apo(toStr("/")));
  }

  
  /**
   * Parses op into a new list and reports through holders that may each be null: changed1 gets the
   * visible text, changed gets that text followed by the collected options joined by spaces, and
   * diff gets eq of that rebuilt text against op. The rebuilt text differs from op when visible
   * tokens followed the first hidden option, because those tokens are dropped.
   */
  public static list_hidden aList(String op, STR changed1, STR changed, BOOL diff) {
    list_hidden li = new list_hidden();
    String s_changed1 = li.HiddenOpts(op);
    String s_changed = CombineSP(s_changed1, li.toStr(" "));
    if (changed1 != null)
      changed1.v = s_changed1;
    if (changed != null)
      changed.v = s_changed;
    if (diff != null)
      diff.flag = eq(s_changed, op);
    return li;
  }

  /**
   * Only the visible part is needed here, so the other two holders are passed as null.
   */
  public static String aCut(String op) {
    STR changed = Str();
    aList(op, changed, null, null);
    return changed.v;
  }

   
  public static list_hidden CreateList() {
    // prov can only be true on Play Store builds, where the license text is empty and contributes
    // no options.
    boolean prov = setup.playStore && profile.isProvisioning;
    String licText = setup.playStore ? "" : license.Text_prov();
    STR li_changed_license = Str(), licCombined = Str();
    BOOL diff_license = Bool();
    list_hidden li = aList(licText, li_changed_license, licCombined, diff_license);

    String usr = profile.serverUsr;
    STR li_changed_usr = Str(), usrCombined = Str();
    BOOL diff_usr = Bool();
    list_hidden uli = aList(usr, li_changed_usr, usrCombined, diff_usr);

    // REGI is read from the user-string options alone, before the license options are merged in at
    // the end.
    hidden.REGI = uli.fnd(":REGI");
    
    // license_cut comes from license.Text(), not Text_prov(), and is taken before any setText
    // below.
    hidden.license_cut = aCut(license.Text());
    profile.serverUsr_cut = li_changed_usr.v;
    
    // When eq reported false for the rebuilt text, the source is replaced by the rebuilt form of
    // visible text plus options. The license is left untouched while provisioning.
    if (!diff_license.flag && !prov)
      license.setText (licCombined.v);
    if (!diff_usr.flag)
      profile.serverUsr = usrCombined.v;
    
    // License options join the user-string list through insertUnique, so the returned list carries
    // options from both sources.
    for (STR opt : li.li)
      uli.insertUnique(opt);

    return uli;
  }


  public boolean rsa() {
    return !ok(":NRSA");
  }

  public boolean esdo() {
    return ok(":ESDO");
  }

  /**
   * Each flag follows whether its option is present (ok). A negated check makes the flag true when
   * the option is absent, and a few flags also depend on other state such as setup.tyPRO(),
   * custom.an1X() or profile.photoMode. Most flags are overwritten on every call, so an option
   * taken out of the list clears its flag on the next call.
   */
  public void set_flags() {
    enabled.oldC = ok(":OLDC") || custom.an1X();
    hidden.screenshot_norm = ok(":SHOT");
    hidden.screenshot_red = ok(":RHOT");
    // screenshot_prep is only ever set to true here and is never cleared.
    if (!hidden.screenshot_ready())
      hidden.screenshot_prep = true;
    hidden.ca10_only = ok(":CA10"); 
    hidden.ca20_only = ok(":CA20"); 
    hidden.co21_only = ok(":CO21");
    hidden.co30_only = ok(":CO30");
    hidden.calVisible = ok(":CVIS"); 
    hidden.BETA = ok(":BETA");
    hidden.BETA2 = ok(":BETA2"); 
    enabled.sms_isoTime = !ok(":SMST");
    enabled.sms_withName = ok(":SMSN");
    enabled.alwaysChkUpdates = ok(":ACFU");
    enabled.alwaysChkGooPlay = ok(":ACGP");
    enabled.aDBG = ok(":ADBG"); 
    enabled.cDBG = ok(":CDBG");
    enabled.steps = ok(":STEP"); 
    enabled.DBAE = ok(":DBAE");
    hidden.CTPW = ok(":CTPW");
    hidden.ask_MD5Auth = ok(":MD5A"); 
    hidden.disp_MD5Auth = ok(":MD5D");
    hidden.use_RSA = !ok(":NRSA");
 
    enabled.sumFilterFlag = ok(":FILT");
    
    boolean _FEXD = ok(":FEXD");
    boolean _IEXD = ok(":IEXD"); 
    // IEXD wins over FEXD: if both are present, the forced uid flags are cleared. If neither is
    // present, they keep their previous values.
    if (_FEXD && !_IEXD) {
      enabled.forced_uid_G = true; 
      enabled.forced_uid_O = true;
    }
    if (_IEXD) {
      enabled.forced_uid_G = false; 
      enabled.forced_uid_O = false; 
    }
    hidden.forcedBrk1 = ok(":FBRK1");
    hidden.forcedBrk2 = ok(":FBRK2"); 
    enabled.ignoreBelbelor_ssl = !ok(":CERT");
    enabled.useAltBelbelor_ssl = ok(":ASSL");
    enabled.useAltDeviceID = ok(":ALTA");
    enabled.ident.assign(this, profile.serverURL);
    enabled.provisioningDbg = ok(":PROV");
    enabled.deleteUnusedEX = ok(":DUEX"); 
    setup.withButtonCol = !ok(":NCOL");
    enabled.escapeSlashes = ok(":SESC");
    
    enabled.dispEditorDS = ok(":EDSP");
    enabled.fGS = ok(":FGS");
    enabled.hash_data = ok(":HASH");
    enabled.sdir = ok(":SDIR");
    enabled.logo = ok(":LOGO");
    enabled.dispEx = ok(":DEXD");
    hidden.eventTest = ok(":EVTE");
    hidden.tasksTest = ok(":TATE");
    setup.recall_404 = ok(":R404");
    boolean pro = setup.tyPRO();
    
    enabled.VRAW_plugin = ok(":VRAW") && pro;
    enabled.VFIL_plugin = ok(":VFIL") && pro;
    enabled.VEXP_plugin = ok(":VEXP") && pro;
    enabled.USR1_plugin = ok(":USR1");
    enabled.USR2_plugin = ok(":USR2");
    enabled.USR3_plugin = ok(":USR3");
    enabled.USR4_plugin = ok(":USR4");
    enabled.VALL_plugins = ok(":VALL"); 
    enabled.VDSP_plugins = ok(":VDSP");
    enabled.userAgent = !ok(":NUAG");
    enabled.javaZoneOut = ok(":JAZO");
    hidden.N999 = ok(":N999");
    enabled.marketTokenDisp = ok(":MTOK");
    enabled.sav_disp = ok(":SAVD");
    enabled.stat_show = ok(":STAT");
    enabled.stat_ds = ok(":STDS");
    enabled.stat_pro = ok(":SPRO");
    enabled.stat_session = ok(":SESS");
    enabled.syncSrcDisp = ok(":SSRC");
    enabled.useContactsHash = !ok(":NCOH");
    enabled.useContactsHash1 = !ok(":NCO1");
    enabled.useCalendarHash = !ok(":NCAH");
    enabled.handleDups = !ok(":NHDU");
    enabled.handleDupsCON = !ok(":NDCO");
    enabled.handleDupRedu = ok(":RHDU");
    enabled.wSyncAccount = ok(":SYAC");
    enabled.withDuration = ok(":WDUR");
    enabled.tryUpdate = ok(":TRYU");
    enabled.wifiAcquire = !ok(":NWAR");
    setup.use_altServerURL = ok(":ALTU");
    enabled.allowSlices = ok(":SLIC");
    hidden.tsync_rosa = ok(":ROSA");
    enabled.simple_config = ok(":SIMP");
    hidden.intCal = ok(":INTC");
    enabled.disp_all_ds = ok(":DSDS");
    hidden.horScroll = !ok(":NSCR");
    hidden.battFile = ok(":BATT");
    hidden.megaLogZip = !ok(":NMLZ");
    hidden.use_piTsk_calID = ok(":PTCI");
    hidden.do_rar_tests = ok(":RART");
    hidden.do_bsl_tests = ok(":BSLT");
    hidden.eqDBG = ok(":EDBG");
    hidden.allDay_UTC = ok(":ADUT");
    hidden.allDay_24h = ok(":AD24");
    hidden.dialog_std = ok(":DSTD");
    hidden.cesu_8 = ok(":CESU"); 
    hidden.utf_surrogate_esc = ok(":UTFS");
    hidden.UTFE = ok(":UTFE");
    hidden.guestsCanModify = !ok(":NGCM") && !custom.an1X();
    hidden.att_del = !ok(":NATD");
    hidden.CHGI = ok(":CHGI");
    hidden.ORGA = ok(":ORGA");
    hidden.dispOpts = !ok(":NHID");
    hidden.DCSO = ok(":DCSO");
    hidden.PROA = ok(":PROA");
    hidden.WLAN = ok(":WLAN");
    hidden.FPUP = ok(":FPUP");
    hidden.XML = ok(":XML");
    hidden.DILN = ok(":DILN");
    hidden.ERND = ok(":ERND");
    hidden.AAFT = ok(":AAFT");
    hidden.RUDI = ok(":RUDI");
    hidden.ADBN = ok(":ADBN");
    hidden.ADBF = ok(":ADBF");
    hidden.ADBB = ok(":ADBB");
    enabled.AAPP = ok(":AAPP");
    hidden.TCMP = ok(":TCMP");
    hidden.VLOG = ok(":VLOG");
    hidden.HLOG = ok(":HLOG"); 
    hidden.FARD = ok(":FARD");
    hidden.CUMO = ok(":CUMO");
    hidden.EMWA = ok(":EMWA");
    hidden.REND = ok(":REND");
    hidden.DSLI = ok(":DSLI");
    hidden.DFSZ = ok(":DFSZ");
    hidden.ARIC = ok(":ARIC");
    enabled.conCat_glob = !ok(":NCOC");
    enabled.calCat_glob = !ok(":NCAC");
    // photoField needs both the option to be absent and photoMode to be above zero.
    enabled.photoField = !ok(":PHOT") && profile.photoMode > 0;
    enabled.notesField = !ok(":NOTE");
    enabled.transpField = !ok(":TRNS");
    enabled.alarmField = !ok(":ALRM");
    
    boolean logall = ok(":LALL"); 
    profile.logAsk = ok(":LASK") || ok(":LOG");
    profile.logE = ok(":LOGE"); 
    profile.msgAll = ok(":LOGM");
    hidden.LOGG = ok(":LOGG"); 
    hidden.ACCO = ok(":ACCO");
    hidden.ACC1 = ok(":ACC1");
    hidden.CONF = ok(":CONF");
    setup.PUSH = ok(":PUSH");
    setup.OBSV = ok(":OBSV");
    hidden.TLOG = ok(":TLOG");
    hidden.MLOG = ok(":MLOG");
    hidden.esdOnly = ok(":ESDO");
    hidden.PKIL = ok(":PKIL");
    hidden.MOLO = ok(":MOLO");
    hidden.SBFI = ok(":SBFI");
    hidden.LOGW = ok(":LOGW");
    hidden.REGI = ok(":REGI");
    // logAll is derived only after logAsk, logE and msgAll are assigned, so it reflects this call.
    // It is true if any of them, or LALL, is set.
    profile.logAll = logall || profile.logAsk || profile.logE || profile.msgAll;
    if (profile.msgAll)
      profile.msgNext = true;
  }
}
