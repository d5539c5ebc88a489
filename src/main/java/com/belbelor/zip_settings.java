package com.belbelor;

import java.io.File;

/**
 * Settings from a zip file: settings.zip in the app's download folder is unpacked into the data
 * folder, where the engine reads its settings at the next start.
 */
public class zip_settings extends SDK_util {

  public static String ZipFile() { return ConcatPaths(profile_util.DL(false), "settings.zip"); }

  public static boolean CheckZipSettings() {
    String zip = ZipFile();
    boolean ok = FileFound(zip) && new Compress().unzip(zip, setup.myDatPath());
    Log_t("CheckZipSettings", Apo(zip) + " / " + Bo("ok", ok));
    if (ok) DelZip();
    return ok;
  }

  public static boolean DelZip() {
    return new File(ZipFile()).delete();
  }
}
