package com.belbelor.android.synthesis;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.enabled;
import com.belbelor.license;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.android.util_info;

/**
 * Brand-specific set-up of this build, kept in uiapp.isp. setup.Step runs Step_1 before the
 * profile number is read, Step_2 before the engine is connected and Step_3 after it was opened
 * (main_util.Do_Step_3 then applies setup.defaultServerURL and fixedURL).
 */
public class Specific_Synthesis {

  private final String prefix, name;

  private Specific_Synthesis(String prefix, String name) { this.prefix = prefix; this.name = name; }

  public static Specific_Synthesis init(String prefix, String name) { return new Specific_Synthesis(prefix, name); }

  private void Log(String step) { SDK_util.Log_t(prefix, step + " " + name); }

  public void Step_1() {
    Log("Step_1");
    setup.titleTxt = util_info.RS(R.string.app_name);
    // the licence files (license_ops), beside the engine's files in the data folder
    license.fFile = profile.SY_LIB + "_lic.txt";
    license.fProv = profile.SY_LIB + "_lic_prov.txt";
    // long presses: sync another profile or with logging, a datastore's mode and on/off, switch one on
    enabled.sync_longClick = enabled.sync_longProfiles = true;
  }

  public void Step_2() {
    Log("Step_2");
    // the store licence obfuscator is keyed by it (main_util.SetupMarket)
    if (setup.salt == null) setup.salt = new byte[] { 46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };
  }

  public void Step_3() {
    Log("Step_3");
  }
}
