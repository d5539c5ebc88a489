/*
 * Implements interface_support_v4 with methods that do no work. Each void method returns at once,
 * and each query reports false, null, 0 or -1. Callers must therefore handle null from
 * getUriForFile, getSerial, the restriction getters and batt_perm.
 */
package com.belbelor.android;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.belbelor.list_Entry;

import java.io.File;

class empty_v4 implements interface_support_v4
{
    @Override public void FirebaseProperty(String val1, String val2) {}

    @Override public void JobScheduler(Class val1, int val2) {}
    @Override public void IgnoreBattOptSettings(Activity val) {}
    @Override public void RequestIgnoreBattOpts(Activity val) {}
    @Override public boolean ignoreBattOpts() {return false ;}
    @Override public void notDark(View layout) {}
    @Override public boolean isDarkMode() {return false ;}
    @Override public void asDark(View layout, boolean rel) {}
    @Override public Uri getUriForFile (String name, File dir) {return null ;}
    @Override public boolean createKey_RSA (String val) {return false ;}
    @Override public String getSerial () {return null;}
    @Override public void GetABIs() {}

    @Override public void changeDefaultSMS_Q(Activity val1, String val2, boolean val3, boolean val4) {} 

    @Override public String getAppConfigRestriction(String val) { return null ; }
    @Override public list_Entry getAppConfigRestrictions() { return null ; }

    @Override public int minSDK() { return 0 ; }

    /**
     * -1 is Android's PackageManager.PERMISSION_DENIED value, so every permission check through
     * this object reports denied.
     */
    @Override public int checkSelfPermission (String val) { return -1 ; }
    @Override public void requestPermissions(Activity val1, String[] val2, int val3) {}

    @Override public String[] batt_perm() { return null ; }
}
