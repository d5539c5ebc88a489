// Stand-in for the Google Play licensing library (LVL), which no registry serves. It only has the
// members this app calls, and its checker always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** Set when the licence server did not answer in time; this stand-in never asks, so it stays false. */
    public static boolean timeout;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** Always refuses: the callback gets dontAllow(NOT_LICENSED). */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        timeout = false;
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
