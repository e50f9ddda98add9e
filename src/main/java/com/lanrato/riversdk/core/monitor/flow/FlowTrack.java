/*
 * A tracked business flow (login, purchase): its name and the id that tags its events.
 */
package com.lanrato.riversdk.core.monitor.flow;

public interface FlowTrack {

    String getFlowName();

    String getFlowId();
}
