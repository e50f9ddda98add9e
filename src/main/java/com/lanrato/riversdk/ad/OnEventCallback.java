/*
 * Callbacks reporting whether an ad platform tracked an event.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

public interface OnEventCallback {
    void onEventTrackFailure(Map<String, String> params);

    void onEventTrackSuccess(Map<String, String> eventParams);
}
