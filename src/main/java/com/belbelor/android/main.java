/*
 * Serves as the main Activity by delegating each lifecycle callback, click and long-click handler
 * to main_util and its options menu to menu with the value 1. Each lifecycle override calls the
 * superclass first, except onActivityResult, which passes straight to main_util. The menu methods
 * return menu's result and ignore the superclass's.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belbelor.SDK_def;

public class main extends Activity implements SDK_def, View.OnClickListener, View.OnLongClickListener {
	@Override public void   onClick       (View view) {     main_util.onClick       (view); }
	@Override public boolean onLongClick  (View view) { return main_util.onLongClick  (view); }
	@Override protected void onCreate     (Bundle state) { super.onCreate     (state); main_util.onCreate     (this); }
	@Override protected void onResume     ()             { super.onResume     (); main_util.onResume     (this); }
	@Override public void onConfigurationChanged (Configuration newConfig) { super.onConfigurationChanged (newConfig);
		                                                                         main_util.onConfigurationChanged (this); }
	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		                     main_util.onActivityResult (this, requestCode, resultCode, data); }
	@Override protected void onDestroy    () { super.onDestroy    (); main_util.onDestroy    (this); }
	
	@Override public boolean onCreateOptionsMenu (Menu optionsMenu) {
		super.onCreateOptionsMenu (optionsMenu);
		return menu.onCreateOptionsMenu           (this, optionsMenu, 1);
	}
	@Override public boolean onOptionsItemSelected (      MenuItem item) {
		super.onOptionsItemSelected (item);
		return menu.onOptionsItemSelected         (this, item, 1);
	}
}
