package com.belbelor;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.settings_contacts;
import com.belbelor.android.settings_cre_con;
import com.belbelor.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: one new entry lands in the device's provider. */
@RunWith(RobolectricTestRunner.class)
public class CreateEntryTest {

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
    String raw= one(Uri.parse("content://com.android.contacts/data"), "raw_contact_id", "data3='Lovelace'");
    assertEquals("Ada", one(Uri.parse("content://com.android.contacts/data"), "data2", "data3='Lovelace'"));
    assertNotNull(one(Uri.parse("content://com.android.contacts/raw_contacts"), "_id", "_id=" + raw));
  }
}
