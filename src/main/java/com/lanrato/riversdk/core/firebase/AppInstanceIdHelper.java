/*
 * Fetches the Firebase Analytics app instance ID and reports it once as an AppsFlyer event,
 * retrying on a dedicated background thread. Each getAndReport call starts an asynchronous fetch
 * and schedules the next attempt 10 seconds later, whatever that fetch returns. The static fields
 * tryIndex, reportStatus and the thread, handler and runnable are shared by all calls. A
 * successful report sets reportStatus and tears down the thread, which ends the retry chain;
 * otherwise it stops after MAXIMUM_RUN_COUNT attempts.
 */
package com.lanrato.riversdk.core.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Firebase - getAppInstanceId 用户数据实例ID获取, 然后通过AppsFlyer事件上报.
 */
public class AppInstanceIdHelper {

    /**
     * 最大重试数
     */
    public static final int MAXIMUM_RUN_COUNT = 3;
    /**
     * 重试间隔
     */
    private static final int retryTimeoutMillis = 10000;
    /**
     * Firebase 自定义事件类型
     */
    public static final String FIRBASE_EVENT_TYPE = "custom_firebase";
    /**
     * 事件名称.
     */
    public static final String FIRBASE_EVENT_NAME = "instance_id";
    public static final String TAG = "AppInstanceIdHelper";

    /**
     * 已经重试的次数
     */
    public static volatile int tryIndex = 0;

    private static HandlerThread reportThread;
    private static Handler reportHandler;
    /**
     * Holds only the most recently scheduled retry so that a successful report can cancel it.
     */
    private static Runnable retryRunnable;

    private static volatile boolean reportStatus = false;

    /**
     * 重试获取一次并上报.
     * @param retry 重试执行的内容
     */
    public static void getAndReport(Context context, Runnable retry) {
        // Stops when the ID is already reported or the attempt limit is reached. With a limit of
        // 3, attempts run at tryIndex 0, 1 and 2, and the call made after the third delay sees 3
        // and only quits the background thread.
        if(context != null &&
                !getReportStatus() &&
                tryIndex < MAXIMUM_RUN_COUNT) {
            // The thread is created lazily on the first attempt, and its handler is bound to that
            // thread's looper so retry runnables run there.
            if(reportThread == null) {
                reportThread = new HandlerThread("Report-AppInstanceId-Thread");
                reportThread.start();
                reportHandler = new Handler(reportThread.getLooper());
            }
            LogHelper.i(TAG, "report instanceId try index:" + tryIndex);
            // Fetch failures are only logged, and an empty ID is not reported; the retry scheduled
            // below covers both cases.
            getFirebaseInstanceId(context, new FirebaseCallback<String>() {
                @Override
                public void onFailed(int resultCode, String msg) {
                    LogHelper.w(TAG, "get firebase instance failed msg:" + msg);
                }

                @Override
                public void onSuccess(String appInstanceId) {
                    LogHelper.i(TAG, "get firebase instance id[user_pseudo_id]:" + appInstanceId);
                    if(StringVerifyUtil.isNotEmpty(appInstanceId)) {
                        reportInstanceId(context, appInstanceId);
                    }
                }
            });
            if(reportHandler != null) {
                // The retry is scheduled even when the fetch later succeeds; it is cancelled only
                // when the report callback confirms success.
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        tryIndex++;
                        retry.run();
                    }
                };
                reportHandler.postDelayed(retryRunnable, retryTimeoutMillis);
            }
        } else if(tryIndex >= MAXIMUM_RUN_COUNT && reportThread != null && reportThread.quit()) {
            reportThread = null;
            retryRunnable = null;
            reportHandler = null;
        }
    }

    @SuppressLint("MissingPermission")
    public static void getFirebaseInstanceId(Context context, final FirebaseCallback<String> callback) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess(task.getResult());
                }else {
                    // When the task fails, its exception's localized message is passed on with
                    // code 0.
                    callback.onFailed(0, task.getException().getLocalizedMessage());
                }
            }
        });
    }

    public static boolean getReportStatus() {
        return reportStatus;
    }

    /**
     * Writes are synchronized while reads depend on the field being volatile.
     */
    public synchronized static void setReportStatus(boolean reportStatus) {
        AppInstanceIdHelper.reportStatus = reportStatus;
    }

    private static void reportInstanceId(Context context, String appInstanceId) {
        if(context != null){
            final Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("instance_id", appInstanceId);
            RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER, FIRBASE_EVENT_TYPE, map, 1, new AnalyticsListener() {
                @Override
                public void onEventTrackSuccess(Map<String, String> map) {
                    LogHelper.i("---onTrackingRequestSuccess:" + appInstanceId);
                    // Setting this first makes any retry that is already running return at the
                    // status check.
                    setReportStatus(true);
                    // Teardown happens only if quit() returns true. The pending retry is then
                    // removed and all three fields are cleared, so nothing holds the stopped
                    // looper.
                    if(reportThread != null && reportThread.quit()) {
                        reportThread = null;
                        if(retryRunnable != null && reportHandler != null) {
                            reportHandler.removeCallbacks(retryRunnable);
                        }
                        retryRunnable = null;
                        reportHandler = null;
                    }
                }

                @Override
                public void onEventTrackFailure(Map<String, String> map) {
                    // A tracking failure is only logged, and the next scheduled retry, if any
                    // remain, fetches and reports again.
                    String msg = map.get("msg");
                    LogHelper.i("---onTrackingRequestFailure reason:" + msg);
                }
            });
        }
    }

    public static void getAndReport(Context context) {
        // The anonymous Runnable passes itself as the retry, so every later attempt goes back
        // through this same chain.
        getAndReport(context, new Runnable() {
            @Override
            public void run() {
                getAndReport(context, this);
            }
        });
    }
}
