package com.belbelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.AppStart;
import com.belbelor.R;
import com.belbelor.ViewFind;
import com.belbelor.setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

/** The birthday calendar (bday_cal). */
@RunWith(RobolectricTestRunner.class)
public class BirthdayCalendarTest {

  static ContentResolver r() { return RuntimeEnvironment.getApplication().getContentResolver(); }

  // From behind the licence gate (PRO only): switching the birthday calendar on creates the
  // "Birthdays" calendar under the app's account; once the gate lets it write (what init sets then),
  // each contact with a birthday gets one yearly event in it, old years moved to 1996.
  @Test
  public void contactBirthdayBecomesYearlyEvent() throws Exception {
    AppStart.start();
    Robolectric.buildActivity(settings_contacts.class).setup();  // picks the current account
    settings_cre_con a= Robolectric.buildActivity(settings_cre_con.class).setup().get();
    ViewFind.field(a, R.id.con_first).setText("Ada");
    ViewFind.field(a, R.id.con_last).setText("Lovelace");
    a.findViewById(R.id.create).performClick();
    String raw;
    try (Cursor c= r().query(Uri.parse("content://com.android.contacts/data"), new String[] { "raw_contact_id" }, "data3='Lovelace'", null, null)) {
      assertTrue(c.moveToFirst());
      raw= c.getString(0);
    }
    ContentValues v= new ContentValues();
    v.put("raw_contact_id", raw);
    v.put("mimetype", "vnd.android.cursor.item/contact_event");
    v.put("data1", "1985-07-14");
    v.put("data2", 3);  // birthday
    r().insert(Uri.parse("content://com.android.contacts/data"), v);
    v.put("data1", "2010-12-10");
    v.put("data2", 1);  // an anniversary gets no birthday event
    r().insert(Uri.parse("content://com.android.contacts/data"), v);

    bday_cal b= new bday_cal('C');
    assertTrue(setup.calID_BDAY > 0);
    assertFalse(b.with_extcal);  // the gate holds: not PRO
    b.with_extcal= true;
    b.fXC= new LinkedList<>();
    b.updateAll();  // what the contacts session and the 'U' mode run behind the gate

    try (Cursor c= r().query(Uri.parse("content://com.android.calendar/events"), new String[] { "title", "rrule", "dtstart" },
        "calendar_id=" + setup.calID_BDAY, null, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("Ada Lovelace  (birthday)", c.getString(0));
      assertEquals("FREQ=YEARLY", c.getString(1));
      java.util.Calendar d= java.util.Calendar.getInstance();
      d.setTimeInMillis(c.getLong(2));
      assertEquals(1996, d.get(java.util.Calendar.YEAR));
      assertEquals(java.util.Calendar.JULY, d.get(java.util.Calendar.MONTH));
    }
  }

  // Tasks in a calendar (behind the same gate): a daily task from 09:00 due at 11:00 until the
  // 25th gets one event at its due time, whose UNTIL moves by the same two hours.
  @Test
  public void repeatingTaskEventKeepsItsLastDay() throws Exception {
    AppStart.start();
    ContentValues t= new ContentValues();
    t.put("title", "Water plants");
    t.put("start", 1705741200000L);  // 2024-01-20 09:00 UTC
    t.put("startTimezone", "UTC");
    t.put("due", 1705748400000L);    // 11:00 UTC
    t.put("dueTimezone", "UTC");
    t.put("rrule", "FREQ=DAILY;UNTIL=20240125T090000Z");
    t.put("status", 1);
    t.put("uid", "plants-1");
    r().insert(Uri.parse("content://belbelor/tasks"), t);

    tasks_cal c= new tasks_cal('C');
    assertTrue(setup.calID_TASK > 0);
    c.with_extcal= true;  // the gate holds: not PRO
    c.fXC= new LinkedList<>();
    c.updateAll();

    try (Cursor e= r().query(Uri.parse("content://com.android.calendar/events"), new String[] { "rrule", "dtstart" },
        "calendar_id=" + setup.calID_TASK, null, null)) {
      assertEquals(1, e.getCount());
      e.moveToFirst();
      assertEquals("FREQ=DAILY;UNTIL=20240125T110000Z;WKST=SU", e.getString(0));
      assertEquals(1705748400000L, e.getLong(1));
    }
  }
}
