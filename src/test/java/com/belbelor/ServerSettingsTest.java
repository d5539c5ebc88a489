/*
 * Fills the server settings screen, saves it, reloads the engine's stored tree and checks both the
 * stored profile keys and the values that profile.GetProfile loads back.
 */
package com.belbelor;

import static org.junit.Assert.*;

import android.widget.ToggleButton;

import com.belbelor.android.settings_srv;
import com.belbelor.android.sync_run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Server and profile settings, written to the engine's profile keys and read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

  @Test
  public void saveAndReadBack() throws Exception {
    AppStart.start();
    settings_srv a= Robolectric.buildActivity(settings_srv.class).setup().get();
    ViewFind.field(a, R.id.srv_set_profile).setText("Office");
    ViewFind.field(a, R.id.srv_set_url).setText("https://sync.example.org/sync");
    ViewFind.field(a, R.id.srv_set_usr).setText("anna");
    ViewFind.field(a, R.id.srv_set_pwd).setText("secret");
    ToggleButton ssl= a.findViewById(R.id.ignore_ssl_on);
    ssl.setChecked(true);
    // Saving closes the screen, so isFinishing shows that the save went through.
    a.findViewById(R.id.save).performClick();
    Start.settle();
    assertTrue(a.isFinishing());

    // restart: the engine loads its files again, the app reads the profile from it
    EngTree.reload();
    assertEquals("Office", EngTree.prof("", "profileName"));
    assertEquals("https://sync.example.org/sync", EngTree.prof("", "serverURI"));
    assertEquals("anna", EngTree.prof("", "serverUser"));
    // Clears the static profile fields first, so the values checked below can only come from
    // GetProfile.
    profile.pName= profile.serverURL= profile.serverUsr_cut= profile.serverP_x= "";
    profile.ignore_SSL= false;
    profile.GetProfile();
    assertEquals("Office", profile.pName);
    assertEquals("https://sync.example.org/sync", profile.serverURL);
    assertEquals("anna", profile.serverUsr_cut);
    // The password is checked through GetCred, which gives the session's credential.
    assertEquals("secret", sync_run.GetCred(SDK_util.Bool())); // the session's password
    assertTrue(profile.ignore_SSL);
  }
}
