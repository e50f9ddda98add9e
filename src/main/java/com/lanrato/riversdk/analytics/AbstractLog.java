/*
 * Holds the event name and property map that a concrete Log sends when tracked; setData keeps the
 * given map reference rather than a copy.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

public abstract class AbstractLog extends Log {

    protected Map<String, Object> data;
    protected String eventName;


    public Map<String, Object> getData() {
        return data;
    }

    public String getEventName() {
        return eventName;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
