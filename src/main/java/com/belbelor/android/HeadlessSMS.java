/*
 * Android Service whose onBind only logs a warning and returns null, so no binder is handed to
 * clients.
 */
package com.belbelor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbelor.SDK_util;

public class HeadlessSMS extends Service {
	private static final String TAG_C = "HeadlessSMS";
	private static String TAG_S(String method) { return "HeadlessSMS." + method; }
	
	@Override 
	public IBinder onBind(Intent intent) {
		SDK_util.Log_W(TAG_S("onBind"), "");
		return null;
	}

}
