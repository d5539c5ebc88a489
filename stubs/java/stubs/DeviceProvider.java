/*
 * Stand-in for the device's own content providers that Robolectric lacks: contacts
 * (com.android.contacts), calendar (com.android.calendar), SMS (sms), call log (call_log) and browser
 * bookmarks (browser). One plain SQLite database per authority; the first path segment of a URI names
 * the table, a numeric last segment the row's _id (SMS: one table "sms", its folders inbox, sent ... select by
 * type, content://sms/7 is message 7); the contacts photo sizes answer one row of a device's values. Columns are added as the callers use them.
 * The start command and the tests register it for those authorities; it is not part of the app.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceProvider extends ContentProvider {
  public static final String[] AUTHORITIES= { "com.android.contacts", "com.android.calendar", "sms", "call_log", "browser" };
  static final Pattern NO_COLUMN= Pattern.compile("no such column: ([A-Za-z0-9_.]+)");
  static final List<String> SMS_BOXES= List.of("", "inbox", "sent", "draft", "outbox");
  static final List<String> DELETED_FLAG= List.of("raw_contacts", "calendars", "events");
  SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db= SQLiteDatabase.create(null);
    return true;
  }

  /** The message type that an SMS folder URI (content://sms/inbox ...) stands for, or -1. */
  static int box(Uri uri) {
    List<String> seg= uri.getPathSegments();
    return "sms".equals(uri.getAuthority()) && !seg.isEmpty() ? SMS_BOXES.indexOf(seg.get(0)) : -1;
  }

  static String table(Uri uri) {
    if ("sms".equals(uri.getAuthority())) return "sms"; // as on the device: one table, the folders select by type
    List<String> seg= uri.getPathSegments();
    return seg.isEmpty() ? "root" : seg.get(0).replaceAll("[^A-Za-z0-9_]", "_");
  }

  static String where(Uri uri, String selection) {
    String last= uri.getLastPathSegment();
    if (box(uri) > 0) selection= and(selection, "type=" + box(uri));
    int min= "sms".equals(uri.getAuthority()) ? 1 : 2; // content://sms/7 is message 7
    if (uri.getPathSegments().size() < min || last == null || !last.matches("\\d+")) return selection;
    return and(selection, "_id=" + last);
  }

  static String and(String selection, String w) {
    return selection == null || selection.isEmpty() ? w : "(" + selection + ") AND " + w;
  }

  void table(String t) {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
  }

  synchronized void columns(String t, Iterable<String> names) {
    for (String c : names) {
      if (c == null || !c.matches("[A-Za-z_][A-Za-z0-9_]*")) continue;
      try (Cursor cur= db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name=? COLLATE NOCASE", new String[] { t, c })) {
        if (cur.moveToFirst()) continue;
      }
      // row references (raw_contact_id, calendar_id, event_id ...) are INTEGER columns on the device: the
      // app hands them over as text (a Uri's last segment) and selects them as numbers
      db.execSQL("ALTER TABLE " + t + " ADD COLUMN " + c + (c.endsWith("_id") && !c.startsWith("_") ? " INTEGER" : ""));
    }
  }

  /** Runs op; where SQLite names a missing column, adds it to the table and runs op again. */
  <T> T retry(String t, java.util.function.Supplier<T> op) {
    while (true) {
      try {
        return op.get();
      } catch (SQLiteException e) {
        Matcher m= NO_COLUMN.matcher(String.valueOf(e.getMessage()));
        if (!m.find()) throw e;
        String c= m.group(1);
        columns(t, List.of(c.substring(c.lastIndexOf('.') + 1)));
      }
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    if (uri.equals(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI)) { // the device's photo sizes
      MatrixCursor c= new MatrixCursor(new String[] { ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM, ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM });
      c.addRow(new Object[] { 720, 96 });
      return c;
    }
    String t= table(uri);
    table(t);
    if (projection != null) columns(t, List.of(projection));
    return retry(t, () -> db.query(t, projection, where(uri, selection), args, null, null, sortOrder));
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    String t= table(uri);
    table(t);
    ContentValues v= values == null ? new ContentValues() : values;
    if (DELETED_FLAG.contains(t) && !v.containsKey("deleted")) v.put("deleted", 0); // as the device's providers do
    if (box(uri) > 0 && !v.containsKey("type")) v.put("type", box(uri));
    columns(t, v.keySet());
    long id= db.insert(t, "_id", v);
    if (id < 0) return null;
    getContext().getContentResolver().notifyChange(uri, null); // as the device's providers tell their observers
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    String t= table(uri);
    table(t);
    columns(t, values.keySet());
    int n= retry(t, () -> db.update(t, values, where(uri, selection), args));
    if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
    return n;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    String t= table(uri);
    table(t);
    int n= retry(t, () -> db.delete(t, where(uri, selection), args));
    if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
    return n;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
