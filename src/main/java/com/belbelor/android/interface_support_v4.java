/*
 * Declares the platform-dependent services the app calls: key creation, battery optimization
 * settings, device and ABI data, and dark mode for views. It also covers changing the default SMS
 * app, job scheduling, named properties, runtime permissions, file URIs, app configuration
 * restrictions and the minimum SDK.
 */
package com.belbelor.android;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.belbelor.list_Entry;

import java.io.File;

public interface interface_support_v4 {

	boolean createKey_RSA( String alias );
	void IgnoreBattOptSettings( Activity aa );
    void RequestIgnoreBattOpts( Activity aa );
    boolean ignoreBattOpts();
    String[] batt_perm();
	String getSerial();
	void GetABIs();
	boolean isDarkMode();
	void asDark( View v, boolean post );
	void notDark( View v );
	void changeDefaultSMS_Q( Activity aa, String pckN, boolean fromRoot, boolean self );
	void JobScheduler( Class _class, int sec );
	void FirebaseProperty( String type, String value );
	
	int checkSelfPermission( String perm );
	void requestPermissions( Activity activity, String[] perms, int proc );
	
	Uri getUriForFile( String authority, File file );

	list_Entry getAppConfigRestrictions();
	String getAppConfigRestriction( String module );
	int minSDK();
	
}
