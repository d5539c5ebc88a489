package com.belbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the user sees and what the engine stored, read the way the app itself reads them. */
class Shown {

  /** Lets the app's threads and the main looper run until no start-up or session is under way (at most 30 s). */
  static void idle() throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(100);
      if (i >= 30 && !during.session() && !during.init() && !during.spinner && !during.widget() && !during.manual()) break;
    }
    ShadowLooper.idleMainLooper();
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  static List<String> items(AlertDialog d) {
    List<String> l = new ArrayList<>();
    for (CharSequence c : shadowOf(d).getItems()) l.add("" + c);
    return l;
  }

  /** Picks the entry that reads `text` in the latest list dialog. */
  static void pick(String text) {
    AlertDialog d = dialog();
    int i = items(d).indexOf(text);
    if (i < 0) throw new AssertionError(text + " not in " + items(d));
    shadowOf(d).clickOnItem(i);
  }

  /** The value `name` of the current profile's target key of ds (targets/1001+dbN). */
  static int target(datastore ds, String name) {
    engine_glue du = uiapp.du;
    KeyH p = new KeyH(), t = new KeyH();
    if (profile_util.OpenProfile(p, profile.curProfile) != 0) profile_util.OpenProfile(p, -2);
    du.OpenKeyByPath(p, "targets");
    t.value = du.fKey;
    du.OpenSubkey(t, 1001 + ds.dbN);
    int v = du.GetInt32(name);
    du.CloseKey();
    du.CloseKey(t);
    du.CloseKey(p);
    return v;
  }
}
