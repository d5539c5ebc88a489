/*
 * Same pattern as the calendar service: one lazily created SyncAdapter whose binder onBind
 * returns.
 */
package com.belbelor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbelor.SDK_util;

public class SyncService_calendar2_common extends Service {
	
	/**
	 * Same tag string as SyncService_calendar2, so both services log under one name.
	 */
	private static String TAG = "SyncService_calendar2";

	@Override
	public void onCreate() {
		SDK_util.Log_t(TAG, "onCreate");
		// The null check keeps later onCreate calls from replacing the adapter.
		synchronized (sSyncAdapterLock){
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		SDK_util.Log_t(TAG, "onBind");
		// sSyncAdapter is set in onCreate, which Android calls before onBind.
		return sSyncAdapter.getSyncAdapterBinder();
	}
	
	private static SyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();
}
