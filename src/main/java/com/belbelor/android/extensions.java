package com.belbelor.android;

import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_util;
import com.belbelor.custom;

public class extensions extends SDK_util {

	public static final int MINSDK = 3;

	// no ABI detection: reset to defaults
	public static void GetABIs() {
		custom.abis = null; custom.abis_type = 2;
	}

	// starts the service directly instead of scheduling a job
	public static void JobScheduler(Class svc, int minDev) {
		// No service is started when appContext is null.
		final Context ctx = util_base.appContext; if (ctx != null) ctx.startService(new Intent(ctx, svc));
	}
}
