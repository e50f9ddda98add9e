/*
 * Forwards events to ADPlatformManager keyed by AppsFlyerPlaformFactory.class, the same routing
 * TiktokDataAnalytics uses with a different factory class. The listener variant wraps the caller's
 * AnalyticsListener in an OnEventCallback.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.ad.OnEventCallback;
import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.ad.ADPlatformManager;
import com.lanrato.riversdk.core.ad.AppsFlyerPlaformFactory;

import java.util.Map;

class AppsFlyerAnalytics implements AnalyticsTarget {


    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // This call is fire-and-forget: with no callback, success or failure is not visible to the
        // caller.
        ADPlatformManager.getInstance().trackEvent(AppsFlyerPlaformFactory.class, eventName, data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, final AnalyticsListener analyticsListener) {
        // The anonymous callback captures analyticsListener, which is why the parameter is final;
        // a null listener silently drops both results.
        ADPlatformManager.getInstance().trackEvent(AppsFlyerPlaformFactory.class, eventName, data, new OnEventCallback() {
            @Override
            public void onEventTrackSuccess(Map<String, String> datas) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackSuccess(datas);
                }
            }

            @Override
            public void onEventTrackFailure(Map<String, String> errorDatas) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackFailure(errorDatas);
                }
            }
        });
    }

    @Override
    @NonNull
    public String getName() {
        return "AppsFlyer";
    }
}
