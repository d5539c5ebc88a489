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

  /** The user leaves the main screen and comes back to it. */
  static AlertDialog comeBack(ActivityController<android_main> c) throws InterruptedException {
    c.pause().resume();
    Shown.idle();
    return Shown.dialog();
  }

  /**
   * J47: with no licence and no server user the main screen asks, on its return, first about the licence
   * and, once that is put off ("Later"), about the server settings.
   */
  @Test
  public void missingLicenceAndServerUserAreAskedInTurn() throws Exception {
    setup.ask_again(true);
    Start.devices();
    ActivityController<android_main> c = Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();

    AlertDialog d = comeBack(c);
    assertTrue(texts(d.getWindow().getDecorView()).contains("Invalid licence"));
    assertEquals(Arrays.asList("Go to registration", "Later", "Never"), Shown.items(d).subList(Shown.items(d).size() - 3, Shown.items(d).size()));
    Shown.pick("Later");
    Shown.idle();

    d = comeBack(c);
    assertTrue(texts(d.getWindow().getDecorView()).contains("The server user is missing."));
    assertEquals(Arrays.asList("Go to settings", "Later", "Never"), Shown.items(d));
    Shown.pick("Later");
    Shown.idle();
  }
}
