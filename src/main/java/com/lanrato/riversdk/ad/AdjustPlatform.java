/*
 * Adapts the Adjust library to ADPlatform. init builds an AdjustConfig from the ADConfig key, the
 * environment extra entry and the mapped log level, starts Adjust, and registers listeners that
 * turn Adjust's success and failure reports into string maps. Every tracked event gets a numeric
 * callback id from a shared counter. When a caller supplies an OnEventCallback, it is stored under
 * that id in callbackMap, and the listeners look it up by the id Adjust echoes back. Only pause
 * and resume are forwarded to Adjust; the other lifecycle methods do nothing.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AdjustPlatform implements ADPlatform {

    public static final String ADGROUP = "adGroup";
    public static final String ADID = "adid";
    public static final String CALLBACK_ID = "callbackId";
    public static final String CAMPAIGN = "campaign";
    public static final String CLICK_LABEL = "clickLabel";
    public static final String CREATIVE = "creative";
    public static final String ENVIRONMENT = "environment";
    public static final String JSON_RESPONSE = "jsonResponse";
    public static final String MSG = "msg";
    public static final String NETWORK = "network";
    public static final String PRODUCTION = "production";
    public static final String SANDBOX = "sandbox";
    public static final String TAG = "AdjustPlatform";
    public static final String TRACKER_NAME = "trackerName";
    public static final String TRACKER_TOKEN = "trackerToken";
    public static final String WILL_RETRY = "willRetry";
    private Context mContext;
    /**
     * Both public trackEvent overloads draw from this counter, so ids are unique per instance: the
     * first event gets "100" and the next "101", whether or not it has a callback. callbackMap is
     * filled only by the callback overload, so the listeners skip ids of events tracked without a
     * callback.
     */
    private final AtomicLong nextCallbackId = new AtomicLong(100);
    //callbackId & OnEventCallback
    private Map<String, OnEventCallback> callbackMap = new HashMap<>();

    /**
     * Maps the SDK's LogLevel onto Adjust's enum one to one; any value no case matches falls
     * through to VERBOSE.
     */
    private com.adjust.sdk.LogLevel getRealLogLevel(LogLevel l) {
        switch (l) {
            case VERBOSE:
                return com.adjust.sdk.LogLevel.VERBOSE;
            case DEBUG:
                return com.adjust.sdk.LogLevel.DEBUG;
            case INFO:
                return com.adjust.sdk.LogLevel.INFO;
            case WARN:
                return com.adjust.sdk.LogLevel.WARN;
            case ERROR:
                return com.adjust.sdk.LogLevel.ERROR;
            case ASSERT:
                return com.adjust.sdk.LogLevel.ASSERT;
            case SUPRESS:
                return com.adjust.sdk.LogLevel.SUPRESS;
        }
        return com.adjust.sdk.LogLevel.VERBOSE;
    }

    @Override
    public void addPublicData(String key, String value) {
        // Adjust stores the pair as a session callback parameter rather than on one event.
        Adjust.addSessionCallbackParameter(key, value);
    }

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public String getSDKVersion() {
        return Adjust.getSdkVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        // Returns Adjust's adid; the Context argument is not used.
        return Adjust.getAdid();
    }

    @Override
    public void init(Context appContext, final ADConfig config) {
        LogHelper.d(TAG, "AdjustPlatform init");
        mContext = appContext;
        String appToken = config.getDevKey();
        // The key passed to ADConfig serves as the Adjust app token, and the environment comes
        // from the extra entry named environment, e.g. production or sandbox.
        String environment = config.getExtraConfig().get(ENVIRONMENT);
        AdjustConfig adjustConfig = new AdjustConfig(appContext, appToken, environment);
        // The attribution listener is registered only when a ConversionListener is set at init
        // time. When attribution arrives, it copies eight attribution fields into a string map and
        // reads the listener from config again to deliver the map through onAppOpenAttribution.
        if (config.getConversionListener() != null) {
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Map<String, String> attMap = new HashMap<>();
                    attMap.put(TRACKER_TOKEN, attribution.trackerToken);
                    attMap.put(TRACKER_NAME, attribution.trackerName);
                    attMap.put(NETWORK, attribution.network);
                    attMap.put(CAMPAIGN, attribution.campaign);
                    attMap.put(ADGROUP, attribution.adgroup);
                    attMap.put(CREATIVE, attribution.creative);
                    attMap.put(CLICK_LABEL, attribution.clickLabel);
                    attMap.put(ADID, attribution.adid);
                    config.getConversionListener().onAppOpenAttribution(attMap);
                }
            });
        }
        adjustConfig.setLogLevel(getRealLogLevel(config.getLogLevel()));
        // Forwards ADConfig's delayInitTime unchanged, which is 0.0 unless it was set.
        adjustConfig.setDelayStart(config.getDelayInitTime());

        Adjust.onCreate(adjustConfig);

        //设置监听
        adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                // A null report is dropped. Otherwise the callback found under the echoed
                // callbackId, if any, receives adid, msg, callbackId and jsonResponse as strings.
                if (eventSuccessResponseData == null) {
                    return;
                }
                String callbackId = eventSuccessResponseData.callbackId;
                OnEventCallback callback = callbackMap.remove(callbackId);
                if (callback != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put(ADID, eventSuccessResponseData.adid);
                    params.put(MSG, eventSuccessResponseData.message);
                    params.put(CALLBACK_ID, eventSuccessResponseData.callbackId);
                    params.put(JSON_RESPONSE, eventSuccessResponseData.jsonResponse.toString());

                    callback.onEventTrackSuccess(params);
                }
            }
        });
        adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                // Follows the success path and adds willRetry as "1" when Adjust will retry the
                // event or "0" otherwise, then calls onEventTrackFailure.
                if (eventFailureResponseData == null) {
                    return;
                }
                String callbackId = eventFailureResponseData.callbackId;
                OnEventCallback callback = eventFailureResponseData.willRetry
                        ? callbackMap.get(callbackId) : callbackMap.remove(callbackId);
                if (callback != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put(ADID, eventFailureResponseData.adid);
                    params.put(MSG, eventFailureResponseData.message);
                    params.put(CALLBACK_ID, eventFailureResponseData.callbackId);
                    params.put(JSON_RESPONSE, eventFailureResponseData.jsonResponse.toString());
                    params.put(WILL_RETRY, eventFailureResponseData.willRetry ? "1" : "0");

                    callback.onEventTrackFailure(params);
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        // Adjust learns of pauses and resumes only here, so every Activity should forward onPause
        // and onResume for session tracking.
        Adjust.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // Events without a callback still use up an id, so the id sequence stays shared with the
        // callback overload.
        String callbackId = String.valueOf(nextCallbackId.getAndIncrement());
        trackEvent(callbackId, eventName, params);
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        Adjust.setPushToken(token, context);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, OnEventCallback onEventCallback) {
        long newCallbackId = nextCallbackId.getAndIncrement();
        String callbackId = String.valueOf(newCallbackId);
        // A null callback is not stored, so the event is still tracked but nothing is notified.
        if (onEventCallback != null) {
            callbackMap.put(callbackId, onEventCallback);
        }
        trackEvent(callbackId, eventName, params);
    }

    /**
     * Builds the Adjust event: each non-null value becomes a callback parameter via toString, e.g.
     * {level=5, name=null} adds only level="5". The id is then set so the listeners can find the
     * caller's callback. params must not be null, since its keySet is iterated.
     */
    private void trackEvent(String callbackId, String eventName, Map<String, Object> params) {
        AdjustEvent event = new AdjustEvent(eventName);
        //给打点信息附加上事件参数
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            event.addCallbackParameter(key, value.toString());
        }
        event.setCallbackId(callbackId);
        Adjust.trackEvent(event);
    }
}
