/*
 * Robolectric tests for two editing screens: the contact groups of one account and the categories
 * of calendars in use. Each groups test inserts provider rows, opens the account's menu on the
 * contacts settings screen and picks "Edit groups". It then builds settings_groups from the intent
 * that pick started, edits its fields and saves, and checks the provider rows afterwards. The
 * categories test turns categories on for a calendar and types one on settings_categories. It
 * saves both screens, then checks that new screens show the stored value.
 */
package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.belbelor.android.settings_calendar;
import com.belbelor.android.settings_categories;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.settings_groups;
import com.belbelor.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Groups of an account, categories of the calendars. */
@RunWith(RobolectricTestRunner.class)
public class GroupsCategoriesTest {
  /**
   * The contacts groups table; the tests insert into it and count rows in it with the same URI.
   */
  static final String GROUPS= "content://com.android.contacts/groups";

  /**
   * Depth-first and pre-order, so the fields come in layout order: the first existing group is
   * index 0 and the trailing empty row is last. Found fields are appended to out, which is also
   * returned.
   */
  static List<EditText> fields(View v, List<EditText> out) {
    if (v instanceof EditText) out.add((EditText) v);
    if (v instanceof ViewGroup)
      for (int i= 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  /**
   * Starting from the decor view takes in every EditText in the window.
   */
  static List<EditText> fields(Activity a) { return fields(a.getWindow().getDecorView(), new ArrayList<>()); }

  /**
   * Robolectric removes the intent it returns, so each call yields the next launch once, and null
   * when nothing more was started.
   */
  static Intent started() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

  /** Rename a group and add one: the device's groups of the account follow on save. */
  @Test
  public void groups() throws Exception {
    Activity a= AccountMenuTest.withAccount(settings_contacts.class);
    AccountMenuTest.insert(GROUPS, "account_name", "work", "account_type", account.Ty_pkg2(), "title", "Friends");
    AccountMenuTest.menu(a, "work");
    Shown.pick("Edit groups");
    Intent i= started();
    assertEquals(settings_groups.class.getName(), i.getComponent().getClassName());
    settings_groups g= Robolectric.buildActivity(settings_groups.class, i).setup().get();
    List<EditText> f= fields(g);
    // Field 0 holds the only group inserted for the account.
    assertEquals("Friends", f.get(0).getText().toString());
    f.get(0).setText("Pals");
    f.get(f.size() - 1).setText("Family"); // the empty row at the end
    g.findViewById(R.id.save).performClick();
    assertTrue(g.isFinishing());
    // Row id 1 now carrying "Pals" shows that the rename updated the existing row.
    assertEquals(1, AccountMenuTest.count(GROUPS, "_id=1 AND title='Pals'"));
    assertEquals(1, AccountMenuTest.count(GROUPS, "title='Family' AND account_name='work'"));
  }

  /**
   * Two groups given one name merge on save: a task that lists the dropped one by row id
   * and a group by name keeps the name.
   */
  @Test
  public void mergeKeepsTaskCategoryNames() throws Exception {
    // Friends is inserted first and Pals second, so the task categories below refer to Pals by row
    // id 2.
    Activity a= AccountMenuTest.withAccount(settings_contacts.class);
    AccountMenuTest.insert(GROUPS, "account_name", "work", "account_type", account.Ty_pkg2(), "title", "Friends");
    AccountMenuTest.insert(GROUPS, "account_name", "work", "account_type", account.Ty_pkg2(), "title", "Pals");
    AccountMenuTest.insert(util.TASKS_URI().toString(), "title", "Call", "account_name", "work", "account_type", account.Ty_pkg2(),
        "categories", "2,Work");
    AccountMenuTest.insert(util.TASKS_URI().toString(), "title", "Mail", "account_name", "work", "account_type", account.Ty_pkg2(),
        "categories", "1"); // neither group is empty, so the save asks to merge
    AccountMenuTest.menu(a, "work");
    Shown.pick("Edit groups");
    settings_groups g= Robolectric.buildActivity(settings_groups.class, started()).setup().get();
    // Field 1 is the Pals row; giving it the name Friends makes two groups share one name.
    fields(g).get(1).setText("Friends");
    g.findViewById(R.id.save).performClick();
    Shown.pick("Yes, merge");
    // Pals (id 2) is dropped into Friends (id 1), so the task's "2,Work" becomes "1,Work": the id
    // is rewritten and the name-based category is left as is.
    assertEquals("1,Work", CreateEntryTest.one(util.TASKS_URI(), "categories", "title='Call'"));
  }

  /** The category of a calendar in use, typed on the categories screen, is kept with the calendar settings. */
  @Test
  public void categories() throws Exception {
    AccountsTest.start();
    AccountMenuTest.insert("content://com.android.calendar/calendars", "calendar_displayName", "Team", "account_name", "work",
        "account_type", account.Ty_pkg2(), "calendar_access_level", 700, "visible", 1, "calendar_color", 0xff0000ff);
    settings_calendar a= Robolectric.buildActivity(settings_calendar.class).setup().get();
    // The row is the parent of the "Categories" label; its on/off switch sits in the next sibling
    // row of the same container.
    View row= (View) ViewFind.label(a.getWindow().getDecorView(), "Categories").getParent();
    ViewGroup rows= (ViewGroup) row.getParent();
    ViewFind.first(rows.getChildAt(rows.indexOfChild(row) + 1), ToggleButton.class).performClick(); // categories on
    ViewFind.first(row, ImageButton.class).performClick(); // the arrow
    ActivityController<settings_categories> c= Robolectric.buildActivity(settings_categories.class, started()).setup();
    List<EditText> f= fields(c.get());
    // One field, one for each calendar inserted above.
    assertEquals(1, f.size());
    f.get(0).setText("WORK");
    c.get().findViewById(R.id.done).performClick();
    assertTrue(c.get().isFinishing());
    // The finished categories screen is taken through its remaining lifecycle before the calendar
    // screen is saved.
    c.pause().stop().destroy();
    a.findViewById(R.id.save).performClick();
    Start.settle();
    assertTrue(a.isFinishing());

    // These screens are built without an intent, so "WORK" can only come from what the earlier
    // save stored.
    a= Robolectric.buildActivity(settings_calendar.class).setup().get();
    c= Robolectric.buildActivity(settings_categories.class).setup();
    assertEquals("WORK", fields(c.get()).get(0).getText().toString());
  }
}
