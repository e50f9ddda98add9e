/*
 * Central analytics service. Events are run through data filters on the calling thread and wrapped
 * into an EventLog with one entry per chosen target. The log is then validated and optionally
 * intercepted, then posted to a private handler thread where the channel notifies listeners and
 * queues per-target uploads. init must be called first, because it creates the handler thread,
 * handler and channel that every trackEvent relies on. Targets, listeners and filters are fixed at
 * init; calling init again starts another thread and appends the lists again.
 */
package com.lanrato.riversdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RiverUnionAnalytics implements AnalyticsService {

    public static final String TAG = "RiverUnionAnalytics";
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Channel channel;
    private List<AnalyticsTarget> analyticsTargetList = new ArrayList<>();
    private List<TrackListener> trackListenerList = new ArrayList<>();

    private List<DataFilter> dataFilterList = new ArrayList<>();
    private EventLogInterceptor interceptor;


    @Override
    public void init(Context context, List<TrackListener> trackListeners, List<AnalyticsTarget> analyticsTargets) {
        init(context, trackListeners, analyticsTargets, null);
    }

    @Override
    public void setEventLogInterceptor(EventLogInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // Zero flags: listeners are notified and the interceptor can drop the event.
        trackEvent(eventName, params, 0 /* no flags */);
    }

    /**
     * 初始化数据分析模块。
     *
     * @param trackListeners   监听事件的类
     * @param analyticsTargets 自定义的分析对象
     * @param dataFilters      非通用属性的过滤类
     */
    @Override
    public void init(Context context, List<TrackListener> trackListeners, List<AnalyticsTarget> analyticsTargets, List<DataFilter> dataFilters) {
        //创建子线程用于处理事件统计
        mHandlerThread = new HandlerThread("river-analytics-thread");
        // The thread must be started before getLooper returns a usable looper for the handler.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        if (trackListeners != null) {
            this.trackListenerList.addAll(trackListeners);
        }
        if (analyticsTargets != null) {
            this.analyticsTargetList.addAll(analyticsTargets);
        }

        if (dataFilters != null) {
            this.dataFilterList.addAll(dataFilters);
        }

        //使用默认通道进行转发
        channel = new DefaultChannel();
    }

    /**
     * 只发往指定分析对象的统计
     *
     * @param params     元数据。
     * @param flags      GREEN_CHANNEL 通道标识，IGNORE_COMMON_PROPERTIES 跳过通用属性
     * @param listener   上报结果回调
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> params, int flags,
                           AnalyticsTarget target, AnalyticsListener listener) {
        //依次执行数据过滤
        if (dataFilterList != null) {
            // Filters edit params in place, so the caller's map is changed; a null map is passed
            // to filters as is.
            for (DataFilter dataFilter : dataFilterList) {
                dataFilter.filter(eventName, params);
            }
        }

        //重组数据结构
        EventLog eventLog = new EventLog();
        eventLog.setEventName(eventName);
        eventLog.setFlags(flags);
        eventLog.setTrackListenerList(trackListenerList);
        // Only the given target receives this event, and only it gets the listener.
        SingleAnalyticsLog log = new SingleAnalyticsLog(target);
        log.eventName = eventName;
        log.data = params;
        log.analyticsListener = listener;
        eventLog.addSingleAnalyticsLog(log);

        trackEventAsync(eventLog);

    }


    /**
     * 发往所有分析对象的统计
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> params, int flags) {
        //依次执行数据过滤
        if (dataFilterList != null) {
            for (DataFilter dataFilter : dataFilterList) {
                dataFilter.filter(eventName, params);
            }
        }
        //重组数据结构
        EventLog eventLog = new EventLog();
        eventLog.setEventName(eventName);
        eventLog.setFlags(flags);
        // Every entry shares the same params map; with no targets registered, the log has an empty
        // list and only listeners see it.
        for (AnalyticsTarget analyticsTarget : analyticsTargetList) {
            SingleAnalyticsLog log = new SingleAnalyticsLog(analyticsTarget);
            log.eventName = eventName;
            log.data = params;
            eventLog.addSingleAnalyticsLog(log);  //集合
        }

        trackEventAsync(eventLog);

    }


    /**
     * 异步进行日志统计
     */
    private void trackEventAsync(EventLog eventLog) {
        if (!AnalyticsValidator.validateLog(eventLog)) {
            return;
        }
        // Re-set here because the broadcast overload never assigns listeners.
        eventLog.setTrackListenerList(trackListenerList);

        //对满足拦截的日志进行拦截，绿色通道不受拦截
        if (interceptor != null) {
            // The interceptor is still consulted for green-channel logs, so it sees them, but its
            // verdict is ignored for them.
            boolean greenChannel = AnalyticsFlags.isGreenChannel(eventLog.getFlags());
            if (interceptor.intercept(eventLog) && !greenChannel) {
                return;
            }
        }
        // Channel work runs on the handler thread in posting order, keeping the caller's thread
        // free.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //使用通道处理数据
                channel.enqueue(eventLog);
            }
        });

    }
}
