package com.belbelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Default-SMS-app parts, sync adapters and authenticator. */
@RunWith(RobolectricTestRunner.class)
public class SystemPartsTest {

  static Application app() { return RuntimeEnvironment.getApplication(); }

  // A delivered SMS (as the default SMS app gets it) is shown with sender and text; the compose
  // activity and the headless service start without doing anything.
  @Test
  public void deliveredSmsIsShown() {
    Intent i= new Intent("android.provider.Telephony.SMS_DELIVER");
    i.putExtra("pdus", new Object[] { com.belbelor.ReceiversTest.pdu("00491234", "hello") });
    i.putExtra("format", "3gpp");
    app().sendBroadcast(i);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Sender: 00491234, Message: hello", ShadowToast.getTextOfLatestToast());
    Robolectric.buildActivity(ComposeSMS.class).setup();
    assertNull(Robolectric.buildService(HeadlessSMS.class).create().get().onBind(new Intent()));
  }

  // Each sync-adapter service hands the system its adapter's binder, the authenticator services
  // theirs, and an account of the app's type can be added.
  @Test
  public void syncAdaptersAndAuthenticatorBind() {
    Class<?>[] adapters= { SyncService_contacts.class, SyncService_contacts2.class, SyncService_contacts_common.class,
        SyncService_contacts2_common.class, SyncService_calendar2.class, SyncService_calendar2_common.class };
    for (Class<?> c : adapters) {
      @SuppressWarnings("unchecked")
      android.app.Service s= Robolectric.buildService((Class<android.app.Service>) c).create().get();
      assertNotNull(c.getSimpleName(), s.onBind(new Intent("android.content.SyncAdapter")));
    }
    assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
    assertNotNull(Robolectric.buildService(AuthenticatorService.Common.class).create().get().onBind(new Intent()));
    AccountManager am= AccountManager.get(app());
    Account a= new Account("Phone", "com.belbelor");
    assertTrue(am.addAccountExplicitly(a, null, null));
    assertEquals(1, am.getAccountsByType("com.belbelor").length);
  }
}
