/*
 * Second contacts sync service, same pattern: onCreate creates one shared SyncAdapter and onBind
 * exposes its sync binder.
 */
package com.belbelor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;

public class SyncService_contacts2 extends Service implements SDK_def  {
	private static final String TAG_C = "SyncService_contacts2";
	private static String TAG_S(String m_name) { return TAG_C + "." + m_name; }

	@Override
	public void onCreate() {
		SDK_util.Log_t(TAG_S("onCreate"), "");
		// Creation happens under the lock and only when the field is null, so the adapter is never
		// replaced.
		synchronized (sSyncAdapterLock){
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		SDK_util.Log_t(TAG_S("onBind"), "");
		// Uses the adapter set in onCreate, which Android runs before any onBind.
		return sSyncAdapter.getSyncAdapterBinder();
	}
	
	/**
	 * Static and private to this class, so it is not shared with the other sync services.
	 */
	private static SyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();
}
