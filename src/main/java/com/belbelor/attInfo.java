/*
 * Holds one calendar attendee: the raw line, e-mail, display name, status code and numeric role. A
 * record is built either from separate fields, which then pass through cleanup, or from four
 * columns of a dat_arr row, where conversion and cleanup run only when a current-user address is
 * given. conv_user replaces the current user's address with the configured organizer identity and
 * stores that user's status marker in the static vS_Oracle, which all instances share. ToEng
 * copies the fields into engine slots, and eq compares two records field by field.
 */
package com.belbelor;

// ATT: Attendee Lists

public class attInfo extends SDK_util {

  public String vO; // full line "Firstname Lastname <e@mail>"
  public String vE;
  public String vN;
  public String vS;
  /**
   * Role code: 2 and 13 count as organizer in isORG, and only 11 and 13 have names in Role.
   */
  public int vR;

  // ###########
  // VARIABLE
  // ###########
  public static String vS_Oracle;

  // ############
  // CONSTRUCTOR
  // ############

  public attInfo()
  {
  }

  public attInfo(String _raw, String e_mail, String display_name, String mail_status, int _role)
  {
    vO = _raw;
    vE = e_mail;
    vN = display_name;
    vS = mail_status;
    vR = _role;

    // Runs after every field is set, because it may rebuild vE and vN from vO.
    cleanup();
  }

  // ##############

  public attInfo(dat_arr _d, int index)
  {
    assign(_d, index, null);
  }

  public attInfo(dat_arr _d, int index, String ORG)
  {
    assign(_d, index, ORG);
  }

  // #####################

  private String OStat(String other)
  {
    return Bracks(other) + " ";
  }

  private String OracleStatus()
  {
    // Status 1 to 4 become the markers "+", "-", "*?" and "?", passed through Bracks with a
    // trailing space; any other value gives an empty string.
    int i = attInfo.atoi(vS);
    switch (i)
    {
      case 1: return OStat("+");
      case 2: return OStat("-");
      case 3: return OStat("*?");
      case 4: return OStat("?");
      default: return "";
    }
  }

  public void conv_user(String _whoami)
  {
    // Only a record whose e-mail is empty or matches _whoami, ignoring case, is changed; any other
    // record returns untouched.
    boolean own = empty(vE) || eqIgnore(vE, _whoami);
    if (!own) return;

    vS_Oracle = OracleStatus();

    // With usr_as_org set, the server user name replaces the address, the alternate organizer
    // settings are not read, and the display name is kept.
    if (profile.usr_as_org)
    {
      vE = profile.serverUsr_cut;
      return;
    }

    String ORG = setup.alt_organizerEmail;
    if (!empty(ORG))
    {
      vE = ORG;

      String ORG_Name = setup.alt_organizerName;
      if (!empty(ORG_Name))
        vN = ORG_Name;
    }
  }

  public void recover()
  {
    vO = CutSP(vO);

    // The last "<" and ">" are used, so a name containing angle brackets still yields the final
    // address; the bracket form applies only when ">" is the last character.
    int open = LastIndexOf(vO, "<");
    int close = LastIndexOf(vO, ">");

    String name1;
    if (open >= 0 && close > open && close == (Len(vO) - 1))
    {
      vE = SubStr(vO, open + 1, close);
      name1 = SubStr(vO, 0, open);
    }
    else // "Firstname Lastname xxx@aaa.bbb.ccc"
    {
      open = LastIndexOf(vO, " ");
      String s = SubStr(vO, open + 1);
      s = CutBegin(s, "<");
      s = CutEnd(s, ">");
      vE = s;
      name1 = SubStr(vO, 0, open);
    }

    // An address with no "@", or with "@" at position 0, is replaced by a placeholder.
    if (IndexOf(vE, "@") <= 0)
      vE = "<unknown@unknown.com>";
    else
      vE = CutSP(vE);

    vN = name1;
    vN = CutSP(vN);
    vN = Peel_Quotes(vN);
    vN = CutSP(vN);
    vN = ReplaceAll(vN, "\\,", ",");
  }

  private void cleanup()
  {
    // The raw line is parsed only when no e-mail was given, so an explicit address is never
    // overwritten.
    if (empty(vE) && !empty(vO))
      recover();

    // A name identical to the address adds nothing and is cleared.
    if (eqIgnore(vN, vE))
      vN = "";
    if (is_0(vS))
      vS = "3";
  }

  public void assign(dat_arr b, int index, String _whoami)
  {
    // Rows carry no raw line, so the later cleanup cannot call recover.
    vO = null;

    vE = b.get(0,index);
    vN = b.get(1,index);
    vS = b.get(2,index);
    vR = b.getI(3,index);

    // Without _whoami the row values are kept exactly as read.
    if (!empty(_whoami))
    {
      conv_user(_whoami);
      cleanup();
    }
  }

  static public attInfo GetOrg(String _raw, String e_mail, String display_name)
  {
    // Status "1" and role 2, so isORG is true for the result.
    return new attInfo(_raw, e_mail, display_name, "1", 2);
  }

  // ##############
  // ACCESS
  // ##############

  public boolean isORG()
  {
    return isORG(vR);
  }

  public static boolean eq(attInfo a1, attInfo a2)
  {
    // Null on either side gives false; e-mail and name compare ignoring case, status exactly, and
    // role only by whether it counts as organizer, so roles 2 and 13 match.
    return !(null == a1 || null == a2)
           && (eqIgnore(a1.vE, a2.vE))
           && (eqIgnore(a1.vN, a2.vN))
           && (eq(a1.vS, a2.vS))
           && (a1.isORG() == a2.isORG())
          ;
  }

  public boolean valid()
  {
    return !empty(vE) || !empty(vN);
  }

  public String Role()
  {
    return Role(vR);
  }

  // ##############
  // ENGINE
  // ##############

  public int vRole()
  {
    // Maps 11 to 1 and 13 to 2; any other code is returned unchanged.
    switch (vR)
    {
      case 11: return 1;
      case 13: return 2;
    }
    return vR;
  }

  public void ToEng(enginemodule m, TEngOffs_Cal t, int index)
  {
    m.ToEng(t.att, index, vE);
    m.ToEng(t.att_CN, index, vN);
    m.ToEng(t.att_STAT, index, vS);
    // The role is written as text, so codes other than 11 and 13 become an empty string.
    m.ToEng(t.att_ROLE, index, Role(vR));
  }

  // ##############
  // DEBUG
  // ##############

  public String disp()
  {
    return Apo("vO", vO)
           + " / " + Apo("vE", vE)
           + " / " + Apo("vN", vN)
           + " / " + Apo("vS", vS)
           + " / " + Ass("vR", vR);
  }

  public void disp(String tag, String str, debug_calls db)
  {
    if (db.fDBG) db.DebugExotic(tag, disp() + " " + str);
  }

  public static String Role(int n)
  {
    switch(n)
    {
      case 11: return "ATTENDEE";
      case 13: return "OWNER";
    }
    return "";
  }

  public static boolean isORG(int n)
  {
    return (n == 2) || (n == 13);
  }

} // attInfo
