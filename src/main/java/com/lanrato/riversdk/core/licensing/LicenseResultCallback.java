/*
 * Declares the result codes and the three callbacks that receive a licensing check's outcome:
 * allowed, not allowed, or an application error.
 */
package com.lanrato.riversdk.core.licensing;

public interface LicenseResultCallback {

    int ERROR_INVALID_PACKAGE_NAME = 1;
    int ERROR_NON_MATCHING_UID = 2;
    int ERROR_NOT_MARKET_MANAGED = 3;
    int ERROR_CHECK_IN_PROGRESS = 4;
    int ERROR_INVALID_PUBLIC_KEY = 5;
    int ERROR_MISSING_PERMISSION = 6;

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void allow(int paramInt);

    void dontAllow(int paramInt);

    void applicationError(int paramInt);
}
