package com.belbelor;

import java.nio.charset.StandardCharsets;

/** Plays the engine's part towards the Java datastore plugins: item keys of the settings tree, values on them. */
final class Eng {
  static int n = 0;

  /** The device's providers, then the app started as the launcher starts it (setup, engine); the start-up
   *  questions count as answered "never", so none holds the sync thread's wait for the UI. */
  static org.robolectric.android.controller.ActivityController<android_main> app() throws InterruptedException {
    setup.askInvalidLicense.i = setup.askSrvSettings.i = setup.askDB_Disabled.i = -1;
    Start.devices();
    AppStart.grant();
    org.robolectric.android.controller.ActivityController<android_main> m = org.robolectric.Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();
    return m;
  }

  /** A fresh, empty item key, as the engine opens one per item. */
  /** The datastore whose items the engine handles now (set by Plugin): its item keys are siblings. */
  static String ds = "none";

  static long item() {
    VAR_long k = new VAR_long();
    JCallback64.OpenKeyByPath(0, k, 0, "/items/" + ds + "/" + (++n), (short) 0);
    return k.value;
  }

  static long item(String... nameValue) {
    long k = item();
    for (int i = 0; i + 1 < nameValue.length; i += 2) set(k, nameValue[i], nameValue[i + 1]);
    return k;
  }

  static void set(long key, String name, String v) {
    byte[] b = v.getBytes(StandardCharsets.UTF_8);
    JCallback64.SetValue(0, key, name, (short) 20, b, b.length);
  }

  /** Element i of an array field (TEL, EMAIL ...). */
  static void set(long key, String name, int i, String v) {
    byte[] b = v.getBytes(StandardCharsets.UTF_8);
    JCallback64.SetValueByID(0, key, JCallback64.GetValueID(0, key, name), i, (short) 20, b, b.length);
  }

  /** The time zone name of a time field (DTSTART ...), as the engine keeps it beside the value. */
  static void tz(long key, String name, String tz) {
    byte[] b = tz.getBytes(StandardCharsets.UTF_8);
    JCallback64.SetValueByID(0, key, JCallback64.GetValueID(0, key, name) + JCallback64.GetValueID(0, key, ".FLAG.TZNAME"), 0, (short) 20, b, b.length);
  }

  static String tz(long key, String name) {
    return get(key, name + ".TZNAME");
  }

  /** Rows of a provider table, one text line each (for messages). */
  static String rows(android.net.Uri uri) {
    StringBuilder b = new StringBuilder();
    try (android.database.Cursor c = com.belbelor.android.util_base.appResolver.query(uri, null, null, null, null)) {
      while (c != null && c.moveToNext()) {
        for (int i = 0; i < c.getColumnCount(); i++) if (c.getString(i) != null) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
        b.append('\n');
      }
    }
    return b.toString();
  }

  static String get(long key, String name) {
    VAR_long len = new VAR_long();
    if (JCallback64.GetValue(0, key, name, (short) 20, null, 0, len) != 0) return null;
    byte[] b = new byte[(int) len.value];
    JCallback64.GetValue(0, key, name, (short) 20, b, b.length, len);
    return new String(b, StandardCharsets.UTF_8);
  }

  static String get(long key, String name, int i) {
    int id = JCallback64.GetValueID(0, key, name);
    VAR_long len = new VAR_long();
    if (JCallback64.GetValueByID(0, key, id, i, (short) 20, null, 0, len) != 0) return null;
    byte[] b = new byte[(int) len.value];
    JCallback64.GetValueByID(0, key, id, i, (short) 20, b, b.length, len);
    return new String(b, StandardCharsets.UTF_8);
  }

  /** All values of a key, for messages. */
  static String dump(long key) {
    return JCallback64.N(key).vals.toString();
  }
}
