package com.belbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.belbelor.android.settings_srv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Permission requests (util_perm). */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

  // Push sync needs RECEIVE_SMS, which the app lacks: its switch is hidden, and a tap on the push
  // label asks for just that permission; once the user grants it, the screen comes back with the
  // switch, and a further tap asks for nothing.
  @Test
  public void pushLabelAsksForSmsReceiveAndTakesTheAnswer() throws Exception {
    AppStart.start();
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECEIVE_SMS);
    ActivityController<settings_srv> c= Robolectric.buildActivity(settings_srv.class).setup();
    settings_srv a= c.get();
    assertEquals(View.GONE, a.findViewById(R.id.push_on).getVisibility());

    a.findViewById(R.id.push_on_txt).performClick();
    ShadowActivity.PermissionsRequest r= shadowOf(a).getLastRequestedPermission();
    assertArrayEquals(new String[] { Manifest.permission.RECEIVE_SMS }, r.requestedPermissions);

    // the user allows it; the permission dialog closes and the screen resumes
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    c.pause().resume();
    assertEquals(View.VISIBLE, a.findViewById(R.id.push_on).getVisibility());
    a.findViewById(R.id.push_on_txt).performClick();
    assertSame(r, shadowOf(a).getLastRequestedPermission());
  }
}
