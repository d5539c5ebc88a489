package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belbelor.android.Notes_Widget;
import com.belbelor.android.Tasks_Widget;
import com.belbelor.android.notes_top;
import com.belbelor.android.tasks_top;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The tasks and notes widgets. */
@RunWith(RobolectricTestRunner.class)
public class TasksNotesWidgetTest {

  static Application app() { return RuntimeEnvironment.getApplication(); }

  /** Places the widget on the home screen and runs the update service it starts; returns its id. */
  static int place(Class<? extends android.appwidget.AppWidgetProvider> w, int layout, Class<? extends android.app.Service> service) {
    ShadowAppWidgetManager wm= shadowOf(AppWidgetManager.getInstance(app()));
    while (shadowOf(app()).getNextStartedService() != null) ;
    int id= wm.createWidget(w, layout);  // onUpdate
    Intent start= shadowOf(app()).getNextStartedService();
    assertEquals(service.getName(), start.getComponent().getClassName());
    Robolectric.buildService(service, start).create().startCommand(0, 1);
    return id;
  }

  // The tasks widget shows the number of tasks in the app's own provider; a tap opens tasks_top.
  @Test
  public void tasksWidgetCountsTheOwnTasks() throws Exception {
    ContentResolver r= ProviderTest.resolver();
    r.delete(Uri.parse("content://belbelor/tasks"), null, null);
    for (String t : new String[] { "call Anna", "buy milk", "pay rent" }) {
      ContentValues v= new ContentValues();
      v.put("title", t);
      r.insert(Uri.parse("content://belbelor/tasks"), v);
    }
    AppStart.start();  // the sync thread counts the tasks as it starts
    int id= place(Tasks_Widget.class, R.layout.widget_tasks, Tasks_Widget.TasksService.class);
    View w= shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    assertEquals("   3", ((TextView) w.findViewById(R.id.tasks_n)).getText().toString());
    w.findViewById(R.id.tasks_widget).performClick();
    assertEquals(tasks_top.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
  }

  // A tap on the notes widget opens notes_top; the notes count is PRO-only (app type and licence),
  // so this STD build shows no number.
  @Test
  public void notesWidgetOpensNotes() throws Exception {
    AppStart.start();
    int id= place(Notes_Widget.class, R.layout.widget_notes, Notes_Widget.NotesService.class);
    View w= shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    assertEquals("", ((TextView) w.findViewById(R.id.notes_n)).getText().toString());
    w.findViewById(R.id.notes_widget).performClick();
    assertEquals(notes_top.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
  }
}
