package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;

/** Timed sync, boot / package replaced, push by SMS, observer sync. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

  static Application app() { return RuntimeEnvironment.getApplication(); }

  /** The context the app keeps from its first start (static state outlives a test method). */
  static Context ctx() { return util_base.appContext; }

  /** The app running with its engine connected, on a Wi-Fi network (the timed sync wants Wi-Fi). */
  static void up() throws Exception {
    Start.devices();
    if (!setup.engineConnected) {
      Robolectric.buildActivity(android_main.class).setup();
      Shown.idle();
    }
    while (during.session()) Start.settle();
    ConnectivityManager cm= ctx().getSystemService(ConnectivityManager.class);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    WifiManager wm= ctx().getSystemService(WifiManager.class);
    wm.setWifiEnabled(true);
    WifiInfo wi= ShadowWifiInfo.newInstance();
    shadowOf(wi).setSSID("home");
    shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.1.5"));
    shadowOf(wm).setConnectionInfo(wi);
  }

  /** Starts the services the app asked for, as Android would; returns whether cls was among them. */
  static boolean runStarted(Class<? extends android.app.Service> cls) {
    boolean found= false;
    Intent s;
    while ((s= shadowOf(app()).getNextStartedService()) != null)
      if (s.getComponent().getClassName().equals(cls.getName())) {
        Robolectric.buildService(cls, s).create().startCommand(0, 1);
        found= true;
      }
    return found;
  }

  /** A GSM SMS-DELIVER PDU in the 7-bit alphabet (letters and digits only). */
  public static byte[] pdu(String from, String text) {
    ByteArrayOutputStream o= new ByteArrayOutputStream();
    o.write(0);
    o.write(0x04);
    o.write(from.length());
    o.write(0x81);
    String d= from.length() % 2 == 1 ? from + "F" : from;
    for (int i= 0; i < d.length(); i+= 2)
      o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
    o.write(0);
    o.write(0);
    o.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
    o.write(text.length());
    int acc= 0, bits= 0;
    for (char c : text.toCharArray()) {
      acc|= (c & 0x7f) << bits;
      bits+= 7;
      while (bits >= 8) { o.write(acc & 0xff); acc>>= 8; bits-= 8; }
    }
    if (bits > 0) o.write(acc & 0xff);
    return o.toByteArray();
  }

  static void sms(String from, String text) {
    Intent i= new Intent("android.provider.Telephony.SMS_RECEIVED");
    i.putExtra("pdus", new Object[] { pdu(from, text) });
    i.putExtra("format", "3gpp");
    app().sendBroadcast(i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  // The boot broadcast reaches startup_receiver, which starts the timed-sync service; the service
  // (boot run) schedules the first repeating wake-up alarm for alarm_receiver.
  @Test
  public void bootSchedulesFirstAlarm() throws Exception {
    up();
    profile.tsync.t_on= true;  // the timed-sync settings the user gave
    profile.tsync.t_mins= 60;
    AlarmManager am= ctx().getSystemService(AlarmManager.class);
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(runStarted(TSync.TSyncService.class));
    ShadowAlarmManager.ScheduledAlarm a= shadowOf(am).getNextScheduledAlarm();
    assertNotNull(a);
    assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
    assertEquals(60 * 60000L, a.getIntervalMs());
    assertEquals(profile.tsync.nextAlarm, a.getTriggerAtMs());
    assertTrue(a.getTriggerAtMs() > SDK_util.Now());
    assertEquals(alarm_receiver.class.getName(),
        shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
  }

  // After an update of its own package the downloaded APKs of the app go; other files stay.
  @Test
  public void packageReplacedDeletesDownloadedApks() throws Exception {
    up();
    File dir= new File(custom.sd_dl());
    dir.mkdirs();
    String apk= setup.ApkName(false);
    File main= new File(dir, apk), numbered= new File(dir, apk.replace(".apk", "-2.apk")), other= new File(dir, "other.apk");
    for (File f : new File[] { main, numbered, other }) assertTrue(f.createNewFile() || f.exists());
    // Robolectric matches manifest receivers by action only, so the data-bearing broadcast is handed
    // to the receiver the way the system does.
    new startup_receiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
    assertTrue(main.exists());
    new startup_receiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + setup.pkgName)));
    assertFalse(main.exists());
    assertFalse(numbered.exists());
    assertTrue(other.exists());
  }

  // The boot broadcast sets the wake-up alarm; its broadcast reaches alarm_receiver, which
  // starts TSyncService (the app reads the wall clock, so the alarm is let go at once: with a 15-minute
  // interval it is due within 15 minutes, which the receiver takes as due). The service shows its
  // notification and runs the timed session to the engine's licence check (lse.txt), and sets the alarm
  // for the next run.
  @Test
  public void alarmRunsTimedSession() throws Exception {
    up();
    profile.tsync.t_on= true;
    profile.tsync.t_mins= 15;
    SDK_util.VA_Write("lse.txt", "", true);
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    runStarted(TSync.TSyncService.class);
    ShadowAlarmManager am= shadowOf(ctx().getSystemService(AlarmManager.class));
    am.fireAlarm(am.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(runStarted(TSync.TSyncService.class));
    assertNotNull(shadowOf(ctx().getSystemService(NotificationManager.class)).getNotification(R.string.tsync_service_started));
    for (int i= 0; i < 10 && during.session(); i++) Start.settle();
    assertFalse(during.session());
    assertEquals("20018", SDK_util.VA_Read("lse.txt"));
    ShadowAlarmManager.ScheduledAlarm next= am.peekNextScheduledAlarm();
    assertEquals(profile.tsync.nextAlarm, next.getTriggerAtMs());
    assertTrue(next.getTriggerAtMs() > SDK_util.Now());
  }

  // A "pushalerter" SMS from a number that the profile's push filter accepts queues a server
  // message; the sync thread runs a push session on it (to the engine's licence check) and drops it.
  @Test
  public void pushSmsRunsPushSession() throws Exception {
    up();
    profile.push= true;  // push on and the filter, as settings_srv keeps them
    profile.pushFilter= "0049*";
    setup.fError= 0;
    sms("00491234", "pushalerter");
    boolean seen= false;
    for (int i= 0; i < 100 && !seen; i++) {
      san_message m= san_message.current(false);
      seen= during.push() || m != null && m.fromSrv;
      Thread.sleep(20);
    }
    assertTrue(seen);
    for (int i= 0; i < 10 && !san_message.empty(); i++) Start.settle();
    while (during.session()) Start.settle();
    assertTrue(san_message.empty());
  }

  /** A binary SAN as the SMS body carries it: hex text of header, digest, notification, server paths. */
  static String san(String url, String... paths) {
    StringBuilder b= new StringBuilder("0C0600");
    for (int i= 0; i < 16; i++) b.append("AB");
    b.append("02C00000000001");
    hex(b, url);
    b.append(String.format("%02X", paths.length << 4));
    for (String p : paths) {
      b.append("60000007");
      hex(b, p);
    }
    return b.toString();
  }

  static void hex(StringBuilder b, String s) {
    b.append(String.format("%02X", s.length()));
    for (char c : s.toCharArray()) b.append(String.format("%02X", (int) c));
  }

  // Rules: a binary SAN names the server URL and the datastore paths; a sender outside the filter
  // or push switched off queue nothing.
  @Test
  public void sanDecodingAndPushFilter() throws Exception {
    up();
    profile.pushFilter= "0049*";
    profile.push= false;
    san_message.delete_all();
    sms("00491234", "pushalerter");
    assertTrue(san_message.empty());
    profile.push= true;
    sms("00331234", "pushalerter");
    assertTrue(san_message.empty());
    // keep the sync thread off the message while it is read
    during.set_init(true);
    try {
      sms("00491234", san("http://srv", "contacts", "tasks"));
      san_message m= san_message.current(false);
      assertNotNull(m);
      assertEquals("http://srv", m.url);
      assertTrue(m.fnd_path("contacts"));
      assertTrue(m.fnd_path("tasks"));
      assertFalse(m.fnd_path("notes"));
    } finally {
      san_message.delete_all();
      during.set_init(false);
    }
  }

  // The user switches contacts on and observing on and syncs once; the next start of
  // the app (a new process) registers its content observers (the very first start registers none, by
  // design). A new contact in the device's provider reaches the contacts observer; its device message
  // runs an observer session, whose read through the contacts plugin (ac_cc) finds the change, to the
  // engine's licence check, and the session's end is stored (lot.txt).
  @Test
  public void contactsChangeRunsObserverSession() throws Exception {
    android_main a= AppStart.start();
    ((View) datastore.ds_CON.block).performLongClick();
    Shown.pick("Switch on Contacts");
    profile.obsv= true;  // the observer option, as settings_srv saves it
    profile.UpdateProfile();
    a.findViewById(R.id.syncIcon).performClick();
    Shown.idle();
    AppStart.restart();
    // a session that just ended holds new device messages back for 10 s
    while (san_message.stillLastPush(datastore.ds_CON)) Thread.sleep(500);
    try {
      ContentResolver r= app().getContentResolver();
      Uri raw= r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
      ContentValues v= new ContentValues();
      v.put("raw_contact_id", raw.getLastPathSegment());
      v.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
      v.put("data2", "Ada");
      v.put("data3", "Lovelace");
      r.insert(ContactsContract.Data.CONTENT_URI, v);
      for (int i= 0; i < 20 && SDK_util.VA_Read("lot.txt").isEmpty(); i++) Start.settle();
      assertFalse(SDK_util.VA_Read("lot.txt").isEmpty());
    } finally {
      profile.obsv= false;
    }
  }

  // After a push session the datastores are still on in the engine's stored profile, from which
  // the next session loads them.
  @Test
  public void pushSessionKeepsDatastoresEnabled() throws Exception {
    up();
    profile.push= true;
    profile.pushFilter= "0049*";
    datastore.ds_CON.is_enabled= true;  // contacts on; the start gave it its server path
    profile.UpdateProfile();
    try {
      sms("00491234", "pushalerter");
      for (int i= 0; i < 100 && san_message.empty() && !during.session(); i++) Thread.sleep(20);
      for (int i= 0; i < 10 && !san_message.empty(); i++) Start.settle();
      while (during.session()) Start.settle();
      EngTree.reload();
      assertEquals(1L, ((Number) EngTree.target(datastore.ds_CON, "enabled")).longValue());
    } finally {
      datastore.ds_CON.is_enabled= false;
      profile.UpdateProfile();
    }
  }
}
