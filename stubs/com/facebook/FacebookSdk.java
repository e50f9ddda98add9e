// Stand-in for the Facebook Android SDK: not the real library; nothing here talks to Facebook.
// sdkInitialize keeps the application context and the app id, read from the manifest meta-data
// com.facebook.sdk.ApplicationId or else from the app's string resource FACEBOOK_APP_ID. Login
// derives its AccessToken from that app id (see LoginManager).
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile Context applicationContext;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationId = readApplicationId(applicationContext);
        initialized = true;
    }

    /** The app id found at initialization, or null before sdkInitialize or when none is set. */
    public static String getApplicationId() {
        return applicationId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    private static String readApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("com.facebook.sdk.ApplicationId") != null) {
                return String.valueOf(metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        int resId = context.getResources().getIdentifier("FACEBOOK_APP_ID", "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : null;
    }
}
