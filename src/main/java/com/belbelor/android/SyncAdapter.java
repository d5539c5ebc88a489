/*
 * Minimal sync adapter whose onPerformSync only writes an info log line and reports nothing in
 * syncResult.
 */
package com.belbelor.android;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	private static final String TAG = "SyncAdapter";

	/**
	 * autoInitialize is passed straight to the framework base class.
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
			Log.i(TAG, "onPerformSync");
	}
	
}
