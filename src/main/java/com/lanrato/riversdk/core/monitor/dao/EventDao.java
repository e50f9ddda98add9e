/*
 * Singleton store for analytics bookkeeping, kept in the EVENT_RECORD_STORAGE preferences file.
 * The SharePrefUtil getters and setters all delegate to ApplicationPrefUtils with that file name
 * fixed, so callers pass only a key. The helpers below build on them: one keeps a per-period long
 * under PREF_LAST_THROUGH_TIME, and the others mark events as reported by storing "1" under the
 * event name. Event names therefore share one key space with PREF_LAST_THROUGH_TIME and with any
 * bundle keys written by setBundle.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

/**
 * 用来管理打点事件相关信息
 */
public class EventDao implements SharePrefUtil {
    public static final String TAG = "EventDao";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile EventDao instance;
    private static final String EVENT_RECORD_STORAGE = "EVENT_RECORD_STORAGE";
    private static final String PREF_LAST_THROUGH_TIME = "PREF_LAST_THROUGH_TIME";

    private EventDao() {
    }

    public static EventDao getInstance() {
        // The outer check skips locking after the first call; the inner check stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultVal) {
        return ApplicationPrefUtils.getBoolean(context, EVENT_RECORD_STORAGE, key, defaultVal);
    }

    @Override
    public int getInt(Context context, String key, int defaultVal) {
        return ApplicationPrefUtils.getInt(context, EVENT_RECORD_STORAGE, key, defaultVal);
    }

    @Override
    public long getLong(Context context, String key, long defaultVal) {
        return ApplicationPrefUtils.getLong(context, EVENT_RECORD_STORAGE, key, defaultVal);
    }

    @Override
    public String getString(Context context, String key, String defaultVal) {
        return ApplicationPrefUtils.getString(context, EVENT_RECORD_STORAGE, key, defaultVal);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // The bundle goes into the same storage file as the keyed setters below.
        ApplicationPrefUtils.setBundle(context, EVENT_RECORD_STORAGE, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, EVENT_RECORD_STORAGE, key, value);
    }

    /**
     * 保存当前的流量消耗和
     * @param context 上下文信息
     * @param throughTime 需要保存的流量消耗
     */
    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        setLong(context, PREF_LAST_THROUGH_TIME, throughTime);
    }

    /**
     * 获取上次保存的流量消耗
     * @param context 上下文信息
     * @return 上次保存的流量消耗
     */
    public long getThroughTimeInPeroid(Context context) {
        long throughTime = getLong(context, PREF_LAST_THROUGH_TIME, 0);
        // A missing key yields 0 through the default, and a negative stored value is clamped, so
        // -5 read back becomes 0.
        if (throughTime >= 0) {
            return throughTime;
        } else {
            return 0;
        }
    }

    /**
     * 判读某个事件是否上报过
     * @param context 上下文信息
     * @param event 事件名
     * @return true代表上报过，false代表未上报
     */
    public boolean hasReportedEvent(Context context, String event) {
        // Any non-empty string counts as reported, not just the "1" written by recordEvent; an
        // absent key falls back to "" and gives false.
        String value = getString(context, event, "");
        return !TextUtils.isEmpty(value);
    }

    /**
     * 标记某个事件上报过
     * @param context 上下文信息
     * @param event 上报过的事件名
     */
    public void recordEvent(Context context, String event) {
        // Repeating the call only rewrites the same value.
        setString(context, event, "1");
    }
}
