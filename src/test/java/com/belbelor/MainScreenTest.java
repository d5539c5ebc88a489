package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.belbelor.android.about;
import com.belbelor.android.log;
import com.belbelor.android.menu_goto;
import com.belbelor.android.notes;
import com.belbelor.android.notes_entry;
import com.belbelor.android.notes_other;
import com.belbelor.android.profiles;
import com.belbelor.android.registration;
import com.belbelor.android.settings;
import com.belbelor.android.util_base;
import com.elrirex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  /**
   * Starts the launcher activity the way Android does and waits until the app's start-up is over. The
   * start-up questions (licence, server settings, all datastores off) count as answered "never", so that
   * no dialog of theirs holds the sync thread; WarningsTest asks them.
   */
  static Activity startMain() throws InterruptedException {
    setup.askInvalidLicense.i = setup.askSrvSettings.i = setup.askDB_Disabled.i = -1;
    Start.devices();
    Activity a = Robolectric.buildActivity(android_main.class).setup().get();
    Shown.idle();
    return a;
  }

  /** The launcher connects the engine and shows one block per accessible datastore. */
  @Test
  public void mainScreenShowsTheDatastoreBlocks() throws Exception {
    Activity a = startMain();
    assertTrue(setup.engineConnected);
    assertTrue(((TextView) a.findViewById(R.id.title)).getText().toString().trim().startsWith("BelbeLor"));
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < 16; i++) {
      datastore ds = datastore.dsN(i);
      if (((View) ds.block).getVisibility() != View.VISIBLE) continue;
      shown.add(((TextView) ds.ds_title).getText().toString().replaceAll("[()]", "")); // (off)
    }
    assertEquals(Arrays.asList("Contacts", "Calendar", "Tasks", "SMS", "Notes", "Files", "Documents",
        "Call log", "Bookmarks"), shown);
  }

  /** A long press on a datastore block switches it on and sets its sync mode in the engine. */
  @Test
  public void longPressOnABlockSwitchesOnAndSetsTheMode() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    startMain();
    datastore ds = datastore.ds_EVENTS;
    ds.is_enabled = false;
    ((View) ds.block).performLongClick();
    assertEquals(Arrays.asList("Switch on Calendar", "Calendar Settings", "Normal sync", "Slow sync",
        "Update the device", "Reload the device", "Update the server", "Reload the server"), Shown.items(Shown.dialog()));
    Shown.pick("Switch on Calendar");
    assertEquals(1, Shown.target(ds, "enabled"));

    ((View) ds.block).performLongClick();
    Shown.pick("Reload the device");
    assertEquals(1, Shown.target(ds, "syncmode"));
    assertEquals(1, Shown.target(ds, "forceslow"));
    assertEquals("Reload the device", ((TextView) ds.s2).getText().toString());
  }

  /** A long press on the licence block lists the disabled datastores and switches the picked one on. */
  @Test
  public void longPressOnTheLicenceBlockSwitchesADatastoreOn() throws Exception {
    Activity a = startMain();
    datastore ds = datastore.ds_NOTES;
    ds.is_enabled = false;
    a.findViewById(R.id.license_block).performLongClick();
    Shown.pick("Notes");
    assertTrue(ds.is_enabled);
    assertEquals(1, Shown.target(ds, "enabled"));
  }

  /**
   * From behind its gate (PRO and a valid licence): a tap on the contacts block opens the browser, whose
   * list load runs up to the licence check in notes.init; behind that check its rows are titled by name.
   */
  @Test
  public void tapOnContactsBlockListsTheContactsByName() throws Exception {
    AppStart.start();
    datastore ds = datastore.ds_CON;
    ds.kForceSlow = true;
    Plugin p = new Plugin("cc_contacts"); // a slow sync stores two contacts
    p.readAll();
    p.startWrite();
    p.insert(Eng.item("N_FIRST", "Ada", "N_LAST", "Lovelace", "FN", "Ada Lovelace"));
    p.insert(Eng.item("N_FIRST", "Alan", "N_LAST", "Turing", "FN", "Alan Turing"));
    p.endWrite();
    p.close();
    Activity a = util_base.main_fA;
    menu_goto.AGoto(a, setup.notes_class, 36, ds.dsName, false); // the tap, behind the gate
    Robolectric.buildActivity(notes.class, shadowOf(a).getNextStartedActivity()).setup();
    Shown.idle();
    assertFalse(ds.fld_doInit); // the list load ran
    new notes_other(debug_calls.Cons(false), ds).GetEntries_other(ds); // what it runs behind the licence check
    List<String> titles = new ArrayList<>();
    for (notes_entry n : notes_entry.ne_hd) titles.add(n.T());
    assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), titles);
  }

  /** The timed-sync icon pops up the next timed sync and leads to its settings. */
  @Test
  public void timedSyncIconPopsUpAndLeadsToItsSettings() throws Exception {
    Activity a = startMain();
    a.findViewById(R.id.disp_tsync_icon).performClick();
    assertTrue(WarningsTest.texts(Shown.dialog().getWindow().getDecorView()).startsWith("Extended timed sync:\n"));
    Shown.pick("Go to settings");
    assertEquals(setup.set_tsync_class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  /** The options menu of the main screen and the screens its entries open. */
  @Test
  public void optionsMenuOpensTheScreens() throws Exception {
    Activity a = startMain();
    RoboMenu m = new RoboMenu(a);
    a.onCreateOptionsMenu(m);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < m.size(); i++) titles.add("" + m.getItem(i).getTitle());
    assertEquals(Arrays.asList("Registration", "Settings", "Log", "Profiles", "About"), titles);
    Class<?>[] opens = { registration.class, settings.class, log.class, profiles.class, about.class };
    for (int i = 0; i < m.size(); i++) {
      a.onOptionsItemSelected(m.getItem(i));
      assertEquals(titles.get(i), opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
