package com.belbelor;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.belbelor.android.settings_contacts;
import com.belbelor.android.settings_tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu on a long press on an account's name in the datastore settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {
  static final String DATA= "content://com.android.contacts/data", RAW= "content://com.android.contacts/raw_contacts";

  static Uri insert(String uri, Object... kv) {
    ContentValues v= new ContentValues();
    for (int i= 0; i < kv.length; i+= 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
    return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), v);
  }

  /** A contact in the account, as the device's provider shows it: a raw contact and its name row. */
  static void contact(String acc, String first, String last) {
    String ty= account.Ty_pkg2();
    Uri raw= insert(RAW, "account_name", acc, "account_type", ty);
    insert(DATA, "raw_contact_id", raw.getLastPathSegment(), "account_name", acc, "account_type", ty,
        "mimetype", "vnd.android.cursor.item/name", "data2", first, "data3", last);
  }

  static int count(String uri, String where) {
    try (Cursor c= RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, where, null, null)) {
      return c.getCount();
    }
  }

  /** Long press on the account's name in the list. */
  static void menu(Activity a, String acc) {
    ViewFind.label(a.getWindow().getDecorView(), acc).performLongClick();
  }

  static Activity withAccount(Class<? extends Activity> screen) throws InterruptedException {
    AccountsTest.start();
    AccountsTest.am().addAccountExplicitly(new Account("work", account.Ty_pkg2()), null, null);
    contact("work", "Ada", "Lovelace");
    return Robolectric.buildActivity(screen).setup().get();
  }

  /** Swap first and last names, then delete all entries of the account. */
  @Test
  public void contactsSwapAndDeleteAll() throws Exception {
    Activity a= withAccount(settings_contacts.class);
    menu(a, "work");
    Shown.pick("Swap first and last names");
    Start.settle();
    assertEquals(1, count(DATA, "data2='Lovelace' AND data3='Ada'"));

    menu(a, "work");
    Shown.pick("Delete all entries");
    Shown.pick("Yes, delete");
    Start.settle();
    assertEquals(0, count(RAW, "account_name='work'"));
    assertEquals(0, count(DATA, "account_name='work'"));
  }

  /** A task list gets the colour from the colour field; it is kept on save. */
  @Test
  public void taskListColour() throws Exception {
    Activity a= withAccount(settings_tasks.class);
    menu(a, "work");
    Shown.pick("Change colour");
    a.findViewById(R.id.save).performClick();
    Start.settle();
    a= Robolectric.buildActivity(settings_tasks.class).setup().get();
    TextView t= ViewFind.label(a.getWindow().getDecorView(), "work");
    assertEquals(0xff00833B, t.getCurrentTextColor());
  }
}
