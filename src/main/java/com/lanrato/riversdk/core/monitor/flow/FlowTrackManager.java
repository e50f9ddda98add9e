/*
 * Holds the running flow of each name. Starting a flow replaces the earlier one of the same name.
 */
package com.lanrato.riversdk.core.monitor.flow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlowTrackManager {

    private static final Map<String, FlowTrack> flowTracks = new ConcurrentHashMap<>();

    public static <T> void startFlow(BaseFlowTrack<T> flowTrack, T param) {
        flowTrack.start(param);
        flowTracks.put(flowTrack.getFlowName(), flowTrack);
    }

    /**
     * Returns the running flow of that name, or null when none was started.
     */
    public static FlowTrack getFlowTrack(String flowName) {
        if (flowName == null) {
            return null;
        }
        return flowTracks.get(flowName);
    }
}
