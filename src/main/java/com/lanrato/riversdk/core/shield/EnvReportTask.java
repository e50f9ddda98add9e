/*
 * Gathers device environment data and hands it to reportEnvToServer, either at most once per 24
 * hours (checkReportTask) or on demand with extra params (onlyReportTask). Each run happens on the
 * SDK executor. EnvironmentInfo starts two asynchronous lookups that count down a shared latch of
 * 2, and the worker waits up to 15 seconds before building the map. The last report time lives in
 * preferences: checkReportTask only reads it, and only setReportTime writes it. Server integrity
 * responses are cut down to four fields and tracked as an "integrity" event.
 */
package com.lanrato.riversdk.core.shield;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @Description: 设备信息上报类，手动或满足上报频次时触发上报任务
 */
public class EnvReportTask {

    private static final String logTag = "EnvReportTask";
    private static final String integrityEventType = "integrity";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, computed as long.
     */
    private static final long reportIntervalMillis = 24 * 60 * 60 * 1000L;
    private static String prefsName = "RIVERSDK_DEVICE_REPORT_SP_STORAGE";

    /**
     * 设备信息上报，距上次上报满24小时才会上报
     *
     * @param context
     */
    public void checkReportTask(Context context) {
        // With no stored time the last time reads as 0, so the first check on a device always
        // reports.
        if (isReportDue(context)) {
            reportDeviceInfo(context, null);
        }
    }

    /**
     * 主动设备信息上报，不检查上报频次
     *
     * @param context
     * @param appendParams 追加的上报参数
     */
    public void onlyReportTask(final Context context, final Map<String, Object> appendParams) {
        reportDeviceInfo(context, appendParams);
    }

    @RiverLogger
    private void reportDeviceInfo(final Context context, final Map<String, Object> appendParams) {
        LogHelper.d(logTag, "reportDeviceInfo context=" + context + " appendParams=" + appendParams);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The count of 2 matches the two callbacks EnvironmentInfo counts down (Firebase
                // instance id and integrity token). Adding or removing a lookup means changing
                // this count.
                CountDownLatch latch = new CountDownLatch(2);
                EnvironmentInfo environmentInfo = new EnvironmentInfo(context, latch);
                if (null != appendParams) {
                    environmentInfo.setAppendParams(appendParams);
                }

                try {
                    // A timeout returns false and is ignored, so fields not yet filled keep their
                    // empty-string defaults.
                    latch.await(15, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LogHelper.e(logTag, "Exception-reportDeviceInfo-message:" + e.getMessage());
                } finally {
                    // Running in finally means the map is built and reported even after a timeout
                    // or interruption.
                    Map<String, Object> infoMap = environmentInfo.getEnvironmentInfo(context);
                    reportEnvToServer(context, infoMap);
                }
            }
        };

        // 因为会有等待回调，所以放在子线程中处理，避免阻塞主线程
        SDKExecutorService.getInstance().submit(task);
    }

    /**
     * 上报收集到的设备信息，默认不做任何处理
     * @param context
     * @param infoMap
     */
    public void reportEnvToServer(Context context, Map<String, Object> infoMap) {

    }

    /**
     * 上报确权结果事件
     *
     * @param retValue
     */
    public static void reportEvent(Map<String, Object> retValue) {
        // A null map is dropped with no event.
        if (null != retValue) {
            RiverDataMonitor monitor = RiverDataMonitor.getInstance();
            monitor.trackEvent("custom_sdk_func", integrityEventType, retValue);
        }
    }

    /**
     * 将服务器成功响应的确权数据上报到RiverSDK
     *
     * @param obj
     */
    public void handleServerReturnSucc(JSONObject obj) {
        if (obj == null) {
            return;
        }

        // optString gives "" for missing keys, so all four keys are always present.
        Map<String, Object> tmpMap = new HashMap<>(8);
        tmpMap.put("logId", obj.optString("logId"));
        tmpMap.put("deviceLegality", obj.optString("deviceLegality"));
        tmpMap.put("packageIntegrity", obj.optString("packageIntegrity"));
        tmpMap.put("appOwner", obj.optString("appOwner"));

        reportEvent(tmpMap);
    }

    public long getLastReportTime(Context context) {
        return ApplicationPrefUtils.getLong(context, prefsName, "LAST_TIME_REPORT_DEVICE_INFORMATION", 0L);
    }

    public void setReportTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        ApplicationPrefUtils.setLong(context, prefsName, "LAST_TIME_REPORT_DEVICE_INFORMATION", currentTimeMillis);
    }

    private boolean isReportDue(Context context) {
        long lastReportTime = getLastReportTime(context);
        // Example: last = 1,000 and now = 86,401,000 gives a difference of exactly 86,400,000, so
        // a report is due. If the clock is set back, the difference is negative and no report is
        // made.
        return System.currentTimeMillis() - lastReportTime >= reportIntervalMillis;
    }

}
