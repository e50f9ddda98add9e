/*
 * Rule: when eventName is reported and its value reaches condition (a number), or the event named by
 * condition was reported, report reportName; repeat "1" allows reporting it more than once.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

public class SingleCondition {
    private String eventName;
    private String condition;
    private String reportName;
    private String repeat;

    public String getEventName() {
        return eventName;
    }

    public String getCondition() {
        return condition;
    }

    public String getReportName() {
        return reportName;
    }

    public String getRepeat() {
        return repeat;
    }
}
