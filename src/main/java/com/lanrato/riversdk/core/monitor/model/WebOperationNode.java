/*
 * One recorded WebView operation: its type, the operation name, an extra parameter string and the
 * formatted time it was recorded. WebOperationTrackManager queues these and WebOperationsDao
 * stores them.
 */
package com.lanrato.riversdk.core.monitor.model;

public class WebOperationNode {
    private String type;
    private String operation;
    private String extentParam;
    private String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam;
        this.oprationTime = oprationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOprationTime() {
        return oprationTime;
    }
}
