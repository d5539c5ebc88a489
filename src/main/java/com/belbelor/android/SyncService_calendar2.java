/*
 * Creates one SyncAdapter on the first onCreate and returns its binder from onBind, which is how
 * the sync framework reaches it.
 */
package com.belbelor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbelor.SDK_util;

public class SyncService_calendar2 extends Service {
	
	private static String TAG = "SyncService_calendar2";

	@Override
	public void onCreate() {
		SDK_util.Log_t(TAG, "onCreate");
		// The lock and null check keep repeated onCreate calls to a single adapter.
		synchronized (sSyncAdapterLock){
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		SDK_util.Log_t(TAG, "onBind");
		// Relies on onCreate, which Android runs before onBind, having set sSyncAdapter.
		return sSyncAdapter.getSyncAdapterBinder();
	}
	
	private static SyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();
}
