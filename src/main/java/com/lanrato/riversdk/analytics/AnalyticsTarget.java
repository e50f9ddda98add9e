/*
 * Third-party analytics destination, identified by name, that uploads events with or without a
 * listener.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

public interface AnalyticsTarget {
    //名称
    String getName();

    void trackEvent(String eventName, Map<String, Object> eventProps);

    void trackEvent(String eventName, Map<String, Object> eventProps, AnalyticsListener analyticsListener);

}
