/*
 * Builds arrays of Android permission names for each kind of data, checks whether any of them is
 * not granted, and asks for them when needed. Denied checks go through
 * util_base.v4.checkSelfPermission, and requests go through util_base.v4.requestPermissions with
 * request code 1 for every request. The BadPerm methods pair a check with a request, and
 * Denied(datastore) also stores its result in the store's denied_last.
 */
package com.belbelor.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.setup;

public class util_perm
{
  /**
   * Concatenates sx2 after sx1, keeping order; its length is the sum of the two Len values.
   */
  private static String [] combine(String [] sx1, String [] sx2)
  { int l1 = SDK_util.Len(sx1);
    int l2 = SDK_util.Len(sx2);
    String [] ax = new String[l1+l2];
    int ix = 0;
    for (int i1=0; i1<l1; i1++)
      ax[ix++] = sx1[i1];
    for (int i2=0; i2<l2; i2++)
      ax[ix++] = sx2[i2];
    return ax;
  }
  /**
   * For setup.sw_type 0 it returns contact permissions, for 3 calendar permissions, and for any
   * other value both.
   */
  private static String [] CC_perm()
  { switch (setup.sw_type)
    { case 0: return CON_perm();
      case 3: return EVT_perm();
    }
    return combine(CON_perm(), EVT_perm());
  }
  /**
   * Extends the contact and calendar set with storage permissions, plus fine location when
   * custom.an90_plus holds.
   */
  private static String [] CCSL_perm()
  { String [] ax = combine(CC_perm(), sd_perm());
    if (custom.an90_plus()) ax = combine(ax, loc_perm());
    return ax;
  }
  /**
   * Location is added only when an90_plus holds and setup.isSTD() is true.
   */
  private static String [] sd_loc_perm()
  { String [] ax = sd_perm();
    if (custom.an90_plus() && setup.isSTD()) ax = combine(ax, loc_perm());
    return ax;
  }
  /**
   * Below the an60_plus level, every permission is reported as granted.
   */
  private static boolean Denied(String p)
  { if (!custom.an60_plus()) return false;
    return (util_base.v4.checkSelfPermission(p) !=
            PackageManager.PERMISSION_GRANTED);
  }
  /**
   * A null array counts as denied, while an empty array counts as granted. Otherwise the check
   * stops at the first denied entry.
   */
  private static boolean Denied(String [] px)
  { if (px == null) return true;
    for (int idx=0;  idx<px.length;  idx++)
      if (Denied(px[idx]))  return true;
    return false;
  }
  public static boolean Denied(        datastore df) { return Denied(null, df, false); }
  /**
   * A null store is denied. A store whose dbN is not listed (0, 1, 2, 3, 7, 9) is reported as
   * allowed. Contacts permissions cover both dbN 0 and 2. Only non-null stores get denied_last
   * updated. Logging happens only when ilLog is set.
   */
  public static boolean Denied(String ctx, datastore df, boolean ilLog) 
  { boolean ilDenied = (df == null);
    if (df != null)
    { switch (df.dbN)
      { case 0: ilDenied = Denied(CON_perm()); break;
        case 1: ilDenied = Denied(EVT_perm()); break;
        case 2: ilDenied = Denied(CON_perm()); break;
        case 3: ilDenied = Denied(SMS_perm()); break;
        case 7: ilDenied = Denied(sd_perm()); break;
        case 9: ilDenied = Denied(CLG_perm());  break;
      }
      df.denied_last = ilDenied;
    }
    if (ilLog)  SDK_util.Log_t("Denied", SDK_util.Combine(ctx, ": ", datastore.dsName_(df))
        +": "+(ilDenied? "denied" : "ok"));
    return ilDenied;
  }
  public static boolean Denied_SMS_recv() { return Denied(SMS_recv()); }
  public static boolean Denied_sd() { return Denied(sd_perm()); }
  public static boolean Denied_phs() { return Denied(phs_perm()); }
  public static boolean Denied_loc() { return Denied(loc_perm()); }
  public static boolean Denied_battOpt() { return Denied(util_base.v4.batt_perm()); }

  private static void GetPerm(Activity act, String [] perm)
  { util_base.v4.requestPermissions(act, perm, 1);    
  }
  /**
   * Uses the same dbN mapping as Denied, so each check and its request cover the same permissions.
   */
  private static void GetPerm(Activity act, datastore df)
  { if (df == null)  return;
    switch (df.dbN)
    { case 0: GetPerm(act, CON_perm());   break;
      case 1: GetPerm(act, EVT_perm());   break;
      case 2: GetPerm(act, CON_perm());   break;
      case 3: GetPerm(act, SMS_perm());   break;
      case 7: GetPerm(act, sd_perm());    break;
      case 9: GetPerm(act, CLG_perm());   break;
    }
  }
  /**
   * Returns the state found before the request; a request is only made when something is denied.
   */
  public static boolean BadPerm(Activity act, datastore df)
  { boolean ilDenied = Denied(df);
    if (ilDenied)
      GetPerm(act, df);
    return ilDenied;
  }
  /**
   * Checks only the contact and calendar set, but when that is denied it requests the wider CCSL
   * set, including storage and possibly location.
   */
  public static boolean BadPerm_CC(Activity act)
  { boolean ilDenied = Denied(CC_perm());
    if (ilDenied)
      GetPerm(act, CCSL_perm());
    return ilDenied;
  }
  private static boolean  BadPerm(Activity act, String [] sx)
  { boolean ilDenied = Denied(sx);
    if (ilDenied)
      GetPerm(act, sx);
    return ilDenied;
  }
  public static boolean BadPerm_sd(Activity act)
  { return BadPerm(act, sd_perm()); }
  public static boolean BadPerm_phs(Activity act)
  { return BadPerm(act, phs_perm()); }
  public static boolean BadPerm_loc(Activity act)
  { return BadPerm(act, loc_perm()); }
  public static boolean BadPerm_sd_loc(Activity act)
  { return BadPerm(act, sd_loc_perm()); }
  public static boolean BadPerm_SMS_recv(Activity act)
  { return BadPerm(act, SMS_recv()); }

  /**
   * Each of these builders returns a new array on every call.
   */
  private static String [] CLG_perm()
  { return new String[] { Manifest.permission.READ_CALL_LOG,
                          Manifest.permission.WRITE_CALL_LOG };
  }
  private static String [] CON_perm()
  { return new String[] { Manifest.permission.READ_CONTACTS,
                          Manifest.permission.WRITE_CONTACTS,
                          Manifest.permission.GET_ACCOUNTS };
  }
  private static String [] EVT_perm()
  { return new String[]   { Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR };
  }
  private static String [] SMS_perm()
  { return new String[] { Manifest.permission.READ_SMS };
  }
  private static String [] SMS_recv()
  { return new String[] { Manifest.permission.RECEIVE_SMS };
  }
  private static String [] loc_perm()
  { return new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
  }
  private static String [] phs_perm()
  { return new String[] { Manifest.permission.READ_PHONE_STATE };
  }
  private static String [] sd_perm()
  { return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                          Manifest.permission.WRITE_EXTERNAL_STORAGE };
  }
}
