/*
 * Sends tracked events into the analytics service that RiverDataMonitor hands it at init. An event
 * of a type goes out under the type's name with its data held under the event name, e.g.
 * trackEvent("custom_sdk_ui", "score_log", {..}) sends "custom_sdk_ui" with {"score_log": {..}}.
 * Game events send their value under the event name and ask the interceptor for player
 * properties instead of the common ones. Event interceptors can drop a typed event first.
 * Channels extend this class (e.g. to trigger their own actions) and call the super methods.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.analytics.AnalyticsFlags;
import com.lanrato.riversdk.analytics.AnalyticsService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.interceptor.EventInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackEventHandler {
    private static final String TAG = "TrackEventHandler";

    private AnalyticsService analyticsService;

    private final List<EventInterceptor> eventInterceptors = new CopyOnWriteArrayList<>();

    public void setAnalyticsService(AnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }

    public void addEventInterceptor(EventInterceptor interceptor) {
        if (interceptor != null) {
            eventInterceptors.add(interceptor);
        }
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, (Map<String, Object>) null);
    }

    public void trackEvent(String eventType, String eventName) {
        trackEvent(eventType, eventName, null);
    }

    public void trackEvent(String eventName, Map<String, Object> data) {
        Map<String, Object> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }
        send(eventName, params, 0);
    }

    public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
        Map<String, Object> params = new HashMap<>();
        params.put(eventName, data == null ? new HashMap<String, Object>() : new HashMap<>(data));
        for (EventInterceptor interceptor : eventInterceptors) {
            if (interceptor.intercept(eventType, params)) {
                LogHelper.w(TAG, "event intercepted: eventType=" + eventType + ", eventName=" + eventName);
                return;
            }
        }
        send(eventType, params, 0);
    }

    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        Map<String, Object> params = new HashMap<>();
        params.put(eventName, eventValue);
        send(eventType, params, AnalyticsFlags.IGNORE_COMMON_PROPERTIES | AnalyticsFlags.APPEND_PLAYER_PROPERTIES);
    }

    private void send(String eventName, Map<String, Object> params, int flags) {
        if (analyticsService == null) {
            LogHelper.w(TAG, "analytics not initialized, drop event " + eventName);
            return;
        }
        if (eventName == null) {
            LogHelper.w(TAG, "eventName is null!");
            return;
        }
        analyticsService.trackEvent(eventName, params, flags);
    }
}
