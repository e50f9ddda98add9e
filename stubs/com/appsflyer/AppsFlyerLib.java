// Stand-in for the AppsFlyer SDK: not the real library; nothing is sent anywhere, events are only
// logged. start() answers the conversion listener given to init with an organic install:
// {af_status: "Organic", af_message: "organic install", is_first_launch: true on the first start
// of this install, false afterwards}. logEvent answers its listener with onSuccess. The
// AppsFlyer UID is made once per install (time in ms + "-" + random digits). The install-level
// state lives in the SharedPreferences file "appsflyer-stand-in". Listeners are answered on the
// main thread (at once when called there).
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds all settings in one process-wide instance; the customer user id, consent and collect flags
 * are only stored and shape nothing, unlike AppsFlyer, which applies them to the data it sends.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer-stand-in";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    private boolean debugLog;
    private AppsFlyerConsent consent;
    private String customerUserId;
    private boolean collectAndroidId;
    private boolean collectImei;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Gives a fixed string where AppsFlyer gives its SDK version number.
     */
    public String getSdkVersion() {
        return "stand-in";
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setLogLevel(AFLogger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
        log("consent " + consent);
    }

    public void start(Context context, String devKey) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        log("start devKey=" + this.devKey);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        final Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("af_message", "organic install");
        conversionData.put("is_first_launch", firstLaunch);
        onMain(() -> listener.onConversionDataSuccess(conversionData));
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setCollectAndroidID(boolean collectAndroidId) {
        this.collectAndroidId = collectAndroidId;
    }

    public void setCollectIMEI(boolean collectImei) {
        this.collectImei = collectImei;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        log("logEvent " + eventName + " " + eventValues);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        logEvent(context, eventName, eventValues);
        if (listener != null) {
            onMain(listener::onSuccess);
        }
    }

    /**
     * Only logs the token, where AppsFlyer sends it to its servers for uninstall measurement.
     */
    public void updateServerUninstallToken(Context context, String token) {
        log("updateServerUninstallToken " + token);
    }

    private void log(String message) {
        // Any level other than NONE logs every message, where AppsFlyer filters by the chosen
        // level.
        if (debugLog || logLevel != AFLogger.LogLevel.NONE) {
            Log.d(TAG, message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
