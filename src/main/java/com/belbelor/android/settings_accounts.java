/*
 * Reuses the contacts settings screen unchanged, except that init.S is called with tag
 * "settings_accounts.onCreate" before the inherited onCreate runs.
 */
package com.belbelor.android;

import android.os.Bundle;

import com.belbelor.init;

// -------------------------------------------------------------------------------------------
public class settings_accounts extends settings_contacts
{
	private static final
	String TAG_C = "settings_accounts";
	private static
	String TAG_S(String ext) { return TAG_C + "." + ext; }
	
	// ---------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	// ---------------------------------------------------------------------------------------
	{
		init.S(TAG_S("onCreate"), this);
		super.onCreate(savedInstanceState);
	}
    

}
