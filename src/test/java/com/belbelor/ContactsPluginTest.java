package com.belbelor;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Contacts through the cc_contacts plugin (ContactsContract), as the engine drives it in a session. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPluginTest {

  static String data(String mime, String col) {
    try (Cursor c = util_base.appResolver.query(ContactsContract.Data.CONTENT_URI, new String[] { col },
        "mimetype=?", new String[] { mime }, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  static int rows(android.net.Uri uri) {
    try (Cursor c = util_base.appResolver.query(uri, null, null, null, null)) {
      return c.getCount();
    }
  }

  @Test
  public void insertReadUpdateDelete() throws Exception {
    Eng.app();
    ContentValues dim = new ContentValues(); // the device's provider knows its largest photo
    dim.put(ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM, 720);
    util_base.appResolver.insert(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, dim);

    // first session, slow sync into the empty address book: the server sends one contact
    datastore.ds_CON.kForceSlow = true;
    Plugin p = new Plugin("cc_contacts");
    assertTrue(p.readAll().isEmpty());
    p.startWrite();
    long k = Eng.item("N_FIRST", "Ada", "N_LAST", "Lovelace", "FN", "Ada Lovelace");
    Eng.set(k, "TEL", 0, "+41 44 123 45 67");
    Eng.set(k, "EMAIL", 0, "ada@example.org");
    Eng.set(k, "ADR_STREET", 0, "1 Main St, Springfield, MA 01101"); // kept whole, split when read
    String id = p.insert(k);
    p.endWrite();
    p.close();
    assertEquals("Ada", data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
    assertEquals("Lovelace", data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
    assertEquals("+41 44 123 45 67", data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));

    // next session, normal sync: the contact is listed, read onto its item key, changed, deleted
    datastore.ds_CON.kForceSlow = false;
    p = new Plugin("cc_contacts");
    Map<String, Long> items = p.readAll();
    assertEquals(1, items.size());
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals(Eng.dump(r), "Lovelace", Eng.get(r, "N_LAST"));
    assertEquals(Eng.dump(r), "+41 44 123 45 67", Eng.get(r, "TEL", 0));
    assertEquals(Eng.dump(r), "ada@example.org", Eng.get(r, "EMAIL", 0));
    assertEquals(Eng.dump(r), "Springfield", Eng.get(r, "ADR_CITY", 0));
    assertEquals(Eng.dump(r), "01101", Eng.get(r, "ADR_ZIP", 0)); // the leading zero stays
    p.startWrite();
    long u = Eng.item("N_FIRST", "Ada", "N_LAST", "King", "FN", "Ada King");
    Eng.set(u, "TEL", 0, "+41 44 765 43 21");
    assertEquals(0, p.update(id, u));
    assertEquals("King", data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
    assertEquals("+41 44 765 43 21", data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
    assertNull("e-mail no longer sent", data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1"));
    assertEquals(0, p.delete(id));
    p.endWrite();
    p.close();
    assertEquals(0, rows(ContactsContract.RawContacts.CONTENT_URI));
    assertEquals(0, rows(ContactsContract.Data.CONTENT_URI));
  }

  // a contacts session with the app's own hashes (no engine CRC) and contact hashing off (:NCOH):
  // the new contact's data rows, queued for one bulk insert, still reach the address book
  @Test
  public void newRowsWrittenWithoutContactHashes() throws Exception {
    Eng.app();
    datastore.ds_CON.engCRC = false;
    enabled.useContactsHash = false;
    datastore.ds_CON.kForceSlow = true;
    try {
      Plugin p = new Plugin("cc_contacts");
      p.readAll();
      p.startWrite();
      long k = Eng.item("N_FIRST", "Ada", "N_LAST", "Lovelace", "FN", "Ada Lovelace");
      Eng.set(k, "TEL", 0, "+41 44 123 45 67");
      p.insert(k);
      p.endWrite();
      p.close();
    } finally {
      datastore.ds_CON.engCRC = enabled.useContactsHash = true;
      datastore.ds_CON.kForceSlow = false;
    }
    assertEquals("Lovelace", data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
    assertEquals("+41 44 123 45 67", data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
  }
}
