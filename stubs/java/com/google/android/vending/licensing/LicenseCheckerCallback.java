// Stand-in for the Google Play licensing library (LVL), which no registry serves. It only has the
// members this app calls, and its checker always refuses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);
    void dontAllow(int reason);
    void applicationError(int errorCode);
}
