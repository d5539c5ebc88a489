package com.belbelor;

import static org.robolectric.Shadows.shadowOf;

import com.belbelor.android.ObserverSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test helper: starts the app as after a fresh launch, with the device permissions the user granted. */
public class AppStart {
  public static android_main start() throws InterruptedException {
    Start.devices();
    grant();
    // static fields outlive a test: the engine of the previous test (and its data folder) is let go,
    // so that this start connects it anew in this test's data folder
    uiapp.CloseEngine();
    android_main a= Robolectric.buildActivity(android_main.class).setup().get();
    Shown.idle();
    return a;
  }

  /** Starts the app again as a new process would: its flag that the observers were registered starts unset. */
  public static void restart() throws Exception {
    Field f= ObserverSync.class.getDeclaredField("registered");
    f.setAccessible(true);
    f.set(null, false);
    start();
  }

  /** The device permissions the user granted. */
  public static void grant() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
        "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.READ_CALENDAR",
        "android.permission.WRITE_CALENDAR", "android.permission.READ_SMS", "android.permission.READ_CALL_LOG",
        "android.permission.WRITE_CALL_LOG", "android.permission.RECEIVE_SMS", "android.permission.WRITE_SMS",
        "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS");
  }
}
