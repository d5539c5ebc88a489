package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app's provider "belbelor". */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

  static ContentResolver resolver() {
    Robolectric.setupContentProvider(BelbeLorProvider.class, "belbelor");
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  /**
   * Queries the URI with a single-column projection and returns the first row's value as text, or
   * null when the cursor has no rows. try-with-resources closes the cursor on both paths.
   */
  static String one(ContentResolver r, Uri u, String col) {
    try (Cursor c= r.query(u, new String[] { col }, null, null, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  // Each table takes insert, query by id, update and delete through the resolver.
  @Test
  public void tablesInsertQueryUpdateDelete() {
    ContentResolver r= resolver();
    // Pairs of table name and a text column that the table accepts, because the tables do not
    // share a column (tasks use title and notes use subject).
    String[][] rows= { { "providers", "name" }, { "accounts", "name" }, { "datastores", "name" }, { "tasks", "title" }, { "notes", "subject" } };
    for (String[] t : rows) {
      Uri table= Uri.parse("content://belbelor/" + t[0]);
      ContentValues v= new ContentValues();
      v.put(t[1], "first");
      // The returned row URI ends in the new id, and the later update, query and delete address
      // that row directly.
      Uri row= r.insert(table, v);
      assertNotNull(t[0], row);
      assertEquals(t[0], "first", one(r, row, t[1]));
      v.put(t[1], "second");
      // An update through a row URI with no selection must report exactly one changed row.
      assertEquals(t[0], 1, r.update(row, v, null, null));
      assertEquals(t[0], "second", one(r, row, t[1]));
      assertEquals(t[0], 1, r.delete(row, null, null));
      // After the delete the row query is empty, so one() returns null.
      assertNull(t[0], one(r, row, t[1]));
    }
  }

  // Rules: a row URI refuses insert, an unknown table answers null/0, a selection is joined with
  // the row id, and a change is told to observers (the observer sync of tasks and notes rests on it).
  @Test
  public void rowUrisSelectionUnknownTablesAndNotify() {
    ContentResolver r= resolver();
    Uri notes= Uri.parse("content://belbelor/notes");
    boolean[] told= { false };
    // Passing true for descendants lets a change reported on a row URI also reach this observer on
    // the table URI.
    r.registerContentObserver(notes, true, new ContentObserver(null) {
      @Override public void onChange(boolean self) { told[0]= true; }
    });
    ContentValues v= new ContentValues();
    v.put("subject", "a");
    Uri a= r.insert(notes, v);
    // Runs the main looper's pending work so that any queued onChange call has happened before the
    // flag is checked.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    assertTrue(told[0]);
    v.put("subject", "b");
    Uri b= r.insert(notes, v);
    assertNull(r.insert(a, v));
    // The selection matches only b, and joined with a's id it matches nothing, so the count is 0
    // although a row with subject b exists.
    assertEquals(0, r.update(a, v, "subject=?", new String[] { "b" }));
    assertEquals(1, r.delete(b, "subject=?", new String[] { "b" }));
    // Row a kept its subject, so the earlier update left it untouched.
    assertEquals("a", one(r, a, "subject"));
    Uri none= Uri.parse("content://belbelor/nothing");
    assertNull(r.query(none, null, null, null, null));
    assertNull(r.insert(none, v));
    assertEquals(0, r.update(none, v, null, null));
    assertEquals(0, r.delete(none, null, null));
    // Removes row a so later tests do not see it in the notes table.
    r.delete(a, null, null);
  }

  // A selection with OR on a row URI changes that row only.
  @Test
  public void rowUriSelectionWithOrLeavesOtherRows() {
    ContentResolver r= resolver();
    Uri notes= Uri.parse("content://belbelor/notes");
    ContentValues v= new ContentValues();
    v.put("subject", "a");
    Uri a= r.insert(notes, v);
    v.put("subject", "b");
    Uri b= r.insert(notes, v);
    // On its own the OR selection matches both rows. A count of 1 with b still present shows that
    // the row id limits the whole expression and not only one of its terms.
    assertEquals(1, r.delete(a, "subject=? OR subject=?", new String[] { "b", "a" }));
    assertEquals("b", one(r, b, "subject"));
  }

  // An install whose database is at version 5 gets the later columns on upgrade.
  @Test
  public void upgradeFromVersion5AddsLaterColumns() {
    Context ctx= RuntimeEnvironment.getApplication();
    // Creates the database file by hand, with four tables holding only _id and name, and marks it
    // as version 5 before the provider opens it, so the provider's open runs its upgrade from 5.
    SQLiteDatabase db= ctx.openOrCreateDatabase("dbname", Context.MODE_PRIVATE, null);
    for (String t : new String[] { "providers", "accounts", "datastores", "notes" })
      db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, name TEXT)");
    db.setVersion(5);
    db.close();
    ContentResolver r= resolver();
    ContentValues v= new ContentValues();
    v.put("name", "p");
    v.put("autosync_mins", 30);
    // The insert can succeed only if the upgrade added autosync_mins to accounts; the value comes
    // back as the text "30".
    Uri row= r.insert(Uri.parse("content://belbelor/accounts"), v);
    assertNotNull(row);
    assertEquals("30", one(r, row, "autosync_mins"));
  }

  // At the engine's open the app's own profile gets its accounts row and a datastores row per shown datastore.
  @Test
  public void ownProfileListsItsDatastores() throws Exception {
    // Starts the app with its engine instead of calling resolver(); the rows checked below are the
    // ones written at that start.
    Eng.app();
    ContentResolver r= RuntimeEnvironment.getApplication().getContentResolver();
    Uri accounts= Uri.parse("content://belbelor/accounts"), datastores= Uri.parse("content://belbelor/datastores");
    String acc;
    // Finds the own profile's account row by its name; Eng.rows gives the assertion message.
    try (Cursor c= r.query(accounts, new String[] { "_id" }, "name='default profile'", null, null)) {
      assertTrue(Eng.rows(accounts), c.moveToFirst());
      acc= c.getString(0);
    }
    // The account id is put straight into the selection, and the contacts row must carry
    // "contacts" as its server path.
    try (Cursor c= r.query(datastores, new String[] { "serverpath" }, "account=" + acc + " AND name='contacts'", null, null)) {
      assertTrue(Eng.rows(datastores), c.moveToFirst());
      assertEquals("contacts", c.getString(0));
    }
  }
}
