/*
 * Decides which prediction events to report to Firebase Analytics by reading boolean Remote Config
 * flags. It also keeps the condition-event config parsed in memory and persisted through
 * FirebaseDao. The two check methods accept an older parallel-array format or a newer object
 * format. In both, an event is reported only when its flag is true and, unless repeats are
 * allowed, EventDao has no record of it. setConditionEvent fills both the cache and the store;
 * getConditionEvent reads the cache first and falls back to the stored string.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;

public class RemoteConfigManager {

    public static final String TAG = "RemoteConfigManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static RemoteConfigManager instance = null;
    /**
     * In-memory copy of the condition config, null until it is set or first loaded successfully.
     */
    private ConditionEvent conditionEvent;

    private RemoteConfigManager() {

    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 传入一个预测事件信息，从firebase 获取到相应的配置信息并进行相应的事件触发
     *
     * @param predictionEvent {["ld_show_testa", "ld_show_testb"], ["testa", "testb"]}
     */
    public void checkPredictionEvent(Context context, String predictionEvent) {
        LogHelper.w(TAG, "predictionEvent:\n" + JsonUtil.formatJson(predictionEvent));
        if (TextUtils.isEmpty(predictionEvent)) return;
        String checkPoint;
        String reportEvent;

        try {
            // Index 0 holds Remote Config flag keys and index 1 the events to report, paired by
            // position: for [["a","b"],["x","y"]], flag a gates x and flag b gates y.
            JSONArray jsonArray = new JSONArray(predictionEvent);
            JSONArray checkArray = jsonArray.optJSONArray(0);
            JSONArray reportArray = jsonArray.optJSONArray(1);
            // Unequal lengths mean the pairs cannot be matched, so nothing at all is reported.
            if (checkArray.length() != reportArray.length()) {
                LogHelper.w(TAG, "warning:Firebase remote config predictionfunc not match");
                return;
            }

            for (int i = 0; i < checkArray.length(); i++) {
                checkPoint = checkArray.getString(i);
                LogHelper.i(TAG, "checkPoint:" + checkPoint);
                FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                reportEvent = reportArray.getString(i);
                boolean isHasReportEvent = EventDao.getInstance().hasReportedEvent(context, reportEvent);

                // Reports only when the flag reads true and EventDao has no record of the event; a
                // flag key absent from Remote Config reads false.
                if (mFirebaseRemoteConfig.getBoolean(checkPoint)
                        && !isHasReportEvent) {
                    LogHelper.i(TAG, "checkPoint:" + checkPoint + "_value:"
                            + mFirebaseRemoteConfig.getBoolean(checkPoint) + " reportEvent:" + reportEvent);

                    RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportEvent, null, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传入一个预测事件信息，从firebase 获取到相应的配置信息并进行相应的事件触发
     * 新的数据格式
     */
    public void checkPredictionEvents(Context context, String predictionEvents) {
        LogHelper.w(TAG, "checkPredictionEvents:\n" + JsonUtil.formatJson(predictionEvents));
        if (TextUtils.isEmpty(predictionEvents)) {
            return;
        }

        try {
            SingleCondition[] singleConditions = GsonWrapper.getGson().fromJson(predictionEvents, SingleCondition[].class);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            String eventName;
            String reportName;
            for (SingleCondition singleCondition : singleConditions) {
                eventName = singleCondition.getEventName();
                reportName = singleCondition.getReportName();
                /**
                 * 是否需要重复进行打点上报
                 */
                boolean canRepeat = "1".equals(singleCondition.getRepeat()) ? true : false;
                /**
                 * 是否之前已经进行过事件的上报
                 */
                boolean isHasReportEvent = EventDao.getInstance().hasReportedEvent(context, reportName);
                if (mFirebaseRemoteConfig.getBoolean(eventName) && (canRepeat || !isHasReportEvent)) {

                    LogHelper.i(TAG, "checkPoint:" + eventName + "_value:"
                            + mFirebaseRemoteConfig.getBoolean(eventName) + " reportEvent:" + reportName + " has been executed");

                    RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportName, null, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConditionEvent getConditionEvent(Context context) {
        // The cached value wins, so a stored config is parsed only once unless setConditionEvent
        // replaces it.
        if (conditionEvent != null) {
            return conditionEvent;
        }

        String conditionEventConfig = FirebaseDao.getInstance().getConditionEventConfig(context);
        try {
            conditionEvent = GsonWrapper.getGson().fromJson(conditionEventConfig, ConditionEvent.class);
            return conditionEvent;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a per-app key from the package name with its dots removed: com.example.game gives
     * condition_comexamplegame.
     */
    public static String getConditionKey(Context context) {
        String packageName = PackageUtil.getPackageName(context);
        packageName = packageName.replace(".", "");
        String key = "condition_" + packageName;
        LogHelper.i(TAG, "condition event key=" + key);
        return key;
    }

    /**
     * Same scheme as getConditionKey with a popup_config_ prefix, for example
     * popup_config_comexamplegame.
     */
    public static String getPopupKey(Context context) {
        String packageName = PackageUtil.getPackageName(context);
        packageName = packageName.replace(".", "");
        String key = "popup_config_" + packageName;
        LogHelper.i(TAG, "condition event key=" + key);
        return key;
    }

    public void setConditionEvent(Context context, String conditionEvent) {
        LogHelper.w(TAG, "remoteconfig conditionEvent:\n" + JsonUtil.formatJson(conditionEvent));
        if (TextUtils.isEmpty(conditionEvent)) {
            return;
        }
        try {
            // Parsing comes before persisting, so a string that fails to parse is neither cached
            // nor stored, and the previous config stays.
            this.conditionEvent = GsonWrapper.getGson().fromJson(conditionEvent, ConditionEvent.class);
            FirebaseDao.getInstance().setConditionEventConfig(context, conditionEvent);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
