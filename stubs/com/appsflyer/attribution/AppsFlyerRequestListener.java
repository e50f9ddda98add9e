// Stand-in for the AppsFlyer SDK: not the real library; the listener of one logEvent call.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int responseCode, String errorDescription);
}
