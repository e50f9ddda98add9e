/*
 * Sends login and purchase failures to AppsFlyer as custom events. Each call wraps one key and
 * value in a fresh single-entry map and passes it to ADPlatformManager.trackEvent, addressed to
 * the AppsFlyer factory class, under the event name for that failure kind.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.core.ad.ADPlatformManager;
import com.lanrato.riversdk.core.ad.AppsFlyerPlaformFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer helper
 */
public class AFSDKHelper {

    // Custom event for login Error
    public static final String LOGIN_EVENT_NAME = "custom_login_failed";


    // Custom event for purchase Error
    public static final String PURCHASE_EVENT_NAME = "custom_purchase_failed";


    /**
     * Record login error message
     */
    public static void reportLoginErrorInfo(Context context, String key, Object value) {
        Map<String,Object> eventMap = new HashMap<>();
        eventMap.put(key,value);
        ADPlatformManager.getInstance().trackEvent(AppsFlyerPlaformFactory.class,LOGIN_EVENT_NAME, eventMap);
    }

    /**
     * Record purchase error message
     */
    public static void reportPurchaseErrorInfo(Context context, String key, Object value) {
        // From PurchaseAnalyzeHandlerImpl, the key is a platform name such as "googlePlay" and the
        // value is a JSON string.
        Map<String,Object> eventMap = new HashMap<>();
        eventMap.put(key,value);
        ADPlatformManager.getInstance().trackEvent(AppsFlyerPlaformFactory.class,PURCHASE_EVENT_NAME, eventMap);
    }



}
