/*
 * Reports an app launch to a tracking URL and records first-run state. onCreate takes the target
 * URL out of the bundle and decides from the FirstRunFlag preference whether this is a new or
 * returning user. For a returning user it reports the days since install. It then, on the SDK
 * executor, fills in the Google advertising ID if missing and sends the bundle. If the first send
 * fails it queues one delayed second send; if that also fails, the request entity is saved to the
 * datastore under "startup". Only a server reply with result 1 sets FirstRunFlag to true, so until
 * then every launch is handled as a first run.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.datastore.DatastorePlugin;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKTrackerManager {

    public static final String TAG = "SDKTrackerManager";

    public static void onCreate(final Context context, final Bundle bundle) {
        final String url = bundle.getString("url");
        // The URL is removed so it does not appear among the bundle values later turned into
        // request parameters.
        bundle.remove("url");
        boolean firstRunFlag = ApplicationPrefUtils.getBoolean(context, "FirstRunFlag", false);
        int activeDays = 0;
        // FirstRunFlag stays false until a send succeeds, so install_time is overwritten on each
        // launch until the server confirms.
        if(!firstRunFlag) {
            UserInformation.getInstance().setFirstRunFlag(1);
            // 新增用户，记录用户安装时间
            ApplicationPrefUtils.setLong(context, "ADPlugin", "install_time", System.currentTimeMillis());
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);
            //老用户，获取老用户安装时间，与当前时间差，得到的即为老用户回流天数
            long time = ApplicationPrefUtils.getLong(context, "ADPlugin", "install_time", 0);
            try{
                // 计算出当前时间和install-time相差天数
                activeDays = CommonUtils.calculateSpanTimeNow(time);
                LogHelper.i(TAG , "activeDays:" + activeDays);
                RiverDataMonitor.getInstance().trackUserActiveDays(activeDays);
            }catch (Exception e) {
                e.printStackTrace();
                Map<String , Object> properties = new HashMap<>();
                properties.put("install_time" , time);
                properties.put("current_time" , System.currentTimeMillis());
                properties.put("activeDays" , activeDays);
                properties.put("errorMsg" , e.toString());
                RiverDataMonitor.getInstance().trackEvent("reportActiveError" , properties);
            }
        }

        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The advertising ID is fetched only when none is stored yet, and always before
                // the tracker request is built and queued.
                if(StringVerifyUtil.isEmpty(SDKInformation.getInstance().getGpid())) {
                    String gpId = CommonUtils.getGoogleAdvertisingId(context);
                    SDKInformation.getInstance().setGpid(context, gpId);
                }

                sendGmTracker(context , url , bundle);
            }
        });
    }

    /**
     * First attempt, allowed up to 3 retries; if it still reports an error, control passes to
     * sendInstallTracker for one more attempt.
     */
    private static void sendGmTracker(final Context context , final String url , final Bundle bundle) {
        //最大重试3次；
        final NetRequestMessage message = NetRequestMessage.obtain();
        final RequestEntity entity = RequestEntity.obtain(bundle);
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(4);
        message.setRequestParams(entity);
        message.setPriority(3);
        message.setMaxRetryTimes(3);
        message.setCallback(new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String message) {
                // 失败后延迟重试
                LogHelper.e(TAG , "startGMTracker callbackError:" + message);
                sendInstallTracker(context , url , bundle);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                // 判断 返回结果中，result是否 等于 1，然后把firstRunFlag设置为true；
                int result = data.optInt("result");
                // optInt returns 0 when result is absent, so a reply without result counts as
                // failure and the flag stays false.
                if (result == 1) {
                    ApplicationPrefUtils.setBoolean(context, "FirstRunFlag", true);
                } else {
                    LogHelper.e(TAG, "onFailure");
                }
            }

        });
        NetRequestManager.getInstance().enqueue(message);
    }

    private static void sendInstallTracker(final Context context , final String url , final Bundle bundle) {
        final NetRequestMessage message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(4);
        // A new entity is built from the same bundle, so the second request carries the same
        // parameters as the first.
        final RequestEntity entity = RequestEntity.obtain(bundle);
        message.setRequestParams(entity);
        message.setPriority(3);
        message.setCallback(new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject data) {
                // 判断 返回结果中，result是否 等于 1，然后把firstRunFlag设置为true；
                LogHelper.e(TAG, "delayRetry callbackSuccess:" + StringVerifyUtil.objectToString(data) );
                int result = data.optInt("result");
                if (result == 1) {
                    ApplicationPrefUtils.setBoolean(context, "FirstRunFlag", true);
                } else {
                    LogHelper.e(TAG, "delayRetry onFailure");
                }
            }

            @Override
            public void callbackError(String message) {
                LogHelper.e(TAG, "delayRetry callbackError:" + message);
                // 保存 entity
                DatastorePlugin.getInstance().saveBizDataSync("startup" , entity );
            }
        });

        // Unlike the first send, no max retry count is set, and the message is queued with a
        // 10*1000L = 10000 millisecond argument.
        NetRequestManager.getInstance().enqueue(message , 10*1000L);
    }

}
