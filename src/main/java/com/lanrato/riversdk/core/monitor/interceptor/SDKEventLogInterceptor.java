/*
 * Event-log interceptor that logs each outgoing event and then rewrites every per-target payload
 * in place; intercept always returns false. Each SingleAnalyticsLog takes one of three paths.
 * Events flagged both to ignore common properties and to append player properties go to
 * eventAppendPlayerProperties. Other AppsFlyer logs go to addAppsFlyerCommonProperties. Every
 * other target gets the public parameters merged under its own data. Both AppsFlyer paths collapse
 * a one-entry map into that same key mapped to a JSON string.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.analytics.AnalyticsFlags;
import com.lanrato.riversdk.analytics.AnalyticsUtil;
import com.lanrato.riversdk.analytics.EventLog;
import com.lanrato.riversdk.analytics.EventLogInterceptor;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.Map;

public class SDKEventLogInterceptor implements EventLogInterceptor {

    private void printEventInfo(EventLog eventLog) {
        for (SingleAnalyticsLog analyticsLog : eventLog.getLogList()) {
            LogHelper.i("SDKEventInterceptor", "analyticsTarget=" + analyticsLog.getAnalyticsTarget().getName() + ", flag=" + eventLog.getFlags() + ", eventName=" + eventLog.getEventName() + ", raw data=" + analyticsLog.getData().toString());
        }
    }

    @Override
    public boolean intercept(EventLog eventLog) {
        printEventInfo(eventLog);
        for (SingleAnalyticsLog analyticsLog : eventLog.getLogList()) {
            // Checked before the AppsFlyer test, so a flagged non-AppsFlyer log goes to
            // eventAppendPlayerProperties, returns unchanged there, and skips the public-parameter
            // merge.
            if (AnalyticsFlags.isIgnoreCommonProperties(eventLog.getFlags()) && AnalyticsFlags.isAppendPlayerProperties(eventLog.getFlags())) {
                eventAppendPlayerProperties(analyticsLog, eventLog.getFlags());
            } else if (AnalyticsUtil.isSpecifiedAnalytics(AnalyticsProvider.APPSFLYER, analyticsLog)) {
                addAppsFlyerCommonProperties(analyticsLog, eventLog.getFlags());
            } else {
                // Public params are put first and the event's data second, so an event key
                // overrides a public key of the same name.
                Map<String, Object> commonParams = TrackEventUtil.getPublicParams();
                commonParams.putAll(analyticsLog.getData());
                analyticsLog.setData(commonParams);
            }
        }
        return false;
    }
    //add user params for playerProperties events
    private void eventAppendPlayerProperties(SingleAnalyticsLog analyticsLog, int flag) {
        try {
            if (!AnalyticsUtil.isSpecifiedAnalytics(AnalyticsProvider.APPSFLYER, analyticsLog)) {
                return;
            }
            Map<String, Object> data = analyticsLog.getData();
            // Only a single-entry map is rewritten. For example, {"k": v} gets user params added,
            // the whole map is serialized, and the map is then replaced by {"k": "<that json>"}.
            if (data.size() == 1) {
                for (String key : data.keySet()) {
                    TrackEventUtil.addUserParams(data);
                    String value = GsonWrapper.getGson().toJson(data);
                    data.clear();
                    data.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addAppsFlyerCommonProperties(SingleAnalyticsLog analyticsLog, int flag) {
        try {
            // Reached from intercept when the ignore flag is set without the append flag; such
            // logs keep their data unchanged.
            if (AnalyticsFlags.isIgnoreCommonProperties(flag)) {
                return;
            }
            Map<String, Object> data = analyticsLog.getData();
            // An empty map loops zero times and stays empty. With one entry whose value is a Map,
            // that map is merged over the public params and stored back as JSON under the same
            // key; a single non-Map value is left as is.
            if (data.size() <= 1) {
                for (String key : data.keySet()) {
                    if (data.get(key) instanceof Map<?, ?>) {
                        Map<String, Object> commontParam = TrackEventUtil.getPublicParams();
                        commontParam.putAll((Map<? extends String, ?>) data.get(key));
                        String value = GsonWrapper.getGson().toJson(commontParam);
                        data.clear();
                        data.put(key, value);
                        // Stops iterating right after the map was cleared and refilled.
                        break;
                    }
                }
            } else {
                // A map with several entries is logged as an error and passed on unchanged; the
                // message says the backend keeps only the first entry.
                LogHelper.e("RiverDataMonitor", "后台数据库接收appsflyer数据时，只接收map中第一条数据，请检查你的参数上报");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
