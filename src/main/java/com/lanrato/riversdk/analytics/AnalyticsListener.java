/*
 * Receives success or failure of a single target's event upload.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

public interface AnalyticsListener {
    void onEventTrackFailure(Map<String, String> params);

    void onEventTrackSuccess(Map<String, String> params);
}
