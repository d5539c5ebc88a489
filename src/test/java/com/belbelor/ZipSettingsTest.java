/*
 * Tests that a settings zip at zip_settings.ZipFile() is taken in by the app. The first test zips
 * the engine's own profile and target files while they hold two extra profiles, deletes those
 * profiles, then resumes the main screen and answers Yes. It expects the zip to be gone, the
 * engine connected, a sync to run and both profiles to be back. The second test calls
 * CheckZipSettings directly on a zip that starts with a folder entry and expects the file to be
 * unpacked under the data folder.
 */
package com.belbelor;

import static org.junit.Assert.*;

import android.app.Activity;

import com.belbelor.android.profiles;
import com.belbelor.android.util;
import com.elrirex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A settings zip in the download folder is found on resume, asked about, and its settings taken by the engine. */
@RunWith(RobolectricTestRunner.class)
public class ZipSettingsTest {

  @Test
  public void zipYesTakesTheZippedProfiles() throws Exception {
    ActivityController<android_main> m= Eng.app();
    Shown.idle();

    // the zip holds the engine's own settings files with two more profiles, which the engine then loses again
    INT z1= SDK_util.Int(0), z2= SDK_util.Int(0);
    // The zipped copies of the settings files must hold these two profiles; z1 and z2 take their
    // ids for the deletes below.
    profile.CreateProfile("Zipped1", 0, false, false, z1);
    profile.CreateProfile("Zipped2", 0, false, false, z2);
    File zip= new File(zip_settings.ZipFile());
    zip.getParentFile().mkdirs();
    try (ZipOutputStream z= new ZipOutputStream(new FileOutputStream(zip))) {
      for (String f : new String[] { profile._PROF_BFI, profile._TARG_BFI }) {
        z.putNextEntry(new ZipEntry(profile.SY_LIB + f));
        z.write(Files.readAllBytes(Paths.get(setup.myDatSubPath(profile.SY_LIB + f))));
      }
    }
    // Deleting after zipping leaves the two profiles only in the zip, so finding them at the end
    // shows the zip was applied.
    profile.DeleteProfile(z1.i);
    profile.DeleteProfile(z2.i);
    profile.GetProfile(1, true);

    // Leaving and returning to the main screen makes it look for the zip and ask about it; "Yes"
    // answers that question.
    m.pause().resume();
    Shown.idle();
    Shown.pick("Yes");
    Shown.idle();

    Activity a= m.get();
    assertFalse(zip.exists());
    assertTrue(setup.engineConnected);
    assertEquals(util.CurProfName(), SyncTest.status(a));
    a.findViewById(R.id.syncIcon).performClick();
    Shown.idle();
    // 20018 is the not-registered code that every engine session ends with, so seeing it shows a
    // sync ran on the taken settings.
    assertEquals(20018, setup.fError);
    Robolectric.buildActivity(profiles.class).setup();
    assertTrue(Arrays.asList(profile.profArray).containsAll(List.of("Zipped1", "Zipped2")));
  }

  @Test
  public void zipWithAFolderEntryIsUnpacked() throws Exception {
    Eng.app();
    File zip= new File(zip_settings.ZipFile());
    zip.getParentFile().mkdirs();
    try (ZipOutputStream z= new ZipOutputStream(new FileOutputStream(zip))) {
      z.putNextEntry(new ZipEntry("conf/")); // zip tools write a folder's entry before its files
      z.putNextEntry(new ZipEntry("conf/a.txt"));
      z.write("a".getBytes());
    }
    assertTrue(zip_settings.CheckZipSettings());
    assertFalse(zip.exists());
    assertEquals("a", Files.readString(Paths.get(setup.myDatSubPath("conf/a.txt"))));
  }
}
