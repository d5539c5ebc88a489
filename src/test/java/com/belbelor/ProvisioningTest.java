/*
 * These tests act as a provisioning app would, writing a providers row, then accounts rows that
 * point to it, and then datastores rows that point to an account. They then pause and resume the
 * main activity and let the app settle, so the app turns the rows into profiles. One test checks
 * the profile fields, the datastore settings and the account row after it has been read. The other
 * makes three provisioned profiles and removes them with the profiles screen's "delete all"
 * action.
 */
package com.belbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.profiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A provisioning app writes the own provider's tables; on resume the app makes a provisioned profile of them. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

  /**
   * Builds the table URI on the app's provider authority.
   */
  static Uri u(String t) { return Uri.parse("content://belbelor/" + t); }

  @Test
  public void accountRowBecomesProvisionedProfile() throws Exception {
    // Keeps the activity controller so that the test can pause and resume the main activity later.
    ActivityController<android_main> m= Eng.app();

    ContentResolver cr= RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues v= new ContentValues();
    v.put("name", "ACME");
    v.put("fullname", "ACME provisioning");
    // The new row's id is the last path segment of the returned URI; the accounts row refers to
    // the provider by that id.
    long prov= Long.parseLong(cr.insert(u("providers"), v).getLastPathSegment());
    v= new ContentValues();
    v.put("provider", prov);
    v.put("name", "Company");
    v.put("serverurl", "http://127.0.0.1:9/sync");
    v.put("username", "jane");
    v.put("pw", "secret");
    // upd=1 marks the account row for the app to read; after the resume the row must show 0.
    v.put("upd", 1);
    String acc= cr.insert(u("accounts"), v).getLastPathSegment();
    v= new ContentValues();
    v.put("account", acc);
    v.put("name", "contacts");
    v.put("serverpath", "card");
    v.put("enabled", 1);
    cr.insert(u("datastores"), v);

    // Pausing and resuming makes the app read the rows; Start.settle lets that work finish before
    // the checks.
    m.pause().resume();
    Start.settle();

    int id= profile.ProfileID("Company");
    assertTrue(id > 0);
    // Exactly one provisioned profile exists after the resume.
    assertEquals(1, list_STR.size(profile.ProvList()));
    try (Cursor c= cr.query(u("accounts"), new String[] { "pw", "upd" }, "_id=" + acc, null, null)) {
      assertTrue(c.moveToFirst());
      assertTrue(c.isNull(0) || c.getString(0).isEmpty()); // the password is cleared once read
      assertEquals(0, c.getInt(1));
    }
    // Loads the profile into the static fields of profile and datastore that the following lines
    // check.
    profile.GetProfile(id, false);
    assertEquals("Company", profile.pName);
    assertEquals("http://127.0.0.1:9/sync", profile.serverURL);
    assertTrue(profile.isProvisioning);
    assertEquals("card", datastore.ds_CON.srvP_c());
    assertTrue(datastore.ds_CON.is_enabled);
  }

  /** "Delete all" removes every provisioned profile (engine cursor over /profiles) and keeps the others. */
  @Test
  public void deleteAllRemovesEveryProvisionedProfile() throws Exception {
    ActivityController<android_main> m= Eng.app();
    ContentResolver cr= RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues v= new ContentValues();
    v.put("name", "ACME");
    long prov= Long.parseLong(cr.insert(u("providers"), v).getLastPathSegment());
    // Three account rows under the same provider; each one later becomes its own profile.
    for (String name : new String[] { "Company", "Branch", "Orphan" }) {
      v= new ContentValues();
      v.put("provider", prov);
      v.put("name", name);
      v.put("serverurl", "http://127.0.0.1:9/sync");
      v.put("upd", 1);
      cr.insert(u("accounts"), v);
    }
    for (int i= 0; i < 3; i++) { // each resume makes one of them
      m.pause().resume();
      Start.settle();
    }
    assertEquals(3, list_STR.size(profile.ProvList()));

    // Opens the profiles screen, presses its delete-provisioned button and picks the first item of
    // the dialog that appears.
    profiles p= Robolectric.buildActivity(profiles.class).setup().get();
    p.findViewById(R.id.profile_del_prov).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // ProfileID gives 0 for a name that has no profile, so each provisioned profile is gone.
    for (String name : new String[] { "Company", "Branch", "Orphan" }) assertEquals(name, 0, profile.ProfileID(name));
    // The app's own default profile survives the deletion.
    assertTrue(profile.ProfileID("default profile") > 0);
  }
}
