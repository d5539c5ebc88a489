package com.belbelor;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Events through the ds_calendar plugin, as the engine drives it; then its time and recurrence rules. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPluginTest {

  /** The device has one local calendar. */
  static void calendar() {
    ContentValues v = new ContentValues();
    v.put(Calendars.ACCOUNT_NAME, "me@example.org");
    v.put(Calendars.ACCOUNT_TYPE, "LOCAL");
    v.put(Calendars.CALENDAR_DISPLAY_NAME, "Mine");
    v.put(Calendars.OWNER_ACCOUNT, "me@example.org");
    v.put(Calendars.VISIBLE, 1);
    v.put(Calendars.SYNC_EVENTS, 1);
    v.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
    v.put(Calendars.CALENDAR_TIME_ZONE, "Europe/Zurich");
    util_base.appResolver.insert(Calendars.CONTENT_URI, v);
  }

  static long item(String... nv) {
    long k = Eng.item(nv);
    for (int i = 0; i < nv.length; i += 2) if (nv[i].startsWith("DT")) Eng.tz(k, nv[i], nv[i + 1].length() == 8 ? "DATE" : "Europe/Zurich");
    return k;
  }

  /** The event row with this title: column -> value. */
  static ContentValues event(String title) {
    try (Cursor c = util_base.appResolver.query(Events.CONTENT_URI, null, "title=?", new String[] { title }, null)) {
      if (!c.moveToFirst()) return null;
      ContentValues v = new ContentValues();
      for (int i = 0; i < c.getColumnCount(); i++) v.put(c.getColumnName(i), c.getString(i));
      return v;
    }
  }

  /** A slow sync that writes these items into the empty calendar, then a normal sync that reads them all back. */
  static Map<String, Long> writeThenRead(long... keys) throws Exception {
    datastore.ds_EVENTS.kForceSlow = true;
    Plugin p = new Plugin("ds_calendar");
    assertTrue(p.readAll().isEmpty());
    p.startWrite();
    for (long k : keys) p.insert(k);
    p.endWrite();
    p.close();
    datastore.ds_EVENTS.kForceSlow = false;
    p = new Plugin("ds_calendar");
    Map<String, Long> items = p.readAll();
    for (Map.Entry<String, Long> e : items.entrySet()) assertEquals(0, p.readItem(e.getKey(), e.getValue()));
    p.close();
    return items;
  }

  @Test
  public void insertReadUpdateDelete() throws Exception {
    Eng.app();
    calendar();
    datastore.ds_EVENTS.kForceSlow = true;
    Plugin p = new Plugin("ds_calendar");
    assertTrue(p.readAll().isEmpty());
    p.startWrite();
    String id = p.insert(item("SUMMARY", "Standup", "LOCATION", "Room 1", "DTSTART", "20240115T090000", "DTEND", "20240115T093000"));
    p.endWrite();
    p.close();
    ContentValues e = event("Standup");
    assertNotNull(Eng.rows(Events.CONTENT_URI), e);
    assertEquals("1705305600000", e.getAsString(Events.DTSTART)); // 09:00 in Zurich = 08:00 UTC
    assertEquals("Room 1", e.getAsString(Events.EVENT_LOCATION));
    assertEquals("Europe/Zurich", e.getAsString(Events.EVENT_TIMEZONE));

    datastore.ds_EVENTS.kForceSlow = false;
    p = new Plugin("ds_calendar");
    Map<String, Long> items = p.readAll();
    assertEquals(items.keySet().toString(), 1, items.size());
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals(Eng.dump(r), "Standup", Eng.get(r, "SUMMARY"));
    assertEquals(Eng.dump(r), "Room 1", Eng.get(r, "LOCATION"));
    assertEquals(Eng.dump(r), "20240115T080000Z", Eng.get(r, "DTSTART"));
    assertEquals(Eng.dump(r), "20240115T083000Z", Eng.get(r, "DTEND"));
    p.startWrite();
    assertEquals(0, p.update(id, item("SUMMARY", "Standup moved", "DTSTART", "20240116T100000", "DTEND", "20240116T103000")));
    e = event("Standup moved");
    assertNotNull(Eng.rows(Events.CONTENT_URI), e);
    assertEquals("1705395600000", e.getAsString(Events.DTSTART));
    assertEquals(0, p.delete(id));
    p.endWrite();
    p.close();
    assertNull(event("Standup moved"));
  }

  @Test
  public void allDayZonesAndRecurrence() throws Exception {
    Eng.app();
    calendar();
    Eng.ds = "ds_calendar"; // the items come before the session opens
    long allDay = item("SUMMARY", "Holiday", "DTSTART", "20240301", "DTEND", "20240302",
        "RRULE_INT", "FREQ=YEARLY;INTERVAL=1;UNTIL=20300301T000000Z");
    long ny = Eng.item("SUMMARY", "Call NY", "DTSTART", "20240701T090000", "DTEND", "20240701T100000",
        "RRULE_INT", "FREQ=DAILY;INTERVAL=2;COUNT=5");
    Eng.tz(ny, "DTSTART", "America/New_York");
    Eng.tz(ny, "DTEND", "America/New_York");
    long weekly = Eng.item("SUMMARY", "Weekly", "DTSTART", "20240115T120000Z", "DTEND", "20240115T130000Z", "RRULE_INT", "FREQ=WEEKLY;INTERVAL=1");
    Map<String, Long> items = writeThenRead(allDay, ny, weekly);

    // all-day: Android wants midnight UTC, the flag, whole days; UNTIL of a date-only rule is a date
    ContentValues e = event("Holiday");
    assertEquals("1", e.getAsString(Events.ALL_DAY));
    assertEquals("1709251200000", e.getAsString(Events.DTSTART));
    assertEquals("P1D", e.getAsString(Events.DURATION));
    assertEquals("FREQ=YEARLY;UNTIL=20300301", e.getAsString(Events.RRULE));
    // a zone of its own: 09:00 New York summer time is 13:00 UTC, the zone is kept on the event
    e = event("Call NY");
    assertEquals("0", e.getAsString(Events.ALL_DAY));
    assertEquals("1719838800000", e.getAsString(Events.DTSTART));
    assertEquals("America/New_York", e.getAsString(Events.EVENT_TIMEZONE));
    assertEquals("FREQ=DAILY;INTERVAL=2;COUNT=5", e.getAsString(Events.RRULE));

    String holiday = null, call = null, week = null;
    for (long k : items.values()) {
      String s = Eng.get(k, "SUMMARY");
      if ("Holiday".equals(s)) holiday = Eng.dump(k);
      if ("Call NY".equals(s)) call = Eng.dump(k);
      if ("Weekly".equals(s)) week = Eng.dump(k);
    }
    // back to the engine: dates stay dates, times come as UTC with the event's zone beside them
    assertTrue(holiday, holiday.contains("dtstart=20240301, dtstart.tzname=DATE"));
    assertTrue(holiday, holiday.contains("rrule_int=FREQ=YEARLY;UNTIL=20300301"));
    assertTrue(call, call.contains("dtstart=20240701T130000Z"));
    assertTrue(call, call.contains("dtz=America/New_York"));
    // a weekly rule without BYDAY gets the weekday of its start (15 Jan 2024 is a Monday)
    assertTrue(week, week.contains("rrule_int=FREQ=WEEKLY;BYDAY=MO"));
  }
}
