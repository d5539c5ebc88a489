package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belbelor.android.BelbeLorWidget;
import com.elrirex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

  /** The home-screen widget starts its service; a tap on its icon syncs, and the widget shows the result. */
  @Test
  public void tapOnTheWidgetSyncsAndShowsTheResult() throws Exception {
    setup.askInvalidLicense.i = setup.askSrvSettings.i = setup.askDB_Disabled.i = -1; // see MainScreenTest.startMain
    Start.devices();
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
    int id = wm.createWidget(BelbeLorWidget.class, R.layout.widget_belbelor);  // onUpdate
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(BelbeLorWidget.UpdateService.class.getName(), start.getComponent().getClassName());
    Robolectric.buildService(BelbeLorWidget.UpdateService.class, start).create();
    Shown.idle();
    while (shadowOf(app).getNextStartedService() != null) ; // the app starts its widget services more than once

    wm.getViewFor(id).findViewById(R.id.syncicon_widget).performClick();
    Intent tap = shadowOf(app).getNextStartedService();
    assertEquals(BelbeLorWidget.MyClickSync.class.getName(), tap.getComponent().getClassName());
    Robolectric.buildService(BelbeLorWidget.MyClickSync.class, tap).create().startCommand(0, 1);
    Shown.idle();
    // the widget's next update (its timer does it every 6 s, but the timer of an earlier test in this JVM
    // holds that test's context)
    Robolectric.buildService(BelbeLorWidget.UpdateService.class, start).create();

    View w = wm.getViewFor(id);
    assertEquals(20018, setup.fError);
    assertEquals("Not registered", ((TextView) w.findViewById(R.id.syncerror_widget)).getText().toString());
  }
}
