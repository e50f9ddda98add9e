/*
 * Remote Config rules that derive new analytics events from reported ones: on when isWork is "1";
 * single conditions (one event reaching a count, or another event reported) and multi conditions
 * (all listed events reported).
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

public class ConditionEvent {
    private String isWork;
    private List<SingleCondition> singleConditions;
    private List<MultiCondition> multiConditions;

    public String getIsWork() {
        return isWork;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }
}
