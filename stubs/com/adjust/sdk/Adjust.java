// Stand-in for the Adjust SDK: not the real library; nothing is sent anywhere, events are only
// logged. onCreate makes an adid (32 random hex digits) and answers the attribution listener with
// an organic install (network and tracker name "Organic", the other fields empty). trackEvent
// answers the config's success listener with the event's callback id, the adid, message
// "Event tracked" and a JSON response {"event_token", "callback_params", "status": "ok"}. Before
// onCreate the adid is null and events are dropped with a log. Listeners are answered on the main
// thread (at once when called there).
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static String adid;
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            adid = hex.toString();
        }
        Log.d(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
        final OnAttributionChangedListener listener = adjustConfig.onAttributionChangedListener;
        if (listener != null) {
            final AdjustAttribution attribution = new AdjustAttribution();
            attribution.trackerToken = "";
            attribution.trackerName = "Organic";
            attribution.network = "Organic";
            attribution.campaign = "";
            attribution.adgroup = "";
            attribution.creative = "";
            attribution.clickLabel = "";
            attribution.adid = adid;
            onMain(() -> listener.onAttributionChanged(attribution));
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent before onCreate, dropped: " + event.eventToken);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>(sessionCallbackParameters);
        params.putAll(event.callbackParameters);
        Log.d(TAG, "trackEvent " + event.eventToken + " " + params);
        final AdjustConfig current = config;
        final AdjustEventSuccess success = new AdjustEventSuccess();
        success.adid = adid;
        success.callbackId = event.callbackId;
        success.message = "Event tracked";
        try {
            success.jsonResponse = new JSONObject()
                    .put("event_token", event.eventToken)
                    .put("callback_params", new JSONObject(params))
                    .put("status", "ok");
        } catch (JSONException e) {
            success.jsonResponse = new JSONObject();
        }
        onMain(() -> {
            if (current.onEventTrackingSucceededListener != null) {
                current.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
            }
        });
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized String getAdid() {
        return adid;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void setPushToken(String token, Context context) {
        Log.d(TAG, "setPushToken " + token);
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
