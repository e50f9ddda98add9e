/*
 * One event destined for a single target. When the dispatcher runs it, track uploads the inherited
 * name and data, using the listener-taking overload only when a listener was set.
 */
package com.lanrato.riversdk.analytics;

public class SingleAnalyticsLog extends AbstractLog {

    public static final String TAG = "SingleAnalyticsLog";

    protected AnalyticsListener analyticsListener;
    /**
     * Fixed at construction: the broadcast path passes each registered target, and the targeted
     * path passes the caller's target.
     */
    protected final AnalyticsTarget analyticsTarget;

    /**
     * @param analyticsTarget 数据分析的第三方平台
     */
    public SingleAnalyticsLog(AnalyticsTarget analyticsTarget) {
        this.analyticsTarget = analyticsTarget;
    }

    public AnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }

    public AnalyticsTarget getAnalyticsTarget() {
        return analyticsTarget;
    }

    /**
     * 设置上报回调（不设置表示不需要回调）
     */
    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    /**
     * 由EventTask调用，实现Log的抽象方法
     */
    @Override
    void track() {
        if (analyticsListener != null) {
            //关键调用，调用对应平台来进行上报
            analyticsTarget.trackEvent(eventName, data, analyticsListener);
        } else {
            analyticsTarget.trackEvent(eventName, data);
        }

    }

}
