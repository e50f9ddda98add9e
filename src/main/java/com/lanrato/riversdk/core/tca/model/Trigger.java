/*
 * Describes one configured trigger: an event name and optional value that fire a named tcaAction
 * with id tcaActionId, plus flags for asking a server first, locking, and a stage. match tests an
 * incoming event against it and isValid checks the fields needed to act. Equality uses id, event
 * name, event value and action name, with hashCode built from the same four, so triggers work as
 * set or map keys.
 */
package com.lanrato.riversdk.core.tca.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.Objects;

public class Trigger {
    private String eventName;
    private String eventNameCN;
    private boolean isSetEventValue;
    private String eventValue;
    private String eventType;
    private String tcaAction;
    private int tcaActionId;
    private boolean isAsk;
    private boolean isLock;
    private int stage;

    public Trigger() {
    }

    /**
     * The name must match exactly, and the value is compared only when isSetEventValue is set, so
     * a trigger without a value matches any value for its name; for example, with name "pay" and
     * no value set, match(x, "pay", "6") is true.
     */
    public boolean match(String pType, String pName, String pValue) {
        if (!this.getEventName().equals(pName)) {
            return false;
        } else {
            return this.isSetEventValue ? this.getEventValue().equals(pValue) : true;
        }
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventNameCN() {
        return eventNameCN;
    }

    public void setEventNameCN(String eventNameCN) {
        this.eventNameCN = eventNameCN;
    }

    public boolean isSetEventValue() {
        return isSetEventValue;
    }

    public void setSetEventValue(boolean setEventValue) {
        isSetEventValue = setEventValue;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public void setTcaAction(String tcaAction) {
        this.tcaAction = tcaAction;
    }

    public int getTcaActionId() {
        return tcaActionId;
    }

    public void setTcaActionId(int tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public boolean isAsk() {
        return isAsk;
    }

    public void setAsk(boolean ask) {
        isAsk = ask;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Green channel simply means isAsk is false; no other field affects it.
     */
    public boolean isGreenChannel() {
        return !this.isAsk;
    }

    /**
     * A trigger is usable only with a nonzero action id and a non-empty event name and action
     * name; the event value may be empty.
     */
    public boolean isValid() {
        return this.tcaActionId != 0 && StringVerifyUtil.isNotEmpty(this.getEventName()) && StringVerifyUtil.isNotEmpty(this.getTcaAction());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Trigger)) {
            return false;
        } else {
            Trigger trigger = (Trigger)obj;
            // eventNameCN, isSetEventValue, isAsk, isLock and stage are ignored, so two triggers
            // that differ only in those fields are equal.
            if (this.getTcaActionId() == trigger.getTcaActionId() && this.getEventName().equals(trigger.getEventName()) && Objects.equals(this.getEventValue(), trigger.getEventValue()) && this.getTcaAction().equals(trigger.getTcaAction())) {
                return true;
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.getEventName(), this.getEventValue(), this.getTcaAction(), this.getTcaActionId()});
    }

    @Override
    public String toString() {
        return "Trigger{eventName='" + this.eventName + '\'' + ", eventNameCN='" + this.eventNameCN + '\'' + ", isSetEventValue=" + this.isSetEventValue + ", eventValue='" + this.eventValue + '\'' + ", tcaAction='" + this.tcaAction + '\'' + ", isAsk=" + this.isAsk + ", isLock=" + this.isLock + ", stage=" + this.stage + '}';
    }
}
