/*
 * Observes each whole EventLog before its per-target uploads are queued.
 */
package com.lanrato.riversdk.analytics;

public interface TrackListener {
    void onTrack(EventLog eventLog);
}
