/*
 * Each test drives the tasks or notes plugin through two sessions against the app's own content
 * provider. The first session runs with kForceSlow set and inserts items. The second runs with it
 * cleared, finds each item under the id that insert returned, then updates and deletes it, and
 * every step is checked against the provider's rows. The unknown-id tests check what an update
 * does with an id the plugin doesn't hold: tasks refuse it with 404, while notes get a new id.
 */
package com.belbelor;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Tasks (ds_tasks) and notes (ds_notes) through their plugins on the app's own provider, as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class TasksNotesPluginTest {
  static final Uri TASKS = Uri.parse("content://belbelor/tasks"), NOTES = Uri.parse("content://belbelor/notes");

  /**
   * Gives the first row of uri with every column read as a string, or null when the query returns
   * no cursor or no rows; the tests rely on null to show that a delete emptied the table.
   */
  static ContentValues row(Uri uri) {
    try (Cursor c = util_base.appResolver.query(uri, null, null, null, null)) {
      if (c == null || !c.moveToFirst()) return null;
      ContentValues v = new ContentValues();
      for (int i = 0; i < c.getColumnCount(); i++) v.put(c.getColumnName(i), c.getString(i));
      return v;
    }
  }

  @Test
  public void tasks() throws Exception {
    Eng.app();
    datastore.ds_TSK.kForceSlow = true;
    Plugin p = new Plugin("ds_tasks");
    assertTrue(p.readAll().isEmpty());
    p.startWrite();
    long k = Eng.item("SUMMARY", "Buy milk", "DESCRIPTION", "2 litres", "DUE", "20240120T170000", "PRIORITY", "1",
        "ALARM_TIME", "20240120T164500");
    // With a time zone on DUE, the provider keeps an absolute time: 2024-01-20 17:00 in Zurich
    // (UTC+1 in winter) is 16:00 UTC, which is 1705766400000 ms.
    Eng.tz(k, "DUE", "Europe/Zurich");
    // The alarm at 16:45 in the same zone lies 17:00 − 16:45 = 15 minutes before due, which is the
    // alarmMinutes value checked below.
    Eng.tz(k, "ALARM_TIME", "Europe/Zurich");
    String id = p.insert(k);
    p.endWrite();
    p.close();
    ContentValues t = row(TASKS);
    assertNotNull(t);
    assertEquals("Buy milk", t.getAsString("title"));
    assertEquals("1705766400000", t.getAsString("due")); // 17:00 in Zurich
    assertEquals("15", t.getAsString("alarmMinutes"));   // the alarm is kept as minutes before due

    datastore.ds_TSK.kForceSlow = false;
    p = new Plugin("ds_tasks");
    Map<String, Long> items = p.readAll();
    assertEquals(items.keySet().toString(), 1, items.size());
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals(Eng.dump(r), "Buy milk", Eng.get(r, "SUMMARY"));
    assertEquals(Eng.dump(r), "20240120T170000", Eng.get(r, "DUE"));
    assertEquals(Eng.dump(r), "20240120T164500", Eng.get(r, "ALARM_TIME"));
    p.startWrite();
    // The update carries no ALARM_TIME, so the row is expected to lose its 15-minute alarm rather
    // than keep it.
    long u = Eng.item("SUMMARY", "Buy oat milk", "DUE", "20240121T170000");
    Eng.tz(u, "DUE", "Europe/Zurich");
    assertEquals(0, p.update(id, u));
    t = row(TASKS);
    assertEquals("Buy oat milk", t.getAsString("title"));
    assertTrue("no alarm sent, none kept: " + t, t.getAsInteger("alarmMinutes") < 0);
    assertEquals(0, p.delete(id));
    p.endWrite();
    p.close();
    assertNull(row(TASKS));
  }

  /** An update of a task the app doesn't hold, or whose row is gone, is refused as not found; the stored tasks stay as they were. */
  @Test
  public void tasksUpdateOfUnknown() throws Exception {
    Eng.app();
    datastore.ds_TSK.kForceSlow = true;
    Plugin p = new Plugin("ds_tasks");
    p.readAll();
    p.startWrite();
    String id = p.insert(Eng.item("SUMMARY", "A"));
    p.insert(Eng.item("SUMMARY", "B"));
    // "x777" was never returned by insert, so the plugin has no row behind it and the update must
    // change nothing.
    assertEquals(404, p.update("x777", Eng.item("SUMMARY", "C")));
    String rows = Eng.rows(TASKS);
    assertTrue(rows, rows.contains("title=A ") && rows.contains("title=B ") && !rows.contains("title=C "));
    // Once every row is deleted under it, even an id the plugin got from its own insert has no row
    // to update.
    util_base.appResolver.delete(TASKS, null, null); // a task whose row the device deleted meanwhile
    assertEquals(404, p.update(id, Eng.item("SUMMARY", "D")));
    p.endWrite();
    p.close();
  }

  @Test
  public void notes() throws Exception {
    Eng.app();
    datastore.ds_NOTES.kForceSlow = true;
    Plugin p = new Plugin("ds_notes");
    assertTrue(p.readAll().isEmpty());
    p.startWrite();
    String id = p.insert(Eng.item("SUBJECT", "Shopping", "TEXT", "eggs\nflour"));
    p.endWrite();
    p.close();
    assertEquals("eggs\nflour", row(NOTES).getAsString("text"));

    datastore.ds_NOTES.kForceSlow = false;
    p = new Plugin("ds_notes");
    Map<String, Long> items = p.readAll();
    assertEquals(items.keySet().toString(), 1, items.size());
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals("Shopping", Eng.get(r, "SUBJECT"));
    assertEquals("eggs\nflour", Eng.get(r, "TEXT"));
    p.startWrite();
    assertEquals(0, p.update(id, Eng.item("SUBJECT", "Shopping", "TEXT", "eggs\nflour\nsugar")));
    assertEquals("eggs\nflour\nsugar", row(NOTES).getAsString("text"));
    assertEquals(0, p.delete(id));
    p.endWrite();
    p.close();
    assertNull(row(NOTES));
  }

  /** A note the app doesn't hold, updated in the session after an insert session: it is stored anew under an id no other note has. */
  @Test
  public void notesUpdateOfUnknown() throws Exception {
    Eng.app();
    datastore.ds_NOTES.kForceSlow = true;
    Plugin p = new Plugin("ds_notes");
    p.readAll();
    p.startWrite();
    String a = p.insert(Eng.item("SUBJECT", "A", "TEXT", "a")), b = p.insert(Eng.item("SUBJECT", "B", "TEXT", "b"));
    p.endWrite();
    p.close();
    // A second session, whose readAll lists the two notes stored above.
    datastore.ds_NOTES.kForceSlow = false;
    p = new Plugin("ds_notes");
    p.readAll();
    p.startWrite();
    // n receives the id under which the note ends up stored; call runs the plugin's
    // UpdateItemAsKey with the given parameter types, the plugin context, the new item and an id
    // the plugin doesn't hold.
    ItemID n = new ItemID();
    assertEquals(0, p.call("UpdateItemAsKey", new Class<?>[] { long.class, long.class, ItemID.class, ItemID.class },
        p.ctx, Eng.item("SUBJECT", "C", "TEXT", "c"), new ItemID("x777"), n));
    p.endWrite();
    p.close();
    assertFalse(a + " " + b + " " + n.item, n.item.equals(a) || n.item.equals(b));
    // A and B keep aID 1 and 2, so the new note had to take an id other than these.
    String rows = Eng.rows(NOTES);
    assertTrue(rows, rows.contains("subject=A text=a aID=1 ") && rows.contains("subject=B text=b aID=2 "));
  }
}
