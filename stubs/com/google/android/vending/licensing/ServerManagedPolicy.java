// Stand-in for Google Play Licensing (LVL): not the real library; the policy handed to
// LicenseChecker, which refuses every check regardless (see LicenseChecker).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
