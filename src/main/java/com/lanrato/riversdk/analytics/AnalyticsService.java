package com.lanrato.riversdk.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * RiverSDK数据分析模块接口，用于对接各个第三方数据分析，并进行事件上传的分发等操作
 */
public interface AnalyticsService {
    /**
     * 初始化数据分析模块。
     * @param trackListeners  监听事件的类
     * @param analyticsTargets  自定义的分析对象
     * @param dataFilters  非通用属性的过滤类
     */
    void init(Context context, List<TrackListener> trackListeners, List<AnalyticsTarget> analyticsTargets, List<DataFilter> dataFilters);

    /**
     * 初始化数据分析模块。
     * @param trackListeners  监听事件的类
     * @param analyticsTargets  自定义的分析对象
     */
    void init(Context context, List<TrackListener> trackListeners,
              List<AnalyticsTarget> analyticsTargets);

    /**
     * 拦截事件。
     */
    void setEventLogInterceptor(EventLogInterceptor eventLogInterceptor);

    /**
     * 统计事件。
     * @param eventName  事件名
     * @param params  非通用属性。
     */
    void trackEvent(String eventName, Map<String, Object> params);

    /**
     * 统计事件。只发往指定的分析对象
     * @param flags   GREEN_CHANNEL 特殊通道标识 IGNORE_COMMON_PROPERTIES 跳过通用属性的获取
     */
    void trackEvent(String eventName, Map<String, Object> params, int flags, AnalyticsTarget target,
                    AnalyticsListener analyticsListener);

    /**
     * 统计事件。发往所有分析对象
     * @param flags  GREEN_CHANNEL 特殊通道标识 IGNORE_COMMON_PROPERTIES 跳过通用属性的获取
     */
    void trackEvent(String eventName, Map<String, Object> params, int flags);
}
