/*
 * Holds process-wide switches as static fields, with small helpers that turn them into labels or
 * combined answers. LCut drives the update: it turns off profile logging, saves the beta flags,
 * and builds a list_hidden. It keeps a separate copy of that list in ha_hd for opts to print, then
 * calls set_flags on the list. Afterwards it chooses the logcat target from the ADB flags and
 * writes several small value files and the trimmed server user. When the saved values show that
 * logging or beta state changed, it adjusts the related profile and setup fields.
 */
package com.belbelor;

public class hidden extends SDK_util {

  public static boolean BETA;
  public static boolean BETA2;

  public static boolean eqDBG;
  public static boolean eventTest;
  public static boolean tasksTest;
  public static boolean use_piTsk_calID;
  public static boolean use_RSA = true;

  public static boolean XML;
  public static boolean UTFE;
  public static boolean utf_surrogate_esc;
  public static boolean cesu_8;
  public static boolean RUDI;
  public static boolean CUMO;
  public static boolean AAFT;
  public static boolean MOLO;
  public static boolean VLOG;
  public static boolean TLOG;
  public static boolean do_rar_tests;
  public static boolean do_bsl_tests;
  public static boolean CONF;
  public static boolean HLOG;
  public static boolean MLOG;
  public static boolean LOGW;

  public static boolean forcedBrk1;
  public static boolean forcedBrk2;
  public static boolean LOGG;

  public static boolean DILN;
  public static boolean FARD;
  public static boolean SBFI;
  public static boolean DFSZ;
  public static boolean ERND;
  public static boolean REND;
  public static boolean N999;
  public static boolean ORGA;
  public static boolean PKIL;
  public static boolean DCSO;
  public static boolean EMWA;
  public static boolean WLAN;
  public static boolean DSLI;
  public static boolean CTPW;
  public static boolean ACCO;

  public static boolean REGI;
  public static boolean ACC1;
  public static boolean ARIC;
  public static boolean CHGI;
  public static boolean PROA;

  public static boolean co21_only;
  public static boolean co30_only;
  public static boolean ca10_only;
  public static boolean ca20_only;

  public static boolean disp_MD5Auth;
  public static boolean ask_MD5Auth;

  public static list_STR ha_hd;
  public static boolean horScroll = true;

  public static boolean ADBF;
  public static boolean ADBN;
  public static boolean ADBB;

  public static String license_cut = "";

  public static boolean guestsCanModify = true;

  public static boolean screenshot_norm;
  public static boolean screenshot_red;
  public static boolean screenshot_prep = true;
  public static boolean battFile;

  public static boolean esdOnly;
  public static boolean calVisible;
  public static boolean intCal;
  public static boolean TCMP;
  public static boolean FPUP;
  public static boolean att_del = true;
  public static boolean allDay_UTC;
  public static boolean allDay_24h;
  public static boolean dialog_std;
  public static boolean dispOpts = true;

  public static boolean megaLogZip = true;
  public static boolean tsync_rosa;

  public static String CoXX() {
    // Each flag excludes the other product, so both set gives "none" and neither set gives "both";
    // for example co21_only true and co30_only false gives "co21".
    return hidden.co21_only ? hidden.co30_only ? "none" : "co21" : hidden.co30_only ? "co30" : "both";
  }

  public static String CaXX() {
    // Same pattern as CoXX; for example ca20_only true and ca10_only false gives "ca20".
    return hidden.ca10_only ? hidden.ca20_only ? "none" : "ca10" : hidden.ca20_only ? "ca20" : "both";
  }

  public static boolean beta() {
    return hidden.BETA || hidden.BETA2;
  }

  public static boolean screenshot_ready() {
    return hidden.screenshot_norm || hidden.screenshot_red;
  }

  public static String CharsetName() {
    // The first true flag wins, in the order UTFE, utf_surrogate_esc, cesu_8, and "UTF-8" is the
    // default when none is set.
    return UTFE ? "UTF-E" : utf_surrogate_esc ? "UTF-S" : cesu_8 ? "CESU-8" : "UTF-8";
  }

  public static String opts(boolean forced, int newline) {
    // Gives an empty string only when options display is off and the caller does not force it;
    // otherwise ha_hd is joined with spaces and broken into lines every newline items, as
    // list_STR.toStr does.
    return (!dispOpts && !forced) ? "" : ha_hd.toStr(" ", newline);
  }

  public static list_STR HiddenList(String hidd) {
    // The result is a list_hidden typed as list_STR, which is why Cur_RSA and Cur_ESDO cast it
    // back.
    list_hidden list = new list_hidden();
      list.HiddenOpts(hidd);
      return list;
    }

  public static boolean Cur_RSA(String hidd) {
    return ((list_hidden) HiddenList(hidd)).rsa();
  }

  public static boolean Cur_ESDO(String hidd) {
    return ((list_hidden) HiddenList(hidd)).esdo();
  }

  public static String HiddenCut(String hidd) {
    return list_hidden.aCut(hidd);
  }

  public static String license_attr() {
    String attr = HiddenList(license.Text()).toStr(" ");
    // A leading space lets callers append the result directly, while an empty attribute list stays
    // an empty string.
    return empty(attr) ? "" : " " + attr;
  }

  private static list_STR copy(list_STR list) {
    // Builds a new list_STR from each entry's value, so ha_hd is a list separate from the one that
    // set_flags is called on.
    list_STR copy = new list_STR();
    for (STR str: list.li)
      copy.insert(Str(str.v));
    return copy;
  }

  public static boolean playPure() {
    return setup.playStore && !hidden.REGI;
  }

  public static void LCut() {
    // logAll is saved before it is cleared so that the check further down can tell it was on
    // before this pass.
    boolean lL = profile.logAll;
    profile.logAll = false;
    profile.msgAll = false;
    profile.logAsk = false;
    // Both beta flags are kept so a change made by set_flags can be detected at the end.
    boolean BETA_old = hidden.BETA;
    boolean BETA2_old = hidden.BETA2;
    list_hidden list = list_hidden.CreateList();
    hidden.ha_hd = hidden.copy(list);
    list.set_flags();
    String lPath = "adb_logcat.txt";
    // ADBN gives "-", neither ADBF nor ADBB gives null, and otherwise the target is adb_logcat.txt
    // in the DL folder, prefixed with "+" when ADBB is set; for example ADBB true and ADBN false
    // gives "+" followed by that path.
    String lApp = hidden.ADBN ? "-" : !hidden.ADBF && !hidden.ADBB ? null : (hidden.ADBB ? "+" : "") + ConcatPaths(profile.DL(true), lPath);
    LogTo(lApp);
    VA_WriteL("pru.txt", BoInt(FPUP));
    VA_WriteL("cmp.txt", BoInt(TCMP));
    VA_Write("lpa.txt", to_empS(lApp));
    String susr = profile.serverUsr;
    // serverUsr_cut is removed from serverUsr only when both are non-empty, and line breaks become
    // spaces before writing.
    USR_Write(ReplaceAll(empty(susr) || empty(profile.serverUsr_cut) ? susr : Replace(susr, profile.serverUsr_cut, ""), "\n", " "));
    if (enabled.aDBG)
      Log_t("LCut", Apo("licCut", license_cut) + " / " + Apo("srvCut", profile.serverUsr_cut) + " / " + Apo("srvUsr", profile.serverUsr));
      if (enabled.aDBG)
        Log_t("LCut", Apo("coXX", CoXX()) + " / " + Apo("caXX", CaXX()));
      // Logging was on before this pass and is still off, so the pending next-run log and message
      // flags are cleared as well.
      if (lL && !profile.logAll) {
        profile.logNext = false;
        profile.msgNext = false;
      }
    // chkUpdateDay is reset only when either beta flag differs from its value at the start of
    // LCut.
    if (BETA_old != hidden.BETA || BETA2_old != hidden.BETA2) {
      setup.chkUpdateDay = 0;
    }
    if (enabled.aDBG)
      Log_t("LCut", Bo("logAll", profile.logAll) + " / " + Bo("logNext", profile.logNext) + " / " + Bo("msgNext", profile.msgNext));
    }

}
