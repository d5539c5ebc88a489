package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Map;

/** SMS (ds_sms) and call log (ds_call_log) through their plugins, as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class SmsCallLogPluginTest {

  static String body(Uri uri, String address) {
    try (Cursor c = util_base.appResolver.query(uri, new String[] { "body" }, "address=?", new String[] { address }, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  @Test
  public void sms() throws Exception {
    Eng.app();
    ContentValues v = new ContentValues(); // one message in the inbox
    v.put("address", "+41791234567"); v.put("date", 1705312800000L); v.put("body", "Hello there"); v.put("type", 1); v.put("read", 1); v.put("thread_id", 1);
    util_base.appResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    datastore.ds_SMS.limit1 = datastore.ds_SMS.limit2 = 500; // settings: inbox and sent on
    ShadowTelephony.ShadowSms.setDefaultSmsPackage(setup.pkgName); // the user let the app be the SMS app

    Plugin p = new Plugin("ds_sms");
    Map<String, Long> items = p.readAll();
    assertEquals(items.keySet().toString(), 1, items.size());
    String id = items.keySet().iterator().next();
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals(Eng.dump(r), "+41791234567 20240115T100000Z IN", Eng.get(r, "SUBJECT"));
    assertEquals(Eng.dump(r), "Hello there", Eng.get(r, "TEXT"));
    p.startWrite();
    String nid = p.insert(Eng.item("SUBJECT", "Carol +41798887766 20240116T093000Z IN", "TEXT", "See you at 10"));
    assertEquals("See you at 10", body(Telephony.Sms.Inbox.CONTENT_URI, "+41798887766"));
    assertEquals(0, p.update(id, Eng.item("SUBJECT", "+41791234567 20240115T100000Z IN", "TEXT", "Hello again")));
    assertEquals("Hello again", body(Telephony.Sms.Inbox.CONTENT_URI, "+41791234567"));
    assertEquals(0, p.delete(nid));
    p.endWrite();
    p.close();
    assertNull(body(Telephony.Sms.Inbox.CONTENT_URI, "+41798887766"));
  }

  /** On Android 10+, another app the SMS app: a write asks for the SMS role (request 1) and goes on when the
   *  answer comes; handing the role back can't be asked for, so that wait ends at once. */
  @Test
  public void smsRoleAskedOnAndroid10() throws Exception {
    Eng.app();
    datastore.ds_SMS.limit1 = datastore.ds_SMS.limit2 = 500;
    datastore.ds_SMS.kForceSlow = true; // nothing on the device yet
    ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
    Plugin p = new Plugin("ds_sms");
    p.readAll();
    p.startWrite();
    long k = Eng.item("SUBJECT", "Carol +41798887766 20240116T093000Z IN", "TEXT", "See you at 10");
    Thread w = new Thread(() -> { // the engine's session runs on the sync thread
      try { p.insert(k); p.endWrite(); } catch (Exception e) { throw new RuntimeException(e); } });
    w.start();
    ShadowActivity a = shadowOf(util_base.main_fA);
    ShadowActivity.IntentForResult ask = null;
    for (int i = 0; i < 10 && ask == null; i++) { Shown.idle(); ask = a.getNextStartedActivityForResult(); }
    assertEquals(RoleManager.ACTION_REQUEST_ROLE, ask.intent.getAction());
    assertEquals(1, ask.requestCode);
    ShadowTelephony.ShadowSms.setDefaultSmsPackage(setup.pkgName); // the user lets the app be the SMS app
    a.receiveResult(ask.intent, Activity.RESULT_OK, null);
    for (int i = 0; i < 10 && w.isAlive(); i++) Shown.idle();
    assertFalse(w.isAlive());
    assertEquals("See you at 10", body(Telephony.Sms.Inbox.CONTENT_URI, "+41798887766"));
  }

  /** Calls from the server are kept in the app's own call-log store and come back in the next session. */
  @Test
  public void callLog() throws Exception {
    Eng.app();
    ContentValues v = new ContentValues(); // one incoming call on the device
    v.put(CallLog.Calls.NUMBER, "+41791234567"); v.put(CallLog.Calls.DATE, 1705312800000L); v.put(CallLog.Calls.DURATION, 65);
    v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE); v.put(CallLog.Calls.CACHED_NAME, "Bob");
    util_base.appResolver.insert(CallLog.Calls.CONTENT_URI, v);
    datastore.ds_CLG.limit1 = 7; // settings: incoming, outgoing, missed

    datastore.ds_CLG.kForceSlow = true; // first session
    Plugin p = new Plugin("ds_call_log");
    Map<String, Long> items = p.readAll();
    assertEquals(items.keySet().toString(), 1, items.size());
    String id = items.keySet().iterator().next();
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals(Eng.dump(r), "Bob  (IN)", Eng.get(r, "SUBJECT"));
    assertEquals(Eng.dump(r), "+41791234567\n20240115T100000Z / 1'05\"", Eng.get(r, "TEXT"));
    p.startWrite();
    String nid = p.insert(Eng.item("SUBJECT", "Carol  (OUT)", "TEXT", "+41798887766\n20240116T093000Z / 0'30\""));
    p.endWrite();
    p.close();

    datastore.ds_CLG.kForceSlow = false;
    p = new Plugin("ds_call_log");
    items = p.readAll();
    assertTrue(items.keySet().toString(), items.containsKey(id) && items.containsKey(nid));
    r = items.get(nid);
    assertEquals(0, p.readItem(nid, r));
    assertEquals(Eng.dump(r), "Carol  (OUT)", Eng.get(r, "SUBJECT"));
    assertEquals(Eng.dump(r), "+41798887766\n20240116T093000Z / 0'30\"", Eng.get(r, "TEXT"));
    p.startWrite();
    assertEquals(0, p.delete(nid));
    p.endWrite();
    p.close();

    p = new Plugin("ds_call_log");
    items = p.readAll();
    p.close();
    assertEquals(items.keySet().toString(), java.util.Set.of(id), items.keySet());
  }
}
