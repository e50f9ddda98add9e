/*
 * Groups one event name and its flags with a list of per-target SingleAnalyticsLog entries plus
 * the listeners to notify. RiverUnionAnalytics fills it and the validator checks it.
 * DefaultChannel then hands the listeners the whole log and passes the entries to the dispatcher.
 */
package com.lanrato.riversdk.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件数据。主要为事件名eventName，事件参数相关的信息封装
 */
public class EventLog extends Log {
    //事件参数
    private List<SingleAnalyticsLog> logList = new ArrayList<>();
    //事件名称
    private String eventName;

    /**
     * 事件标志，见 AnalyticsFlags
     */
    private int flags;

    /**
     * Set by RiverUnionAnalytics to its own listener list, not a copy, before the log is posted.
     */
    protected List<TrackListener> trackListenerList;

    public void addSingleAnalyticsLog(SingleAnalyticsLog singleAnalyticsLog) {
        this.logList.add(singleAnalyticsLog);
    }

    public String getEventName() {
        return eventName;
    }

    public int getFlags() {
        return flags;
    }

    public List<SingleAnalyticsLog> getLogList() {
        return logList;
    }

    public List<TrackListener> getTrackListenerList() {
        return trackListenerList;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLogList(List<SingleAnalyticsLog> logList) {
        this.logList = logList;
    }

    public void setTrackListenerList(List<TrackListener> trackListenerList) {
        this.trackListenerList = trackListenerList;
    }

    @Override
    public String toString() {
        return "EventLog{" +
                "logList=" + logList +
                ", eventName='" + eventName + '\'' +
                ", flags=" + flags +
                ", trackListenerList=" + trackListenerList +
                '}';
    }

    /**
     * Sends each entry's data straight to its target on the calling thread. It always omits the
     * listener and uses this log's event name rather than the entry's.
     */
    @Override
    public void track() {
        // 多个日志汇总
        List<SingleAnalyticsLog> list = logList;
        for (SingleAnalyticsLog log : list) {
            //获取对应的第三方数据平台
            AnalyticsTarget analyticsTarget = log.analyticsTarget;
            analyticsTarget.trackEvent(eventName, log.getData());
        }
    }
}
