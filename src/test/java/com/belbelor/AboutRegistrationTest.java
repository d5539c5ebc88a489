/*
 * Tests the about screen's update check and download, saving a registration, and the temporary
 * licence request, all against a local HttpServer. The server records each request's method and
 * path in asked and answers from the path alone: the version file and any .apk get a body, /fu.php
 * gets 403 and the rest 404. up starts the server and routes the licence host to its port through
 * a system property and LocalHttps. It then starts the main activity with the start-up warnings
 * already answered never. down clears that property and stops the server.
 */
package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.belbelor.android.TEdit;
import com.belbelor.android.about;
import com.belbelor.android.choice.ask_upgradePRO;
import com.belbelor.android.registration;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * About, update check and download; registration and the temporary licence.
 * Every address the app asks is a local server on 127.0.0.1: the update server through
 * setup.downloadURL, the licence server's fixed https address through LocalHttps.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutRegistrationTest {

  /**
   * up sets the system property t4.port.<this host> to the local server's port, and down clears it
   * again.
   */
  static final String LIC_HOST= "license.example";
  HttpServer srv;
  String base;
  /**
   * Synchronized because the server's handler thread adds entries while the test thread reads
   * them; entries stay in arrival order, so a test can compare the exact sequence.
   */
  final List<String> asked= Collections.synchronizedList(new ArrayList<>());

  @Before
  public void up() throws Exception {
    // Port 0 lets the system choose a free port, which is read back when base is built.
    srv= HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    srv.createContext("/", x -> {
      String p= x.getRequestURI().getPath();
      asked.add(x.getRequestMethod() + " " + p);
      x.getRequestBody().readAllBytes();
      byte[] r= p.equals("/android/version_new.txt") ? "9.0.0.0 id9".getBytes()
          : p.endsWith(".apk") ? "APK".getBytes() : null;
      int code= r != null ? 200 : p.equals("/fu.php") ? 403 : 404; // the licence server refuses
      x.sendResponseHeaders(code, r != null ? r.length : -1);
      if (r != null) x.getResponseBody().write(r);
      x.close();
    });
    srv.start();
    base= "http://127.0.0.1:" + srv.getAddress().getPort();
    System.setProperty("t4.port." + LIC_HOST, "" + srv.getAddress().getPort());
    LocalHttps.install();
    Start.devices();
    shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE);
    // earlier answers "never" to the start-up warnings (licence, server settings, datastores)
    setup.askInvalidLicense.i= setup.askSrvSettings.i= setup.askDB_Disabled.i= -1;
    Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();
    new File(custom.sd_dl()).mkdirs(); // the device's download folder
  }

  @After
  public void down() {
    System.clearProperty("t4.port." + LIC_HOST);
    srv.stop(0);
  }

  /**
   * Idling the main looper after the click lets the dialog's handler run before the test asserts
   * anything.
   */
  static void pick(int item) {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aboutUpdateCheckAndDownload() throws Exception {
    setup.downloadURL= base;
    about a= Robolectric.buildActivity(about.class).setup().get();
    a.findViewById(R.id.update_check).performClick();
    // Settles at most 20 times, stopping as soon as a dialog is showing.
    for (int i= 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) Start.settle();
    assertTrue(asked.contains("GET /android/version_new.txt"));
    pick(0); // ask_updateSW: download
    File apk= new File(custom.sd_dl(), "synthesis-minApi14.apk");
    Shown.idle();
    assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
    // The download path is built from the id in the version file: id9 appears as /dl.php/id9/.
    assertTrue(asked.contains("GET /dl.php/id9/synthesis-minApi14.apk"));

    new ask_upgradePRO(a);
    pick(0); // download PRO
    assertEquals("remove_license", SDK_util.VA_Read("pup.txt"));
  }

  /**
   * f.get(null) works only because the field is static; the text goes into the field's vField,
   * which is the widget the screen reads.
   */
  static void type(String field, String text) throws Exception {
    java.lang.reflect.Field f= registration.class.getDeclaredField(field);
    f.setAccessible(true);
    ((TEdit) f.get(null)).vField.setText(text);
  }

  @Test
  public void registrationCodeNeverValid() throws Exception {
    registration r= Robolectric.buildActivity(registration.class).setup().get();
    type("t_lText", "Jane Doe");
    type("t_lCode", "ABCD-EFGH-IJKL-MNOP");
    r.findViewById(R.id.save).performClick();
    assertEquals("Jane Doe", license.Text());
    assertEquals("ABCD-EFGH-IJKL-MNOP", license.Code());
    android.app.Activity m= Robolectric.buildActivity(android_main.class).setup().get();
    Shown.idle();
    StringBuilder b= new StringBuilder();
    Start.texts(m.getWindow().getDecorView(), b);
    // Passing the collected text as the message shows the whole screen text when the check fails.
    assertTrue(b.toString(), b.toString().contains("Jane Doe\n(Not registered)"));
  }

  @Test
  public void temporaryLicenceRefused() throws Exception {
    registration r= Robolectric.buildActivity(registration.class).setup().get();
    r.findViewById(R.id.license_apply).performClick();
    Shown.idle();
    // The list must hold exactly three POSTs to /fu.php and no other request, counted over the
    // whole test.
    assertEquals(List.of("POST /fu.php", "POST /fu.php", "POST /fu.php"), asked);
    assertFalse(license.Code().startsWith("G")); // no temporary code
    assertEquals("Server not reachable", ((TextView) r.findViewById(R.id.license_what)).getText().toString());
  }
}
