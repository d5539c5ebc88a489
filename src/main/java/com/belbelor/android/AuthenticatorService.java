package com.belbelor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the Authenticator. A service carries one authenticator xml, so each of the four account
 * types (xml/authenticator, authenticator2, authenticator_common, authenticator2_common) has its
 * own class in the manifest.
 */
public class AuthenticatorService extends Service {
	public static class T2 extends AuthenticatorService { }
	public static class Common extends AuthenticatorService { }
	public static class Common2 extends AuthenticatorService { }

	@Override
	public IBinder onBind(Intent intent) { return new Authenticator(this).getIBinder(); }
}
