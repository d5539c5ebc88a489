package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belbelor.android.notes;
import com.belbelor.android.notes_edit;
import com.belbelor.android.notes_entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The built-in notes app on the app's own provider (content://belbelor/notes). The licence gate in
 * notes.init only guards loading the stored list; new and edited notes are written and listed on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesAppTest {
  static final Uri NOTES= Uri.parse("content://belbelor/notes");

  /** Types subject and text into the notes_edit that the list started, saves, and returns to the list. */
  static void edit(ActivityController<notes> c, String subj, String text) throws Exception {
    Intent i= shadowOf(c.get()).getNextStartedActivity();
    assertEquals(notes_edit.class.getName(), i.getComponent().getClassName());
    notes_edit e= Robolectric.buildActivity(notes_edit.class, i).setup().get();
    ViewFind.field(e, R.id.notes_edit_subj).setText(subj);
    ViewFind.field(e, R.id.notes_edit_text).setText(text);
    e.findViewById(R.id.save).performClick();
    assertTrue(e.isFinishing());
    c.pause().resume(); // back in the list: the edit is written
    Start.settle();
  }

  static notes_entry listed(String subj) {
    for (notes_entry n : notes_entry.ne_hd)
      if (subj.equals(n.subj)) return n;
    return null;
  }

  @Test
  public void newNoteIsStoredListedAndEdited() throws Exception {
    AppStart.start();
    ActivityController<notes> c= Robolectric.buildActivity(notes.class).setup();
    Start.settle();
    shadowOf(c.get()).clickMenuItem(R.id.action_new);
    edit(c, "Shopping", "eggs");
    assertEquals("Shopping", TasksNotesPluginTest.row(NOTES).getAsString("subject"));
    assertEquals("eggs", TasksNotesPluginTest.row(NOTES).getAsString("text"));
    notes_entry n= listed("Shopping");
    assertNotNull(n);

    notes.CallSel(c.get(), n, true, true, false); // a tap on the listed note
    edit(c, "Shopping", "eggs\nflour");
    assertEquals("eggs\nflour", TasksNotesPluginTest.row(NOTES).getAsString("text"));
    assertEquals("eggs\nflour", listed("Shopping").text);
  }
}
