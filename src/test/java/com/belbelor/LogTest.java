/*
 * Tests that each sync from the main screen appends one line to the log info file, one session per
 * line. The log list shows those sessions under a header row. Deleting one session from its detail
 * screen removes that line, and deleting everything removes the file.
 */
package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.belbelor.android.log;
import com.belbelor.android.log_details;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** A session writes a log row; the log screen shows it, its detail screen deletes it. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

  static void sync(Activity m) throws InterruptedException {
    m.findViewById(R.id.sync).performClick();
    Shown.idle();
  }

  /**
   * Item 0 of the latest alert dialog is the confirming choice; the main looper then runs the work
   * the click posted.
   */
  static void yes() {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void sessionRowsDetailDelete() throws Exception {
    Start.devices();
    Activity m= Robolectric.buildActivity(android_main.class).setup().get();
    Shown.idle();
    sync(m);
    sync(m);
    List<String> rows= Files.readAllLines(Paths.get(setup.LogInfo()));
    // Two syncs, two lines.
    assertEquals(2, rows.size());

    log l= Robolectric.buildActivity(log.class).setup().get();
    ListView lv= l.findViewById(R.id.listview_log);
    shadowOf(lv).populateItems();
    assertEquals(3, lv.getAdapter().getCount()); // version header and two rows
    // Position 0 is the version header, so position 1 is the first session.
    shadowOf(lv).performItemClick(1);
    Intent i= shadowOf(l).getNextStartedActivity();
    assertEquals(log_details.class.getName(), i.getComponent().getClassName());
    log_details d= Robolectric.buildActivity(log_details.class, i).setup().get();
    d.findViewById(R.id.delete).performClick();
    yes();
    assertTrue(d.isFinishing());
    // After the first session is deleted, only the second line is left in the file.
    assertEquals(rows.subList(1, 2), Files.readAllLines(Paths.get(setup.LogInfo())));
    // The same list adapter shrinks from 3 to 2: the header and the remaining session.
    assertEquals(2, lv.getAdapter().getCount());

    l.findViewById(R.id.delete).performClick(); // all sessions and the log info file
    yes();
    assertFalse(Files.exists(Paths.get(setup.LogInfo())));
  }
}
