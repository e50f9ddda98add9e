/*
 * Stores the name of every tracked event in the local EventDao table, so that later checks, such
 * as multi conditions, can ask whether an event has ever been reported.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;

import com.lanrato.riversdk.analytics.EventLog;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

/**
 * 记录event表中的数据的监听器
 */
public class RecordEventListener implements TrackListener {

    private Context context;

    public RecordEventListener(Context context) {
        // Only the application context is kept, so the listener never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onTrack(EventLog eventLog) {
        // 每次埋点均需把Event添加至本地数据库，用于数据重复逻辑判断
        EventDao.getInstance().recordEvent(context, eventLog.getEventName());
    }
}
