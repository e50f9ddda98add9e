/*
 * Sends events to the Adjust backend through the AdjustEventManager singleton rather than
 * ADPlatformManager. The listener variant bridges OnEventCallback results to an optional
 * AnalyticsListener. The class is package-private, is reached through AnalyticsProvider.ADJUST,
 * and is extended by AdjustForGameAnalytics.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.ad.OnEventCallback;
import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.ad.AdjustEventManager;

import java.util.Map;

class AdjustAnalytics implements AnalyticsTarget {

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        AdjustEventManager.getInstance().trackEvent(eventName,data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, final AnalyticsListener analyticsListener) {
        // Both outcomes are forwarded with their maps unchanged, and a null analyticsListener
        // turns both callbacks into no-ops instead of failing.
        AdjustEventManager.getInstance().trackEvent(eventName,data,new OnEventCallback(){
            @Override
            public void onEventTrackSuccess(Map<String, String> datas) {
                if(analyticsListener != null){
                    analyticsListener.onEventTrackSuccess(datas);
                }
            }

            @Override
            public void onEventTrackFailure(Map<String, String> errorDatas) {
                if(analyticsListener != null){
                    analyticsListener.onEventTrackFailure(errorDatas);
                }
            }
        });
    }
    @Override
    @NonNull
    public String getName(){
        // AdjustForGameAnalytics inherits this unchanged, so both Adjust targets report this same
        // name.
        return "Adjust";
    }
}
