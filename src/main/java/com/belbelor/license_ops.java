/*
 * Moves license text and code between license files and the engine config. GetLicense reads the
 * normal file only when a local license applies, always reads the provisioning file, then runs
 * hidden.LCut. UpdateLicense writes the cut text and the current code under /licensing and saves
 * the files back.
 */
package com.belbelor;

public class license_ops extends SDK_util {
  private static void GetLicense(String fFile, boolean prov) {
    list_STR list = SDK_rw.L_Read(fFile, true, false);
    String name = list_STR.getNext(list);
    String code = list_STR.getNext(list);
    if (!empty(name))
      license.set(name, code, prov);
  }

  public static void GetLicense() {
    // && binds tighter than ||, so a local license applies when it is required on a non-store
    // build, or whenever REGI is set.
    boolean local = license.req && !setup.playStore || hidden.REGI;
    if (local) {
      // The placeholder is set before reading, so a missing file or one without a name leaves an
      // invalid code instead of an empty one.
      if (empty(license.Code()))
        license.setInvalid();
      GetLicense(license.fFile, false);
    }
    GetLicense(license.fProv, true);
    if (local)
      license.LicenseCheck();
    hidden.LCut();
  }
  
  private static void SaveLic(String fFile, boolean prov) {
    list_STR list = new list_STR();
    list.insert(license.Text_prov(prov));
      String code = license.Code_prov(prov);
      // In the normal file the code is left out when it equals the resource code; the provisioning
      // file always gets it.
      if (prov || !eq(code, license.Code_rsc()))
        list.insert(code);
    SDK_rw.L_Write(fFile, list, true, false);
  }

  public static void UpdateLicense(boolean prov) {
    engine_glue du = uiapp.du; 
    // Any nonzero result returns before anything is written to the config or to the files.
    if (du.OpenKeyByPath("/licensing") != 0) return;
    if (empty(license.Text())) license.set_rsc();
    hidden.LCut();
    String licenseText = hidden.license_cut;
    // The "temporary license" text is the only one that gets no suffix.
    if (!eq(licenseText, "temporary license"))
      licenseText += license.suff;
    licenseText = license.AndMarket(licenseText);
    String licenseCode = license.Code();
    du.SetStr("licensetext", licenseText);
    du.SetStr("licensecode", licenseCode);
    du.CloseKey();
    if (license.req || hidden.REGI)
      SaveLic(license.fFile, false);
    if (prov)
      SaveLic(license.fProv, true);
  }
}
