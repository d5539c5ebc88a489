package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J42: a settings zip in the download folder is found on resume, asked about, and unpacked into the data folder. */
@RunWith(RobolectricTestRunner.class)
public class ZipSettingsTest {

  @Test
  public void zipFoundAskedApplied() throws Exception {
    Start.devices();
    setup.askInvalidLicense.i= setup.askSrvSettings.i= setup.askDB_Disabled.i= -1;
    ActivityController<android_main> m= Robolectric.buildActivity(android_main.class).setup();
    Start.settle();

    File zip= new File(zip_settings.ZipFile());
    zip.getParentFile().mkdirs();
    String sav= "zipped settings\n";
    // a file the app itself leaves alone (the engine stand-in writes its own files from memory)
    try (ZipOutputStream z= new ZipOutputStream(new FileOutputStream(zip))) {
      z.putNextEntry(new ZipEntry("zipped.txt"));
      z.write(sav.getBytes(StandardCharsets.UTF_8));
      z.closeEntry();
    }
    m.pause().resume();
    Start.settle();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // ask_settings_zip: yes
    ShadowLooper.idleMainLooper();
    Start.settle();

    assertFalse(zip.exists());
    assertEquals(sav, new String(Files.readAllBytes(new File(setup.myDatSubPath("zipped.txt")).toPath()),
        StandardCharsets.UTF_8));
  }
}
