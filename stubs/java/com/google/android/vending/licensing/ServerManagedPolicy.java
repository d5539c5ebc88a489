// Stand-in for the Google Play licensing library (LVL), which no registry serves. It only has the
// members this app calls, and its checker always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
