// Stand-in for Google Play Licensing (LVL): not the real library; receives a licence check's verdict.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
