/*
 * One popup ad: its id, the event name or TCA action that triggers it, and the time window
 * (epoch milliseconds) in which it is active.
 */
package com.lanrato.riversdk.core.popup;

public class PopupAdInfo {
    private String popupId;
    private String eventName;
    private String tcaActionId;
    private long adStartTime;
    private long adEndTime;

    public String getPopupId() {
        return popupId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }
}
