/*
 * Rule: when every event in conditions has been reported, report reportName once.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

public class MultiCondition {
    private List<String> conditions;
    private String reportName;

    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
