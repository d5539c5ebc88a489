package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belbelor.android.settings_calendar;
import com.belbelor.android.settings_srv;
import com.elrirex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HiddenOptionsTest {

  static EditText edit(View v) {
    if (v instanceof EditText) return (EditText) v;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        EditText e = edit(((ViewGroup) v).getChildAt(i));
        if (e != null) return e;
      }
    return null;
  }

  /**
   * ":ESDO" typed after the server user switches the calendar to device-only modes; the user name
   * keeps its plain part. The calendar's settings screen then offers the two device modes, and the one
   * picked is the one saved (the list starts at mode 2, settings_ds adds esdo_offs).
   */
  @Test
  public void esdoInTheServerUserLeavesOnlyDeviceModes() throws Exception {
    MainScreenTest.startMain();
    try {
      ActivityController<settings_srv> sc = Robolectric.buildActivity(settings_srv.class).setup();
      Activity srv = sc.get();
      edit(srv.findViewById(R.id.srv_set_usr)).setText("me :ESDO");
      edit(srv.findViewById(R.id.srv_set_pwd)).setText("pw");
      srv.findViewById(R.id.save).performClick();
      assertTrue(srv.isFinishing());
      sc.pause().stop().destroy(); // what Android does with a finished activity
      Shown.idle();
      assertTrue(hidden.esdOnly);
      assertEquals("me", profile.serverUsr_cut);

      ActivityController<settings_calendar> cc = Robolectric.buildActivity(settings_calendar.class).setup();
      Activity cal = cc.get();
      cal.findViewById(R.id.sync_mode_button).performClick();
      assertEquals(Arrays.asList("Update the device", "Reload the device"), Shown.items(Shown.dialog()));
      Shown.pick("Reload the device");
      cal.findViewById(R.id.save).performClick();
      assertTrue(cal.isFinishing());
      cc.pause().stop().destroy();
      Shown.idle();
      assertTrue(datastore.ds_EVENTS.reloadDev());
    } finally { // back to no server user and password, as on a fresh install (tests share the app's state)
      profile.serverUsr = "";
      profile.serverP_x = "";
      profile.UpdateProfile();
    }
  }
}
