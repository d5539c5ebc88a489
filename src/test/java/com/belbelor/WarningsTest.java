package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest {

  static String texts(View v) {
    if (v instanceof TextView) return ((TextView) v).getText() + "\n";
    StringBuilder b = new StringBuilder();
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
    return b.toString();
  }

  /** The question on screen, else the one the main screen asks when the user leaves it and comes back. */
  static AlertDialog next(ActivityController<android_main> c) throws InterruptedException {
    AlertDialog d = Shown.dialog();
    return d != null && d.isShowing() ? d : comeBack(c);
  }

  /** The user leaves the main screen and comes back to it. */
  static AlertDialog comeBack(ActivityController<android_main> c) throws InterruptedException {
    c.pause().resume();
    Shown.idle();
    return Shown.dialog();
  }

  /**
   * With no licence and no server user or password the main screen asks first about the licence and,
   * once that is put off ("Later"), on its next return about the server settings.
   */
  @Test
  public void missingLicenceAndServerUserAreAskedInTurn() throws Exception {
    setup.ask_again(true);
    if (setup.engineConnected) { // an earlier test in this JVM started the app: back to no server user and password
      profile.serverUsr = "";
      profile.serverP_x = "";
      profile.UpdateProfile();
    }
    Start.devices();
    ActivityController<android_main> c = Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();

    AlertDialog d = next(c);
    assertTrue(texts(d.getWindow().getDecorView()).contains("Invalid licence"));
    assertEquals(Arrays.asList("Go to registration", "Later", "Never"), Shown.items(d).subList(Shown.items(d).size() - 3, Shown.items(d).size()));
    // "Later"; a question still pending from an earlier screen in this JVM may come once more
    for (int i = 0; i < 3 && texts(d.getWindow().getDecorView()).contains("Invalid licence"); i++) {
      Shown.pick("Later");
      Shown.idle();
      d = next(c);
    }
    String t = texts(d.getWindow().getDecorView()); // the user, or with a user (another test's profile) the password
    assertTrue(t, t.contains("The server user is missing.") || t.contains("The server password is missing."));
    assertEquals(Arrays.asList("Go to settings", "Later", "Never"), Shown.items(d));
    Shown.pick("Later");
    Shown.idle();
  }
}
