/*
 * Runs init.S with this activity's tag before settings_tsync's own onCreate runs, then leaves all
 * behaviour to the parent.
 */
package com.belbelor.android;

import android.os.Bundle;

import com.belbelor.init;

public class settings_tsync_top extends settings_tsync {
	private final static String TAG_C = "settings_tsync_top";
	private static String TAG_S(String func) { return TAG_C + "." + func; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    init.S(TAG_S("onCreate"), this);
		super.onCreate(savedInstanceState);
	}
}
