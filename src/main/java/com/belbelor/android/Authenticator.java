package com.belbelor.android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's own account types. The accounts are added by the app itself with
 * addAccountExplicitly and carry no credentials. An add request answers at once with an empty
 * result, so that the app's AccountManager callback runs and adds the account; the others answer null.
 */
public class Authenticator extends AbstractAccountAuthenticator {
	public Authenticator(Context c) { super(c); }

	@Override public Bundle editProperties(AccountAuthenticatorResponse r, String t) { return null; }
	@Override public Bundle addAccount(AccountAuthenticatorResponse r, String t, String a, String[] f, Bundle o) { return new Bundle(); }
	@Override public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account a, Bundle o) { return null; }
	@Override public Bundle getAuthToken(AccountAuthenticatorResponse r, Account a, String t, Bundle o) { return null; }
	@Override public String getAuthTokenLabel(String t) { return null; }
	@Override public Bundle updateCredentials(AccountAuthenticatorResponse r, Account a, String t, Bundle o) { return null; }
	@Override public Bundle hasFeatures(AccountAuthenticatorResponse r, Account a, String[] f) { return null; }
}
