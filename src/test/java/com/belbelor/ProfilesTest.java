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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
    assertTrue(Arrays.asList(profile.profArray).containsAll(List.of("Second", "Third")));

    util.vpChoice.performClick(); // select Second
    pick(Arrays.asList(profile.profArray).indexOf("Second"));
    Start.settle();
    assertEquals("Second", profile.ProfileName(profile.curProfile));

    p.findViewById(R.id.delete_profile).performClick();
    pick(0); // yes
    assertEquals(0, profile.ProfileID("Second"));
    assertNotEquals("Second", profile.pName);
    assertFalse(Arrays.asList(profile.profArray).contains("Second"));
    assertTrue(Arrays.asList(profile.profArray).contains("Third"));
  }

  /** J43: every profile change is copied to the download folder; a new install copies it back. */
  @Test
  public void settingsBackupAndRestore() throws Exception {
    Start.devices();
    Robolectric.buildActivity(android_main.class).setup();
    Start.settle();
    profiles p= Robolectric.buildActivity(profiles.class).setup().get();
    create(p, "Backup", 0);

    File prof= new File(setup.myDatSubPath(profile.SY_LIB + profile._PROF_BFI));
    File targ= new File(setup.myDatSubPath(profile.SY_LIB + profile._TARG_BFI));
    List<Path> saved;
    try (Stream<Path> w= Files.walk(Paths.get(custom.sd_dl()))) {
      saved= w.filter(f -> f.toString().endsWith("settings/" + setup.targetDB + profile._PROF_BFI)).collect(Collectors.toList());
    }
    assertEquals(1, saved.size());
    assertArrayEquals(Files.readAllBytes(prof.toPath()), Files.readAllBytes(saved.get(0)));
    String kept= new String(Files.readAllBytes(prof.toPath()));
    assertTrue(kept.contains("Backup"));

    assertTrue(prof.delete() && targ.delete()); // a new install
    assertTrue(profile.New_BFI());
    profile.Load_BFI();
    assertEquals(kept, new String(Files.readAllBytes(prof.toPath())));
    assertTrue(targ.length() > 0);
  }
}
