/*
 * Tests for the profiles screen, after the main activity has started the app. New profiles are
 * created from a shared name field and an empty-or-copy dialog. Another profile is selected
 * through a chooser dialog, and the current profile is deleted. The second test creates two
 * profiles and closes the engine. It wipes the data folder, starts the app again and expects both
 * profiles back.
 */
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** The profiles screen creates and deletes engine profiles (subkeys of /profiles). */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

  /**
   * Clicks an item of the newest alert dialog, then runs the main looper so the choice takes
   * effect before the caller checks state.
   */
  static void pick(int item) {
    AlertDialog d= ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(d).clickOnItem(item);
    ShadowLooper.idleMainLooper();
  }

  /**
   * The name goes into the shared util.vpNewPName field before the create button opens the dialog.
   */
  static void create(profiles p, String name, int item) {
    util.vpNewPName.vField.setText(name);
    p.findViewById(R.id.create_profile).performClick();
    pick(item); // 0 empty, 1 copy of the current profile
  }

  @Test
  public void createSelectDelete() throws Exception {
    Start.devices();
    Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();
    profiles p= Robolectric.buildActivity(profiles.class).setup().get();

    create(p, "Second", 0);
    // The new profile becomes the current one.
    assertEquals("Second", profile.pName);
    assertEquals("http://www.", profile.serverURL);
    create(p, "Third", 1);
    assertEquals("Third", profile.pName);
    // Third copies Second, which was created empty, so it has the same server URL.
    assertEquals("http://www.", profile.serverURL);
    assertTrue(Arrays.asList(profile.profArray).containsAll(List.of("Second", "Third")));

    util.vpChoice.performClick(); // select Second
    // The chooser lists profArray in order, so the item index is the profile's position there.
    pick(Arrays.asList(profile.profArray).indexOf("Second"));
    Start.settle();
    assertEquals("Second", profile.ProfileName(profile.curProfile));

    p.findViewById(R.id.delete_profile).performClick();
    pick(0); // yes
    // ProfileID gives 0 for a name that no longer exists.
    assertEquals(0, profile.ProfileID("Second"));
    assertNotEquals("Second", profile.pName);
    assertFalse(Arrays.asList(profile.profArray).contains("Second"));
    assertTrue(Arrays.asList(profile.profArray).contains("Third"));
  }

  /** Every profile change is saved to the download folder; a new install (empty data folder) starts with it. */
  @Test
  public void newInstallStartsWithTheSavedProfiles() throws Exception {
    Start.devices();
    Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();
    profiles p= Robolectric.buildActivity(profiles.class).setup().get();
    create(p, "Saved1", 0);
    create(p, "Saved2", 0);

    uiapp.CloseEngine();
    try (Stream<Path> w= Files.walk(Paths.get(setup.myDatPath()))) {
      // In reverse order a directory's contents come before the directory itself, so each
      // directory is already empty when it is deleted.
      w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }
    AppStart.start();
    Robolectric.buildActivity(profiles.class).setup();
    assertTrue(Arrays.asList(profile.profArray).containsAll(List.of("Saved1", "Saved2")));
  }
}
