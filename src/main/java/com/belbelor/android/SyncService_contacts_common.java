/*
 * Contacts service variant that builds its single SyncAdapter on the first onCreate and answers
 * every onBind with that adapter's binder.
 */
package com.belbelor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;

public class SyncService_contacts_common extends Service implements SDK_def  {
	/**
	 * Logs under the same tag as SyncService_contacts.
	 */
	private static final String TAG_C = "SyncService_contacts";
	private static String TAG_S(String m_name) { return TAG_C + "." + m_name; }

	@Override
	public void onCreate() {
		SDK_util.Log_t(TAG_S("onCreate"), "");
		// Creation is guarded by the class's own lock, so repeated onCreate calls reuse the first
		// adapter.
		synchronized (sSyncAdapterLock){
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		SDK_util.Log_t(TAG_S("onBind"), "");
		// The adapter comes from onCreate, which precedes onBind in the service lifecycle.
		return sSyncAdapter.getSyncAdapterBinder();
	}
	
	private static SyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();
}
