/*
 * Opens the settings hub after an app start and checks that a datastore toggle, the datastore's
 * arrow and the server link each do their part.
 */
package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.belbelor.android.settings;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.settings_srv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /** A datastore's toggle writes the target's enabled key at once; the arrows open the server and datastore screens. */
  @Test
  public void toggleAndLinks() throws Exception {
    AppStart.start();
    ActivityController<settings> c= Robolectric.buildActivity(settings.class).setup();
    settings a= c.get();
    datastore ds= datastore.ds_CON;
    ToggleButton on= (ToggleButton) ds.set_on;
    // The toggle's starting state is read first, because the expectation is its inverse.
    boolean was= on.isChecked();
    on.performClick();
    assertEquals(!was, ds.is_enabled);
    EngTree.reload();
    // The stored key is converted to text and parsed, so the check holds whatever numeric type the
    // tree returns; it must be 1 after switching on and 0 after switching off.
    assertEquals(!was ? 1L : 0L, Long.parseLong("" + EngTree.target(ds, "enabled")));

    ((View) ds.set).performClick();
    Intent i= shadowOf(a).getNextStartedActivity();
    assertEquals(settings_contacts.class.getName(), i.getComponent().getClassName());
    // The server link is found by an id from another R class and must start settings_srv.
    a.findViewById(com.elrirex.R.id.set_srv_sel).performClick();
    i= shadowOf(a).getNextStartedActivity();
    assertEquals(settings_srv.class.getName(), i.getComponent().getClassName());
  }
}
