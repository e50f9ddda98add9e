/*
 * Notifies every track listener with the whole EventLog, then queues one EventTask per target
 * entry on the shared EventDispatcher.
 */
package com.lanrato.riversdk.analytics;

import java.util.List;

public class DefaultChannel implements Channel{

    @Override
    public void enqueue(EventLog log) {

        // Listeners are skipped only when SKIP_TRACK_LISTENER is the sole flag.
        if (log.trackListenerList != null &&  !AnalyticsFlags.isSkipTrackListener(log.getFlags())) {
            for (TrackListener trackListener : log.trackListenerList) {
                trackListener.onTrack(log);
            }
        }

        List<SingleAnalyticsLog> list = log.getLogList();
        for (SingleAnalyticsLog singleAnalyticsLog : list) {
            EventDispatcher.getInstance().addTask(new EventTask(singleAnalyticsLog));
        }

    }
}
