/*
 * Routes Adjust events through AdjustEventManager.trackGameEvent, passing both the caller's
 * eventName and the game event read from the "eventName" key of data.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.ad.AdjustEventManager;

import java.util.Map;

class AdjustForGameAnalytics extends AdjustAnalytics {
    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // data must be non-null and its "eventName" value must be a String if present, or this
        // line throws; a missing key passes null on.
        String gameEvent = (String) data.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(eventName,gameEvent,data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AnalyticsListener analyticsListener) {
        // The listener is never called; only this warning is logged.
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");
        String gameEvent = (String) data.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(eventName,gameEvent,data);
    }
}
