/*
 * Forwards a runtime permission request and its request code to Activity.requestPermissions.
 */
package com.belbelor.android;

import android.app.Activity;

public class ActivityCompat {

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }

}
