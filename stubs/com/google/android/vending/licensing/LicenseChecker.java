// Stand-in for Google Play Licensing (LVL): not the real library. There is no licence server here,
// so every check is refused: checkAccess always answers dontAllow(NOT_LICENSED), at once. Nothing
// can make it allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The reason given with every refusal: the app is not licensed to this user. */
    static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
