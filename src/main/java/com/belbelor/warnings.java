package com.belbelor;

/**
 * Start-up and resume warnings. They run on the UI thread, so they only set the during flags and
 * wake the sync thread; its HandleSpecial opens the dialogs (licence, server settings, all
 * datastores disabled), runs the weekly update check and asks about a settings zip.
 */
public class warnings extends SDK_util {

  /**
   * dErr is the registration status (0 is fine). A question answered with later or never
   * (ask* != 0) is not asked again.
   */
  public static void Warnings(short dErr) {
    boolean noUsr = empty(uiapp.fMain.getAppConfigRestriction("serverUsr")) && empty(profile.serverUsr_cut);

    during.license.flag     = dErr != 0 && (setup.playStore || license.req) && setup.askInvalidLicense.i == 0;
    during.srvSettings.flag = (noUsr || profile.No_SPwd()) && setup.askSrvSettings.i == 0;
    during.DB_Disabled.flag = datastore.DS_Enabled_any() > 0 && setup.askDB_Disabled.i == 0;
    // CheckForUpdates moves chkUpdateDay a week ahead after a check.
    during.chkUpd_week.flag = JulianDayNumber() >= setup.chkUpdateDay;

    if (during.special()) during.set_session();
  }

  public static void WarningZip() {
    if (!FileFound(zip_settings.ZipFile())) return;
    during.zip.flag = true;
    during.set_session();
  }
}
