package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belbelor.android.tasks;
import com.belbelor.android.tasks_edit;
import com.belbelor.android.tasks_entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The built-in tasks app on the app's own provider (content://belbelor/tasks). The licence gate in
 * tasks.init only guards loading the stored list; new and edited entries are written and listed on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksAppTest {
  static final Uri TASKS= Uri.parse("content://belbelor/tasks");

  /** Menu "new" in the list, subject and percent complete typed in tasks_edit, save, back to the list. */
  static tasks newTask(String subject, String percent) throws Exception {
    ActivityController<tasks> c= Robolectric.buildActivity(tasks.class).setup();
    Start.settle();
    tasks a= c.get();
    shadowOf(a).clickMenuItem(R.id.action_new);
    Intent i= shadowOf(a).getNextStartedActivity();
    assertEquals(tasks_edit.class.getName(), i.getComponent().getClassName());
    tasks_edit e= Robolectric.buildActivity(tasks_edit.class, i).setup().get();
    ViewFind.field(e, R.id.tasks_edit_subj).setText(subject);
    ViewFind.field(e, R.id.tasks_percent).setText(percent);
    e.findViewById(R.id.save).performClick();
    assertTrue(e.isFinishing());
    c.pause().resume(); // back in the list: the edit is written
    Start.settle();
    return a;
  }

  static String col(String col, String title) { return CreateEntryTest.one(TASKS, col, "title='" + title + "'"); }

  @Test
  public void newTaskIsStoredAndListed() throws Exception {
    AppStart.start();
    newTask("Buy milk", "");
    assertNotNull(col("_id", "Buy milk"));
    boolean listed= false;
    for (tasks_entry t : tasks_entry.te_hd) listed|= "Buy milk".equals(t.title);
    assertTrue(listed);
  }

  // tasks_edit keeps status and percent complete in step: 100 % is done (0), 0 % needs action (1),
  // anything between is in process (2); an empty subject is stored as "<subject>".
  @Test
  public void percentSetsStatus() throws Exception {
    AppStart.start();
    newTask("Done", "100");
    assertEquals("0", col("status", "Done"));
    newTask("Open", "0");
    assertEquals("1", col("status", "Open"));
    newTask("Half", "50");
    assertEquals("2", col("status", "Half"));
    assertEquals("50", col("percentComplete", "Half"));
    newTask("", "");
    assertNotNull(col("_id", "<subject>"));
  }
}
