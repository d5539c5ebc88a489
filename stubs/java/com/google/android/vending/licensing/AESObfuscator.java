// Stand-in for the Google Play licensing library (LVL), which no registry serves. It only has the
// members this app calls, and its checker always refuses.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
