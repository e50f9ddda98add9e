/*
 * Adapts the AppsFlyer library to ADPlatform. init keeps the application context and dev key,
 * wraps the optional ConversionListener in an AppsFlyer listener, initialises AppsFlyer and
 * applies any consent setting. onCreate then starts AppsFlyer with the stored key, so init must
 * run before it. Events are logged through the stored context and are dropped with an error log if
 * init has not run. addPublicData and every lifecycle method except onCreate do nothing.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppsFlyerPlatform implements ADPlatform {

    public static final String CONSENT_ADS = "consentAds";
    public static final String CONVERSION = "conversion";
    public static final String DEEPLINK = "deeplink";
    public static final String MSG = "msg";
    public static final String TAG = "AppsFlyerPlatform";
    public static final String TYPE = "type";
    private Context mContext;
    private String mKey;

    /**
     * Set on the first conversion success, so later successes in this instance's life are not
     * forwarded again.
     */
    private AtomicBoolean onceCallback = new AtomicBoolean(false);

    /**
     * WARN becomes AppsFlyer's WARNING; any level without a case, such as ASSERT or SUPRESS, turns
     * logging off with NONE.
     */
    private AFLogger.LogLevel getRealLogLevel(LogLevel l) {
        switch (l) {
            case VERBOSE:
                return AFLogger.LogLevel.VERBOSE;
            case DEBUG:
                return AFLogger.LogLevel.DEBUG;
            case INFO:
                return AFLogger.LogLevel.INFO;
            case WARN:
                return AFLogger.LogLevel.WARNING;
            case ERROR:
                return AFLogger.LogLevel.ERROR;
            default:
                break;
        }
        return AFLogger.LogLevel.NONE;
    }

    @Override
    public void addPublicData(String key, String value) {
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

    @Override
    public String getSDKVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    @Override
    public void init(final Context appContext, final ADConfig config) {
        // The application context outlives any Activity and is reused by both trackEvent
        // overloads; a non-null value marks init as done.
        mContext = appContext.getApplicationContext();
        mKey = config.getDevKey();
        final ConversionListener conversionListener = config.getConversionListener();

        // Forwards each AppsFlyer report to the ConversionListener captured at init; when none was
        // set, every report is ignored.
        AppsFlyerConversionListener conversionListenerAgent = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (conversionListener != null) {
                    conversionListener.onAppOpenAttribution(map);
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                if (conversionListener != null) {
                    conversionListener.onAttributionFailure(s);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                if (conversionListener != null) {
                    conversionListener.onConversionDataFail(s);
                }
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Only the first success is forwarded: compareAndSet flips the flag once, and
                // later calls see true and skip the body.
                if (conversionListener != null && onceCallback.compareAndSet(false, true)) {
                    // Copies the data into a new map so the type marker can be added; a null map
                    // yields just {type=conversion}, and an existing type key is overwritten.
                    Map<String, Object> conversionMap = new HashMap<>();
                    if (map != null) {
                        for (String key : map.keySet()) {
                            conversionMap.put(key, map.get(key));
                        }
                    }
                    conversionMap.put(TYPE, CONVERSION);
                    conversionListener.onConversionDataSuccess(conversionMap);
                }
            }
        };

        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(getRealLogLevel(config.getLogLevel()));
        AppsFlyerLib.getInstance().init(mKey, conversionListenerAgent, appContext);
        // 处理额外的Consent Ads广告相关设置
        Map<String, String> extraConfig = config.getExtraConfig();
        LogHelper.i(TAG, "extraConfig: " + extraConfig);
        // Consent is applied only when extraConfig holds consentAds. The first forGDPRUser
        // argument is always true, and the second is true only for the exact string "1", so "0",
        // "true" or null all give false.
        if (extraConfig != null && extraConfig.containsKey(CONSENT_ADS)) {
            String consentAds = config.getExtraConfig().get(CONSENT_ADS);
            boolean isStatus = ("1").equals(consentAds);
            LogHelper.i(TAG, "extraConfig has key[consentAds],consentAdsStatus:" + isStatus);
            AppsFlyerConsent consent = AppsFlyerConsent.forGDPRUser(true, isStatus);
            AppsFlyerLib.getInstance().setConsentData(consent);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Uses the key saved by init; the Activity supplies the Application that AppsFlyer starts
        // with.
        AppsFlyerLib.getInstance().start(activity.getApplication(), mKey);

        // The UUID from DeviceUUIDFactory is logged and set as AppsFlyer's customer user id.
        // Android ID collection is then enabled and IMEI collection disabled.
        DeviceUUIDFactory deviceUUIDFactory = new DeviceUUIDFactory(activity);
        String deviceUUID = deviceUUIDFactory.getDeviceUUID().toString();
        LogHelper.i(TAG, deviceUUID);
        AppsFlyerLib.getInstance().setCustomerUserId(deviceUUID);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // A missing context means init has not run, so the event is logged as an error and
        // discarded.
        if (mContext == null) {
            LogHelper.e(TAG, eventName + " event tracked before init!");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(mContext, eventName, params);
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, final OnEventCallback onEventCallback) {
        if (mContext == null) {
            LogHelper.e(TAG, eventName + " evnet tracked before init!");
            return;
        }
        // Maps AppsFlyer's request listener onto OnEventCallback: an error gives a map holding
        // only msg, without the response code, and success gives an empty map. With a null
        // callback, both results are ignored.
        AppsFlyerLib.getInstance().logEvent(mContext, eventName, params, new AppsFlyerRequestListener() {
            @Override
            public void onError(int responseCode, String errorDescription) {
                if (onEventCallback != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put(MSG, errorDescription);
                    onEventCallback.onEventTrackFailure(params);
                }
            }

            @Override
            public void onSuccess() {
                if (onEventCallback != null) {
                    Map<String, String> params = new HashMap<>();
                    onEventCallback.onEventTrackSuccess(params);
                }
            }
        });
    }
}
