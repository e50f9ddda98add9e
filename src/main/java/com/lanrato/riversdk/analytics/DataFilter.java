/*
 * Edits an event's non-common properties in place before dispatch.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

public interface DataFilter {
    void filter(String eventName, Map<String, Object> props);
}
