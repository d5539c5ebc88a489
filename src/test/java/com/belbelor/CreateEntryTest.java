/*
 * Tests that the app's creation screens each write one new row into the device's content
 * providers. Each test opens a creation screen, fills its fields, clicks create, checks that the
 * screen finishes, then queries the provider through one. The contact screen starts after the
 * contacts settings screen has been set up once. The event and task screens start after "New
 * entry" is picked from the menu of a calendar or a task list, using the intent from
 * GroupsCategoriesTest.started().
 */
package com.belbelor;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.settings_calendar;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.settings_cre_cal;
import com.belbelor.android.settings_cre_tsk;
import com.belbelor.android.settings_tasks;
import com.belbelor.android.settings_cre_con;
import com.belbelor.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One new entry lands in the device's provider. */
@RunWith(RobolectricTestRunner.class)
public class CreateEntryTest {

  /**
   * Returns column col of the first row matching where, which is passed without selection
   * arguments, so values must be quoted inside it. The assertion fails the test when no row
   * matches.
   */
  static String one(Uri u, String col, String where) {
    try (Cursor c= RuntimeEnvironment.getApplication().getContentResolver().query(u, new String[] { col }, where, null, null)) {
      assertTrue(c.moveToFirst());
      return c.getString(0);
    }
  }

  @Test
  public void contact() throws Exception {
    AppStart.start();
    Robolectric.buildActivity(settings_contacts.class).setup(); // picks the current account
    settings_cre_con a= Robolectric.buildActivity(settings_cre_con.class).setup().get();
    ViewFind.field(a, R.id.con_first).setText("Ada");
    ViewFind.field(a, R.id.con_last).setText("Lovelace");
    a.findViewById(R.id.create).performClick();
    assertTrue(a.isFinishing());
    // In the contacts data table, data3 holds the family name and data2 the given name of a
    // structured-name row.
    String raw= one(Uri.parse("content://com.android.contacts/data"), "raw_contact_id", "data3='Lovelace'");
    assertEquals("Ada", one(Uri.parse("content://com.android.contacts/data"), "data2", "data3='Lovelace'"));
    // Checks that the data row belongs to a raw contact that exists.
    assertNotNull(one(Uri.parse("content://com.android.contacts/raw_contacts"), "_id", "_id=" + raw));
  }

  /** A one-hour event in the calendar whose menu (long press on its name) offered "New entry". */
  @Test
  public void event() throws Exception {
    AccountsTest.start();
    Uri cal= AccountMenuTest.insert("content://com.android.calendar/calendars", "calendar_displayName", "Team", "account_name", "work",
        "account_type", account.Ty_pkg2(), "calendar_access_level", 700, "visible", 1);
    AccountMenuTest.menu(Robolectric.buildActivity(settings_calendar.class).setup().get(), "Team");
    Shown.pick("New entry");
    settings_cre_cal a= Robolectric.buildActivity(settings_cre_cal.class, GroupsCategoriesTest.started()).setup().get();
    ViewFind.field(a, R.id.cal_title).setText("Standup");
    a.findViewById(R.id.create).performClick();
    assertTrue(a.isFinishing());
    Uri ev= Uri.parse("content://com.android.calendar/events");
    // The last path segment of the inserted calendar's Uri is its row id, so only events in that
    // calendar match.
    String where= "title='Standup' AND calendar_id=" + cal.getLastPathSegment();
    // 3600000 ms is one hour between start and end.
    assertEquals(3600000L, Long.parseLong(one(ev, "dtend", where)) - Long.parseLong(one(ev, "dtstart", where)));
  }

  /** A task in the task list whose menu offered "New entry". */
  @Test
  public void task() throws Exception {
    AccountMenuTest.menu(AccountMenuTest.withAccount(settings_tasks.class), "work");
    Shown.pick("New entry");
    settings_cre_tsk a= Robolectric.buildActivity(settings_cre_tsk.class, GroupsCategoriesTest.started()).setup().get();
    ViewFind.field(a, R.id.tsk_title).setText("Buy milk");
    a.findViewById(R.id.create).performClick();
    assertTrue(a.isFinishing());
    // The task lands in the list named "work", the one whose menu offered the entry.
    assertEquals("work", one(util.TASKS_URI(), "account_name", "title='Buy milk'"));
  }
}
