/*
 * Keeps the license text and code as static state, with one slot for the normal profile, one for
 * provisioning, and a resource copy used as a fallback. Most getters and setters pick the slot
 * with isProv(), and Text and Code always use the normal slot on Play Store builds. Text stored as
 * "ANDROID market" is returned as "Google Play" by GooPlay, and AndMarket maps it back unless REGI
 * is set. An empty code or the Invalid placeholder both count as invalid.
 */
package com.belbelor;

public class license extends SDK_util {
  private static boolean dbg;

  public static short status;
  public static boolean req = true;
  public static int licenseType;
  public static int productFlags;
  public static int daysLeft = -1;
  
  private static final String AndroidMarket = "ANDROID market";
  public static final String GooglePlay     = "Google Play";

  private static String licenseText     = "";
  private static String licenseText_prov  = "";
  private static String licenseText_rsc = "";
  private static String licenseCode     = "";
  private static String licenseCode_prov = "";
  private static String licenseCode_rsc = "";
  public static String market  = "";
  public static String err = "";
  public static String fFile = "";
  public static String fProv = "";

  public static String s_apply = "";
  public static String s_day_left = "";
  public static String s_daysleft = "";
  public static String s_err20018 = "";
  public static String s_expired = "";
  public static String s_verify = "";

  private static String GooPlay(String str) {
    return eq(str, AndroidMarket) ? GooglePlay : str;
  }

  public static String AndMarket(String str) {
    return eq(str, GooglePlay) && !hidden.REGI ? AndroidMarket : str;
  }

  public static boolean isProv() {
    return profile.isProvisioning;
  }

  public static void CheckPrevREGI() {
    String text = Text();
    String code = Code();
    // A Google Play license whose code no longer equals market loses its code in the current slot.
    if (eq(text, GooglePlay) && !eq(code, market))
      setCode("");
  }

  public static String Text_rsc() {
    return licenseText_rsc;
  }

  public static String Text_prov() {
    return Text_prov(isProv());
  }

  public static String Text_prov(boolean prov) {
    return GooPlay(prov ? licenseText_prov : licenseText);
  }

  public static String Text() {
    return Text(isProv());
  }
  
  public static String Text(boolean prov) {
    // On Play Store builds the normal slot is always read, whatever the caller asks for.
    if (setup.playStore) prov = false;
    String text = Text_prov(prov);
    if (dbg) Log_t("Text", Bo(prov) + " " + Apo("text", text));
    return text;
  }

  private static void setText_rsc(String text) {
    licenseText_rsc = text;
  }

  public static void setText(String text) {
    setText(text, isProv());
  }

  public static void setText(String text, boolean prov) {
    if (prov) licenseText_prov = text; else licenseText = text;
    if (dbg) Log_t("setText", Bo(prov) + " " + Apo("text", text));
  }

  public static String Code_rsc() {
    return licenseCode_rsc;
  }
    
  public static String Code_prov(boolean prov) {
    return prov ? licenseCode_prov : licenseCode;
  }

  public static String Code() {
    return Code(isProv());
  }
  
  public static String Code(boolean prov) {
    if (setup.playStore) prov = false;
    String code = Code_prov(prov);
    // The debug line also shows the other slot's code in parentheses, so both slots can be
    // compared.
    if (dbg) Log_t("Code", Bo(prov) + " " + Apo("code", code) + " " + Parans(Code_prov(!prov)));
    return code;
  }

  public static String CodeX() {
    // Returns the placeholder when the current code is invalid, and an empty string otherwise.
    return isInvalid() ? "XXXX-XXXX-XXXX-XXXX" : "";
  }
    
  public static void setCode_rsc(String code) {
    licenseCode_rsc = code;
  }

  public static void setCode(String code) {
    setCode(code, isProv());
  }
  
  public static void setCode(String code, boolean prov) {
    if (prov) licenseCode_prov = code; else licenseCode = code;
    if (dbg) Log_t("setCode", Bo(prov) + " " + Apo("code", code));
  }

  public static final String Invalid = "XXXX-XXXX-XXXX-XXXX";

  public static String setInvalid() {
    return setInvalid(isProv());
  }

  public static String setInvalid(boolean prov) {
    setCode(Invalid, prov);
    return Invalid;
  }

  private static boolean isInvalid() {
    return isInvalid(isProv());
  }

  public static boolean isInvalid(boolean prov) {
    return isInvalid(Code(prov));
  }

  private static boolean isInvalid(String code) {
    return empty(code) || eq(code, Invalid);
  }

  /**
   * Always copies the resource text and code into the normal slot, never the provisioning slot.
   */
  public static void set_rsc() {
    set(licenseText_rsc, licenseCode_rsc, false);
  }

  public static void set_rsc(String[] lca) {
    // Only the elements present are applied: one element sets only the text, two also set the
    // code, and both values go to the resource copy and the normal slot.
    if (Len(lca) > 0) {
      setText_rsc(lca[0]);
      setText(lca[0], false);
    }
    if (Len(lca) > 1) {
      setCode_rsc(lca[1]);
      setCode(lca[1], false);
    }
  }
    
  public static void set(String text, String code) {
    set(text, code, isProv());
  }

  public static void set(String text, String code, boolean prov) {
    setText(text, prov);
    setCode(code, prov);
  }

  public static String suff = "";

  public static void LicenseCheck() {
    // When text is present but the code is empty, the resource code is used; if that is empty too,
    // the text is cleared. For example, text "X" with an empty code and an empty resource code
    // ends with empty text.
    if (!empty(Text()) && empty(Code())) {
      setCode(licenseCode_rsc, isProv());
      if (empty(Code()))
        setText("", isProv());
    }
  }
}
