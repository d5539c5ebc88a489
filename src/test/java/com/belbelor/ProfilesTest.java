package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.belbelor.android.profiles;
import com.belbelor.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** J26: the profiles screen creates and deletes engine profiles (subkeys of /profiles). */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

  static void pick(int item) {
    AlertDialog d= ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(d).clickOnItem(item);
    ShadowLooper.idleMainLooper();
  }

  static void create(profiles p, String name, int item) {
    util.vpNewPName.vField.setText(name);
    p.findViewById(R.id.create_profile).performClick();
    pick(item); // 0 empty, 1 copy of the current profile
  }

  @Test
  public void createSelectDelete() throws Exception {
    Start.devices();
    Robolectric.buildActivity(android_main.class).setup();
    Start.settle();
    profiles p= Robolectric.buildActivity(profiles.class).setup().get();

    create(p, "Second", 0);
    assertEquals("Second", profile.pName);
    assertEquals("http://www.", profile.serverURL);
    create(p, "Third", 1);
    assertEquals("Third", profile.pName);
    assertEquals("http://www.", profile.serverURL);
    assertEquals(Arrays.asList("Second", "Third"), Arrays.asList(profile.profArray));

    util.vpChoice.performClick(); // select Second
    pick(0);
    Start.settle();
    assertEquals("Second", profile.ProfileName(profile.curProfile));

    p.findViewById(R.id.delete_profile).performClick();
    pick(0); // yes
    assertEquals(0, profile.ProfileID("Second"));
    assertEquals("Third", profile.pName);
    assertEquals(Arrays.asList("Third"), Arrays.asList(profile.profArray));
  }
}
