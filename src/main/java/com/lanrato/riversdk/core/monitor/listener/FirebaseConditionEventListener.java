/*
 * Watches tracked events and, when remote-config rules are met, sends extra derived events to the
 * Firebase target only. onTrack picks the first log in an EventLog aimed at Firebase and passes
 * its name and data to handleConditions. handleConditions loads the ConditionEvent, skips the
 * SDK's internal event names and checks the isWork switch. Single conditions fire on a count
 * threshold read from the event data, or once another event has been reported; multi conditions
 * fire once every listed event has been recorded. Every firing goes through reportNewEvent, and
 * duplicates are suppressed by asking RiverDataMonitor and EventDao what was already reported.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.analytics.EventLog;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import java.util.List;
import java.util.Map;

public class FirebaseConditionEventListener implements TrackListener {

    public static final String TAG = "FirebaseConditionEventListener";

    private void handleConditions(String eventName, Map<String, Object> dataLogMap) {
        Context context = RiverSDKApplicationProxy.getContext();
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(context);
        // Events named custom_sdk_ui, custom_sdk_failed and custom_sdk_statistics never reach
        // condition matching, whatever the remote config says.
        if ("custom_sdk_ui".equals(eventName) ||
                "custom_sdk_failed".equals(eventName) ||
                "custom_sdk_statistics".equals(eventName)) {
            return;
        }

        if (conditionEvent == null) return;
        // Only the exact string "1" enables processing; null, "0" or any other value returns
        // early.
        if (!"1".equals(conditionEvent.getIsWork())) {
            LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
            return;
        }

        List<SingleCondition> singleConditionList = conditionEvent.getSingleConditions();
        List<MultiCondition> multiConditionList = conditionEvent.getMultiConditions();

        // Exceptions from either pass are caught here so a malformed rule cannot break the
        // caller's tracking; an exception in the single pass also skips the multi pass for this
        // event.
        try {
            if (singleConditionList != null && !singleConditionList.isEmpty()) {
                handleSingleConditions(context, eventName, singleConditionList, dataLogMap);
            }

            if (multiConditionList != null && !multiConditionList.isEmpty()) {
                handleMultiConditions(context, multiConditionList, dataLogMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only conditions whose event name equals the reported one are evaluated. A numeric condition
     * is a threshold: the value stored in the event data under the event's own name must be at
     * least that number. A non-numeric condition names another event that must already have been
     * reported.
     */
    private void handleSingleConditions(Context context, String eventName, List<SingleCondition> singleConditionList, Map<String, Object> dataLogMap) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventName);
        /* 若上报的事件名与condition中的事件名不匹配，继续下一个condition  */
        for (SingleCondition singleCondition : singleConditionList) {
            if (!eventName.equals(singleCondition.getEventName())) {
                continue;
            }

            // With repeat "1" the report name fires every time the condition holds; otherwise it
            // fires only if it has never been reported before.
            boolean isRepeat = "1".equals(singleCondition.getRepeat());
            String condition = singleCondition.getCondition();
            String reportName = singleCondition.getReportName();

            boolean hasReportedNew = RiverDataMonitor.getInstance().hasReportedEvent(reportName);

            try {
                // If the condition is not a number, control jumps to the outer catch, which
                // handles the prerequisite-event form.
                int eventCount = Integer.parseInt(condition);
                // The data value must be a String. For example, condition "5" with data value "7"
                // passes because 7 >= 5, while "3" skips this condition; a missing or empty value
                // skips it too.
                String num = (String) dataLogMap.get(eventName);
                if (TextUtils.isEmpty(num)) continue;

                try {
                    if (Integer.parseInt(num) < eventCount) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }

                if (isRepeat || !hasReportedNew) {
                    reportNewEvent(context, reportName);
                }

            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "the condition is not number!");
                // For example, condition "level_up" makes reportName fire only after level_up has
                // been reported, under the same repeat rule as above.
                boolean hasReportedEvent = RiverDataMonitor.getInstance().hasReportedEvent(condition);
                if (hasReportedEvent && (isRepeat || !hasReportedNew)) {
                    reportNewEvent(context, reportName);
                }
            }

        }
    }

    /**
     * A multi condition fires when every listed event exists in EventDao's local record, which
     * RecordEventListener fills on each track. There is no repeat flag here: a report name that
     * was already reported is never sent again.
     */
    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList, Map<String, Object> dataLogMap) {
        LogHelper.i(TAG, "handleMultiConditions");

        for (MultiCondition multiCondition : multiConditionList) {
            List<String> conditionList = multiCondition.getConditions();
            // An empty or null list is skipped so that it can never count as met.
            if (conditionList == null || conditionList.isEmpty()) {
                continue;
            }

            boolean isReached = true;
            // The check stops at the first missing event, so list order only changes how many
            // lookups are made.
            for (String condition : conditionList) {
                boolean hasReported = EventDao.getInstance().hasReportedEvent(context, condition);
                if (!hasReported) {
                    isReached = false;
                    break;
                }
            }

            if (isReached) {
                String reportName = multiCondition.getReportName();
                boolean hasReportedEvent = RiverDataMonitor.getInstance().hasReportedEvent(reportName);
                if (!hasReportedEvent) {
                    reportNewEvent(context, reportName);
                }
            }
        }
    }


    @SuppressLint("MissingPermission")
    private void reportNewEvent(Context context, String reportName) {
        // An empty report name means the remote config entry is incomplete; nothing is tracked.
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }

        LogHelper.w(TAG, "report new event name=" + reportName);
        // The derived event goes to the Firebase provider only, with no parameters.
        RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportName, null, 0, null);
    }

    @Override
    public void onTrack(EventLog eventLog) {
        List<SingleAnalyticsLog> singleAnalyticsLogList = eventLog.getLogList();
        // Providers are matched by name. The break makes conditions run at most once per EventLog,
        // even when several logs target Firebase.
        for (SingleAnalyticsLog log : singleAnalyticsLogList){
            if (log.getAnalyticsTarget().getName().equals(AnalyticsProvider.FIREBASE.getName())){
                handleConditions(log.getEventName(), log.getData());
                break;
            }
        }
    }
}
