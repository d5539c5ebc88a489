package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.belbelor.android.settings_calendar;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.settings_sms;
import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Per-datastore settings, written to the target keys of the profile. */
@RunWith(RobolectricTestRunner.class)
public class DatastoreSettingsTest {

  /** Server path and sync mode of contacts: saved into remotepath, syncmode and forceslow. */
  @Test
  public void pathAndMode() throws Exception {
    AppStart.start();
    settings_contacts a= Robolectric.buildActivity(settings_contacts.class).setup().get();
    ViewFind.field(a, R.id.serverpath).setText("card2");
    a.findViewById(R.id.sync_mode_button).performClick();
    AlertDialog d= ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(d).clickOnItem(3); // reload device: mode 1 (to the device), slow
    ShadowLooper.idleMainLooper();
    a.findViewById(R.id.save).performClick();
    Start.settle();
    assertTrue(a.isFinishing());
    EngTree.reload();
    datastore ds= datastore.ds_CON;
    assertEquals("card2", EngTree.target(ds, "remotepath"));
    assertEquals(1L, (long) (Long) EngTree.target(ds, "syncmode"));
    assertEquals(1L, (long) (Long) EngTree.target(ds, "forceslow"));
  }

  /** SMS folders: inbox and sent are on/off flags in limit1 and limit2. */
  @Test
  public void smsFolders() throws Exception {
    AppStart.start();
    settings_sms a= Robolectric.buildActivity(settings_sms.class).setup().get();
    ViewFind.toggle(a, util_base.RS(R.string.inbox)).setChecked(false);
    ViewFind.toggle(a, util_base.RS(R.string.outbox)).setChecked(true);
    a.findViewById(R.id.save).performClick();
    Start.settle();
    assertTrue(a.isFinishing());
    EngTree.reload();
    assertEquals(0L, (long) (Long) EngTree.target(datastore.ds_SMS, "limit1"));
    assertEquals(1L, (long) (Long) EngTree.target(datastore.ds_SMS, "limit2"));
  }

  /** Calendar date range on, but its row hidden by the datastore's UI flag: a tap on another switch
   *  leaves the day fields hidden, as the screen first showed them. */
  @Test
  public void hiddenDateRangeStaysHidden() throws Exception {
    AppStart.start();
    datastore.ds_EVENTS.extras.i |= engine_defs.EXTRAS_DATERANGE | engine_defs.EXTRAS_INVIS_DATERANGE;
    settings_calendar a= Robolectric.buildActivity(settings_calendar.class).setup().get();
    android.view.View days= ViewFind.label(a.getWindow().getDecorView(), util_base.RS(R.string.past_days));
    assertFalse(days.isShown());
    ViewFind.toggle(a, util_base.RS(R.string.userzone_flag)).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(days.isShown());
  }
}
