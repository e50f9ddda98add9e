/*
 * Asks a server whether an app update should be offered and, if so, shows an upgrade dialog on the
 * current foreground Activity. update checks the URL, and requestUpdateStatus then posts a signed
 * request and unwraps the reply into a ResultCallback. handleUpdateResponse decodes the encoded
 * tokens, and waitForActivityAndShowDialog waits on a worker thread until an Activity is
 * available. showUpdateDialogOnMainThread then shows the dialog on the main thread and records
 * "display" and "update" events. Each update call runs its own chain with no shared state, and
 * failures at any step are only logged.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePlugin {

    public static final String TAG = "UpdatePlugin";

    /**
     * A null or empty URL stops the flow before any network request. The dialog texts are carried
     * through unchanged to the dialog.
     */
    @RiverLogger
    public static void update(final Context applicationContext, final String urlParam, final String title, final String message, final String confirmText) {
        LogHelper.d(TAG, "update" +
                " applicationContext=" + applicationContext +
                " url=" + urlParam +
                " title=" + title +
                " message=" + message +
                " confirmText=" + confirmText);
        if (StringVerifyUtil.isEmpty(urlParam)) {
            LogHelper.e(TAG, "update url is empty!");
            return;
        }

        requestUpdateStatus(applicationContext, urlParam, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject o) {
                // response is the reply's "data" object and may be null, in which case nothing is
                // shown.
                handleUpdateResponse(applicationContext, o, title, message, confirmText);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "update onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "update onError code=" + code + " error=" + error);
            }
        });
    }

    /**
     * Each field comes in hex/Base64-encoded and is decoded before use. Decoding errors and
     * non-numeric values are caught here, so any of them silently ends the flow with no dialog.
     */
    private static void handleUpdateResponse(final Context applicationContext, JSONObject response, String title, String message, String confirmText) {
        String url;
        int currVersionCode;
        int updateVersionCode;
        int needUpdate;
        String serverVersion;

        if (null != response) {
            try {
                String updateStatusToken = response.optString("token_u");
                String decodeToken_U = EncryptUtils.hexBase64ToString(updateStatusToken);
                // Only a decoded value of exactly 1 continues: "0" or any other number does
                // nothing, and non-numeric text throws NumberFormatException, which is caught
                // below.
                needUpdate = Integer.parseInt(decodeToken_U);
                //1检查更新，其他不检查更新
                if (needUpdate == 1) {
                    String token_v = response.optString("token_v");
                    serverVersion = EncryptUtils.hexBase64ToString(token_v);
                    String token_d = response.optString("token_d");
                    url = EncryptUtils.hexBase64ToString(token_d);

                    // Both version numbers must parse as integers, otherwise the flow stops; once
                    // they parse, they are only logged, and the decision to show the dialog rests
                    // on needUpdate and a non-empty url.
                    String versionCode = PackageUtil.getVersionCode(applicationContext);
                    currVersionCode = Integer.parseInt(versionCode);
                    updateVersionCode = Integer.parseInt(serverVersion);

                    LogHelper.i(TAG, "getGameVersionUpdateStatus url=" + url);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdate);
                    // An empty download URL means no dialog, even when needUpdate is 1.
                    if (StringVerifyUtil.isNotEmpty(url)) {
                        //等待可用的Activity后再显示弹窗
                        waitForActivityAndShowDialog(title, message, confirmText, url);
                    }
                }
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a dialog event, either "display" or "update", through trackButtonClick.
     */
    static void trackDialogAction(String button) {
        trackButtonClick(button);
    }

    static void openUpdateUrl(Activity activity, String url) {
        startViewIntent(activity, url);
    }

    /**
     * The signature is the MD5 of packageName, platform, PRODUCTID, timeStamp, packageVersion and
     * secretKey joined in exactly that order, so reordering them changes the hash. The secret key
     * and platform go only into the hash and are not sent as parameters.
     */
    private static void requestUpdateStatus(Context applicationContext, String urlParam, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getGameVersionUpdateStatus");
        final String packageName = applicationContext.getPackageName();
        String packageVersionCode = SDKInformation.getInstance().getPackageVersion();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String platform = SDKInformation.getInstance().getDeviceType();
        String PRODUCTID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        String signSource = packageName + platform + PRODUCTID + timeStamp + packageVersionCode + secretKey;
        String sign = MD5Util.getMd5(signSource);

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("timeStamp", timeStamp);
        paramsBundle.putString("gameId", PRODUCTID);
        paramsBundle.putString("packageName", packageName);
        paramsBundle.putString("packageVersion", packageVersionCode);
        paramsBundle.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(paramsBundle);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getGameVersionUpdateStatus callbackSuccess result:" + StringVerifyUtil.objectToString(result));
                if (null != result) {
                    // A "result" of 1 passes the "data" object to onSuccess, and any other value
                    // passes "msg" to onFailure. A null result reaches no callback at all.
                    int responseCode = result.optInt("result");
                    String responseMsg = result.optString("msg");

                    if (responseCode == 1) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        callback.onSuccess(1, jsonObject);
                    } else {
                        callback.onFailure(0, responseMsg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getGameVersionUpdateStatus callbackError:" + error);
                // Transport errors always report the fixed code 10001 together with the raw error
                // text.
                callback.onError(10001, error);
            }
        };

        // 发起请求
        DoRequestUtil.getInstance().doPostRequest(applicationContext, urlParam, requestEntity, netCallback);
    }

    /**
     * The Activity is checked again on the main thread because it may have finished or gone to the
     * background since the wait. If it fails that check, the dialog is dropped without any retry.
     */
    private static void showUpdateDialogOnMainThread(final Activity activity, final String title, final String message, final String confirmText, final String url) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isValidActivity(activity) && RiverSDKApplicationProxy.currentActivityInForeground()) {
                    // Confirming opens the download URL first and then records the "update" click.
                    CommonDialogManager.INSTANCE.showUpgradeDialog(activity, title, message, confirmText, () -> {
                        openUpdateUrl(activity, url);
                        trackDialogAction("update");
                    });
                    // "display" is recorded only when the validity and foreground checks passed
                    // and the dialog was requested.
                    trackDialogAction("display");
                }
            }
        });
    }

    private static void startViewIntent(Activity activity, final String url) {
        // The URL is opened with a generic VIEW intent, so whichever installed app handles that
        // URI receives it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private static void trackButtonClick(String button) {
        Map<String, Object> params = new HashMap<>();
        params.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "update_dialog", params);
    }

    /**
     * This runs on the SDK executor rather than the caller's thread because the wait loop sleeps.
     */
    private static void waitForActivityAndShowDialog(final String title, final String message, final String confirmText, final String url) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Activity mainActivity = RiverSDKApplicationProxy.getCurrentActivity();
                int retry = 3;
                // It checks again at most 3 times, 500 ms apart, so the worst case is about 1.5
                // seconds. Because retry is decremented in finally, an interrupted sleep still
                // uses up an attempt.
                while (!CommonUtils.isValidActivity(mainActivity) && retry > 0) {
                    try {
                        Thread.sleep(500);
                        mainActivity = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        retry--;
                    }
                }

                Activity finalMainActivity = mainActivity;

                // The Activity may still be invalid after the retries run out;
                // showUpdateDialogOnMainThread's own check then skips the dialog.
                showUpdateDialogOnMainThread(finalMainActivity, title, message, confirmText, url);
            }
        };

        SDKExecutorService.getInstance().execute(runnable);
    }
}
