package com.belbelor.android;

import android.content.pm.PackageManager;

public class ContextCompat {

  public static int checkSelfPermission(String s) {
    // Always reports PERMISSION_GRANTED, whatever permission name is passed.
    return PackageManager.PERMISSION_GRANTED;
  }

}
