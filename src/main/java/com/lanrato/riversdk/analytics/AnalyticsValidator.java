package com.lanrato.riversdk.analytics;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.List;

public class AnalyticsValidator {
    public static final String LOG_TAG = "RiverUnionAnalytics";

    /**
     * Rejects a log that is null or has no event name or log list, logging a warning. Otherwise it
     * replaces each entry's null data with an empty map so targets get an empty map instead of
     * null.
     */
    public static boolean validateLog(EventLog log) {
        if (log == null) {
            LogHelper.w(LOG_TAG, "event params is null!");
            return false;
        }

        if (log.getEventName() == null) {
            LogHelper.w(LOG_TAG, "eventName is null!");
            return false;
        }

        List<SingleAnalyticsLog> logList = log.getLogList();
        if (logList == null) {
            LogHelper.w(LOG_TAG, "event params is null!");
            return false;
        }

        // An empty list passes, so an event with no targets still goes on to listeners.
        for (SingleAnalyticsLog singleAnalyticsLog : logList) {
            if (singleAnalyticsLog.data == null) {
                singleAnalyticsLog.data =  new HashMap<>();
            }
        }

        return true;
    }
}
