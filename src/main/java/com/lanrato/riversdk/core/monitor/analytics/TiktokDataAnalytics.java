/*
 * Forwards analytics events to the ADPlatformManager singleton, choosing the platform by passing
 * TiktokPlatformFactory.class as the key. The listener variant adapts the manager's
 * OnEventCallback to the caller's AnalyticsListener, and getName gives the fixed label "Tiktok".
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.OnEventCallback;
import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.ad.ADPlatformManager;
import com.lanrato.riversdk.core.ad.TiktokPlatformFactory;

import java.util.Map;

public class TiktokDataAnalytics implements AnalyticsTarget {

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // No callback is given, so success or failure is never reported back on this path.
        ADPlatformManager.getInstance().trackEvent(TiktokPlatformFactory.class, eventName, data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, final AnalyticsListener analyticsListener) {
        // The callback is wrapped rather than passed through so that a null listener is allowed:
        // each result is dropped when analyticsListener is null, and otherwise its map is handed
        // on unchanged.
        ADPlatformManager.getInstance().trackEvent(TiktokPlatformFactory.class, eventName, data,new OnEventCallback(){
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
    public String getName(){
        return "Tiktok";
    }
}
