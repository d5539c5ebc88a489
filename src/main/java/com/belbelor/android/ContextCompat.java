/*
 * Checks a permission against the application context held in util_base. The result is
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, and appContext must already be set.
 */
package com.belbelor.android;

public class ContextCompat {

  public static int checkSelfPermission(String s) {
    return util_base.appContext.checkSelfPermission(s);
  }

}
