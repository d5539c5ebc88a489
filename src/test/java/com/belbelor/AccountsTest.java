package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belbelor.android.settings_account;
import com.belbelor.android.settings_calendar;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device accounts and calendars are created, deleted and selected from the datastore settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
  static final Uri CALS= Uri.parse("content://com.android.calendar/calendars");

  /** Starts the app as AppStart does, without the screens that earlier tests left open in the app's static fields
   *  (in a process of their own they would be gone; the app hands the newest of them to AccountManager). */
  static void start() throws InterruptedException {
    util_base.settings_tsync_fA= util_base.profiles_fA= util_base.about_fA= util_base.settings_fA= null;
    util_base.settings_ds_fA= util_base.settings_account_fA= util_base.main_fA= null;
    AppStart.start();
  }

  static AccountManager am() { return AccountManager.get(RuntimeEnvironment.getApplication()); }

  /** The system's add-account screen ends, so AccountManager calls the app back. Robolectric ends it only by adding
   *  an account itself: a throwaway one, taken back before the callback runs, so that only the app's own add counts. */
  static void addAccountFlowEnds() throws InterruptedException {
    Account flow= new Account("flow", "flow");
    shadowOf(am()).addAccount(flow);
    am().removeAccountExplicitly(flow);
    Start.settle();
  }

  static boolean hasAccount(String name) {
    for (Account a : am().getAccounts())
      if (a.name.equals(name)) return true;
    return false;
  }

  static Cursor calendars(String where) {
    return RuntimeEnvironment.getApplication().getContentResolver().query(CALS, new String[] { "account_name" }, where, null, null);
  }

  static View button(Activity a, String label) { return ViewFind.label(a.getWindow().getDecorView(), label); }

  /** The text field beside the button with this label. */
  static EditText fieldBeside(Activity a, String label) { return ViewFind.first((View) button(a, label).getParent(), EditText.class); }

  @Test
  public void calendarCreatedAndDeleted() throws Exception {
    start();
    Activity a= Robolectric.buildActivity(settings_calendar.class).setup().get();
    fieldBeside(a, "Create").setText("work");
    fieldBeside(a, "Delete").setText("Team"); // the calendar name
    button(a, "Create").performClick();
    Shown.pick("Yes, create");
    addAccountFlowEnds();
    assertTrue(hasAccount("work"));
    try (Cursor c= calendars("calendar_displayName='Team' AND account_name='work' AND calendar_access_level=700")) {
      assertEquals(1, c.getCount());
    }

    a= Robolectric.buildActivity(settings_calendar.class).setup().get(); // the screen as refreshed
    button(a, "Delete").performClick(); // the fields still hold work / Team
    Shown.pick("Yes, delete");
    Start.settle();
    try (Cursor c= calendars("calendar_displayName='Team'")) {
      assertEquals(0, c.getCount());
    }
  }

  /** The simple create screen: creates the account; a name already there gets a message, and the screen stays. */
  @Test
  public void createScreen() throws Exception {
    start();
    settings_account a= Robolectric.buildActivity(settings_account.class).setup().get();
    ViewFind.field(a, R.id.new_account).setText("home");
    a.findViewById(R.id.create).performClick();
    assertTrue(a.isFinishing());
    addAccountFlowEnds();
    assertTrue(hasAccount("home"));

    a= Robolectric.buildActivity(settings_account.class).setup().get();
    ViewFind.field(a, R.id.new_account).setText("HOME");
    a.findViewById(R.id.create).performClick();
    assertFalse(a.isFinishing());
    assertEquals(1, Shown.items(Shown.dialog()).size()); // the message, with OK alone
    assertEquals(1, am().getAccounts().length);
  }

  /** The sync/visibility button on the row of the account that begins with `name`, and the picture it shows. */
  static ImageButton synvis(Activity a, String name) {
    return ViewFind.first((View) ViewFind.label(a.getWindow().getDecorView(), name).getParent().getParent(), ImageButton.class);
  }

  static int picture(ImageButton b) { return shadowOf(b.getDrawable()).getCreatedFromResId(); }

  /** Tapping an account's button and saving: the screen shows the account in the new state when opened anew. */
  @Test
  public void selection() throws Exception {
    start();
    am().addAccountExplicitly(new Account("work", account.Ty_pkg2()), null, null);
    settings_contacts a= Robolectric.buildActivity(settings_contacts.class).setup().get();
    int before= picture(synvis(a, "work"));
    synvis(a, "work").performClick();
    int after= picture(synvis(a, "work"));
    assertNotEquals(before, after);
    a.findViewById(R.id.save).performClick();
    Start.settle();
    assertTrue(a.isFinishing());
    a= Robolectric.buildActivity(settings_contacts.class).setup().get();
    assertEquals(after, picture(synvis(a, "work")));
  }
}
