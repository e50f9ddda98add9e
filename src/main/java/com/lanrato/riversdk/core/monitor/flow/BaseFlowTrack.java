/*
 * Base of a flow tracker: start makes a new flow id from the flow's parameter, and the id stays
 * until the next start.
 */
package com.lanrato.riversdk.core.monitor.flow;

public abstract class BaseFlowTrack<T> implements FlowTrack {

    protected String flowId;

    protected abstract void generateFlowId(T param);

    public void start(T param) {
        generateFlowId(param);
    }

    @Override
    public String getFlowId() {
        return flowId;
    }
}
