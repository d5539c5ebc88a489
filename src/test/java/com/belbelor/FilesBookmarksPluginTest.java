package com.belbelor;

import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

/** Files (ds_files) and bookmarks (ds_bookmarks) through their plugins, as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class FilesBookmarksPluginTest {

  /** A file as the engine carries it in TEXT: its name, then its bytes in base 64. */
  static String file(String name, String content) {
    return "NAME:" + name + "\r\nFILE;ENCODING=B:" + Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void files() throws Exception {
    Eng.app();
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sync");
    profile.fileSyncPath = dir.getPath(); // settings: the folder to sync
    File f = new File(dir, "hello.txt");

    datastore.ds_FILES.kForceSlow = true;
    Plugin p = new Plugin("ds_files");
    assertTrue(p.readAll().isEmpty());
    p.startWrite();
    String id = p.insert(Eng.item("SUBJECT", "1/1 5 hello.txt", "TEXT", file("hello.txt", "Hello")));
    p.endWrite();
    p.close();
    assertEquals("Hello", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

    datastore.ds_FILES.kForceSlow = false;
    p = new Plugin("ds_files");
    Map<String, Long> items = p.readAll();
    assertEquals(items.keySet().toString(), 1, items.size());
    long r = items.get(id);
    assertEquals(0, p.readItem(id, r));
    assertEquals("1/1 5 hello.txt", Eng.get(r, "SUBJECT"));
    assertEquals(file("hello.txt", "Hello"), Eng.get(r, "TEXT"));
    p.startWrite();
    assertEquals(0, p.update(id, Eng.item("SUBJECT", "1/1 11 hello.txt", "TEXT", file("hello.txt", "Hello again"))));
    assertEquals("Hello again", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    assertEquals(0, p.delete(id));
    p.endWrite();
    p.close();
    assertFalse(f.exists());
  }

  /** Two new documents from the server become files in the docs folder, each under its own new id. */
  @Test
  public void docsInsert() throws Exception {
    Eng.app();
    profile.doc_SyncPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs").getPath();
    datastore.ds_DOC.kForceSlow = true;
    Plugin p = new Plugin("ds_docs");
    assertEquals(0, p.startRead());
    p.startWrite();
    java.util.Set<String> ids = new java.util.HashSet<>();
    for (String name : new String[] { "a.txt", "b.txt" }) {
      ItemID n = new ItemID();
      assertEquals(0, p.call("InsertItem", new Class<?>[] { long.class, String.class, ItemID.class }, p.ctx,
          "DOCTYPE:File\r\nNAME:" + name + "\r\nSIZE:1\r\n", n));
      assertEquals(0, p.call("WriteBlob", new Class<?>[] { long.class, ItemID.class, String.class, byte[].class, long.class, long.class,
          boolean.class, boolean.class }, p.ctx, n, "BODY", name.substring(0, 1).getBytes(), 1L, 1L, true, true));
      assertTrue(n.item, ids.add(n.item));
    }
    p.endWrite();
    p.close();
    assertEquals("a", new String(Files.readAllBytes(new File(profile.doc_SyncPath, "a.txt").toPath())));
    assertEquals("b", new String(Files.readAllBytes(new File(profile.doc_SyncPath, "b.txt").toPath())));
  }

  /** A file received from the server comes back unchanged in the next session, not as a change to send. */
  @Test
  public void filesReceivedUnchangedNextSession() throws Exception {
    Eng.app();
    profile.fileSyncPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sync").getPath();
    datastore.ds_FILES.kForceSlow = true;
    Plugin p = new Plugin("ds_files");
    p.readAll();
    p.startWrite();
    p.insert(Eng.item("SUBJECT", "1/1 5 hello.txt", "TEXT", file("hello.txt", "Hello")));
    p.endWrite();
    p.close();

    datastore.ds_FILES.kForceSlow = false;
    p = new Plugin("ds_files");
    assertEquals(0, p.startRead());
    VAR_int st = new VAR_int();
    assertEquals(0, p.call("ReadNextItemAsKey", new Class<?>[] { long.class, ItemID.class, long.class, VAR_int.class, boolean.class },
        p.ctx, new ItemID(), Eng.item(), st, true));
    assertEquals(2, st.value); // ReadNextItem_Unchanged
  }

  /** Refresh from the server with slices of 1 KiB: files larger than the limit stay, the others go; with no
   *  limit all go. */
  @Test
  public void docsDeleteSyncSetKeepsLargeFiles() throws Exception {
    Eng.app();
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs");
    profile.doc_SyncPath = dir.getPath();
    dir.mkdirs();
    File big = new File(dir, "big.bin"), small = new File(dir, "small.txt");
    Files.write(big.toPath(), new byte[3000]);
    Files.write(small.toPath(), "small".getBytes());
    datastore.ds_DOC.limit1 = 1; datastore.ds_DOC.limit2 = 1; // settings: slices of 1 KiB
    datastore.ds_DOC.kForceSlow = true;
    Plugin p = new Plugin("ds_docs");
    assertEquals(0, p.startRead());
    p.startWrite();
    assertEquals(0, p.call("DeleteSyncSet", new Class<?>[] { long.class }, p.ctx));
    assertTrue(big.exists());
    assertFalse(small.exists());
    datastore.ds_DOC.limit1 = 0; // settings: no limit
    assertEquals(0, p.call("DeleteSyncSet", new Class<?>[] { long.class }, p.ctx));
    assertFalse(big.exists());
    p.endWrite();
    p.close();
  }

  /** From Android 7 on there is no bookmarks provider to reach: the datastore refuses and writes nothing. */
  @Test
  public void bookmarksRefusedOnThisAndroid() throws Exception {
    Eng.app();
    datastore.ds_BKM.limit1 = datastore.ds_BKM.limit2 = 1; // settings: bookmarks and history on
    datastore.ds_BKM.kForceSlow = true;
    Plugin p = new Plugin("ds_bookmarks");
    assertEquals(20066, p.startRead()); // no bookmarks on this device
    ItemID n = new ItemID();
    assertEquals(404, p.call("InsertItemAsKey", new Class<?>[] { long.class, long.class, ItemID.class }, p.ctx,
        Eng.item("TITLE", "Example", "URL", "https://example.org/"), n));
    assertEquals("", Eng.rows(Uri.parse("content://browser/bookmarks")));
  }
}
