package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belbelor.android.settings_tsync;
import com.belbelor.android.settings_tsync_detail;
import com.belbelor.android.util_tsync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The timed-sync settings (settings_tsync, settings_tsync_detail). */
@RunWith(RobolectricTestRunner.class)
public class TimedSyncSettingsTest {

  // From behind the licence gate (PRO only): the screen's gate hides its entries; behind it the
  // user picks the weekdays on the detail screen (Monday, Wednesday) and an interval of 3 hours with
  // timed sync on, and saves: the values reach profile.tsync and the engine profile, and come back
  // after a restart.
  @Test
  public void chosenTimedSyncIsStored() throws Exception {
    AppStart.start();
    settings_tsync s= Robolectric.buildActivity(settings_tsync.class).setup().get();
    assertEquals(View.GONE, s.findViewById(R.id.tsync_entry).getVisibility());  // the gate holds

    settings_tsync_detail d= Robolectric.buildActivity(settings_tsync_detail.class).setup().get();
    d.findViewById(R.id.wd_mon).performClick();
    d.findViewById(R.id.wd_wed).performClick();
    d.findViewById(R.id.done).performClick();
    assertEquals(0x0A, util_tsync.tmp.weekdayMask);

    // what the screen's switches and interval field give once the gate lets them show, then Save
    util_tsync.tmp.t_on= true;
    util_tsync.tmp.t_mins= 180;
    util_tsync.tmp.details= true;
    Field f= settings_tsync.class.getDeclaredField("settingsState");
    f.setAccessible(true);
    try {
      ((chk) f.get(null)).save();
      profile.UpdateProfile();
      assertTrue(profile.tsync.t_on);
      assertEquals(180, ((Number) EngTree.prof("", "timedSyncMobile")).intValue());
      assertEquals(1, ((Number) EngTree.prof("autosynclevels/0", "mode")).intValue());
      assertEquals(0x0A, ((Number) EngTree.prof("autosynclevels/0", "weekdayMask")).intValue());

      EngTree.reload();
      profile.tsync.t_on= false;
      profile.tsync.t_mins= profile.tsync.weekdayMask= 0;
      profile.GetProfile();
      assertTrue(profile.tsync.t_on);
      assertEquals(180, profile.tsync.t_mins);
      assertEquals(0x0A, profile.tsync.weekdayMask);
    } finally {
      profile.tsync.t_on= false;
      profile.UpdateProfile();
    }
  }

  // A next alarm kept only in the global copy (the profile's own copy empty) is taken when the
  // profile is loaded.
  @Test
  public void nextAlarmFromGlobalCopy() throws Exception {
    AppStart.start();
    SDK_util.VA_PWrite("nxa.txt", "");
    SDK_util.VA_WriteL("nxa.txt", 29000000L);
    profile.tsync.nextAlarm= 0;
    profile.GetProfile();
    assertEquals(29000000L, profile.tsync.nextAlarm);
  }
}
