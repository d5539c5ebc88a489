package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belbelor.android.log_info;
import com.elrirex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

  static String status(Activity a) {
    return ((TextView) a.findViewById(R.id.sync_status)).getText().toString();
  }

  static log_info lastLogRow(Activity a) throws Exception {
    List<String> rows = Files.readAllLines(Paths.get(setup.LogInfo()));
    return new log_info(a, rows.get(0));
  }

  /** A tap on the sync icon runs a session; the unlicensed engine ends it with 20018, shown and logged. */
  @Test
  public void syncNowEndsInTheLicenceError() throws Exception {
    Activity a = MainScreenTest.startMain();
    a.findViewById(R.id.syncIcon).performClick();
    Shown.idle();
    assertEquals(20018, setup.fError);
    assertEquals("Not registered", status(a));
    assertEquals(20018, lastLogRow(a).err);
  }

  /** A long press on the sync button offers the profiles; the one picked is synced once, then the current one is back. */
  @Test
  public void longPressOnSyncSyncsAnotherProfileOnce() throws Exception {
    Activity a = MainScreenTest.startMain();
    String other = profile.pName;
    profile.CreateProfile("picked profile", 0, false, false, SDK_util.Int(0)); // now the current one
    a.findViewById(R.id.sync).performLongClick();
    List<String> items = Shown.items(Shown.dialog());
    assertEquals("Current profile\n(with logs)", items.get(1));
    Shown.pick(other);
    Shown.idle();
    assertEquals(20018, setup.fError);
    assertEquals(other, lastLogRow(a).pName);
    assertEquals("picked profile", profile.pName);
  }

  /**
   * A sync on a fresh install: with SMS and Notes on, Notes syncs in a session of its own, on the server path that
   * the engine's first profile gives it; the session ends at the licence check and is logged.
   */
  @Test
  public void notesBesideSmsGetsASessionOfItsOwn() throws Exception {
    AppStart.grant();
    Activity a = MainScreenTest.startMain();
    for (String ds : new String[] { "SMS", "Notes" }) { // switched on right after a fresh start
      a.findViewById(R.id.license_block).performLongClick();
      Shown.pick(ds);
    }
    a.findViewById(R.id.syncIcon).performClick();
    Shown.idle();
    boolean notes = false;
    for (String r : Files.readAllLines(Paths.get(setup.LogInfo()))) {
      log_info l = new log_info(a, r);
      notes |= l.remotePath.equals("notes") && l.err == 20018;
    }
    assertTrue(notes);
  }
}
