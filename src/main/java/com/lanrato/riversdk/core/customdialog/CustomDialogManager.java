/*
 * Fetches a server-side popup config for the current user and role, shows it, then reports back
 * that it was shown. showDialog posts the account and role fields. A success with result 1 hands
 * the data string to applyDialogConfig, which parses it with Gson. It then either schedules the
 * custom dialog on the main thread after the config's delay or opens a webview through the shared
 * openUrlAction. A stored integer rule tells whether the popup belongs after login or after adding
 * a server.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.customdialog.model.CustomConfig;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.WebviewParams;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * 从服务端获取自定义弹窗配置
 * 根据情况显示自定义弹窗
 */
public class CustomDialogManager {
    public static final String TAG = "CustomDialogManager";

    public static final String PROMPT_USER_DIALOG = "prompt_user_dialog";

    /**
     * Values of the stored rule. The default of 0 matches neither, so both showAfter checks return
     * false until a rule is saved.
     */
    public static final int LOGIN_STATUS = 1;
    public static final int ADD_SERVER_STATUS = 2;
    private static final String storageName = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";

    /**
     * Shared by every caller of the singleton and read when the config arrives, so the value set
     * at that moment is the one used. When it is null, a webview config is ignored.
     */
    private IOpenUrlAction openUrlAction;

    public static int getCustomDialogRule(Context context) {
        return ApplicationPrefUtils.getInt(context, storageName, "PREF_CUSTOM_DIALOG_RULE", 0);
    }

    public static void setCustomDialogRule(Context  context, int rule) {
        ApplicationPrefUtils.setInt(context, storageName, "PREF_CUSTOM_DIALOG_RULE", rule);
    }

    public static boolean showAfterLogin(Context  context) {
        return LOGIN_STATUS == getCustomDialogRule(context);
    }

    public static boolean showAfterAddServer(Context  context) {
        return ADD_SERVER_STATUS == getCustomDialogRule(context);
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that happen only once.
     */
    private static class InstanceHolder {
        private static CustomDialogManager instance = new CustomDialogManager();
    }

    public static CustomDialogManager getInstance() {
        return InstanceHolder.instance;
    }

    public IOpenUrlAction getOpenUrlAction() {
        return openUrlAction;
    }

    public void setOpenUrlAction(IOpenUrlAction openUrlAction) {
        this.openUrlAction = openUrlAction;
    }

    /**
     * Does not consult the stored rule; it always fetches, and nothing shows unless the server
     * returns a config.
     */
    public void showDialog(final Activity activity) {
        fetchDialogConfig(activity);
    }

    private void fetchDialogConfig(final Activity activity) {
        // The application context goes to the request, while the activity itself is kept for
        // showing the dialog later.
        Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "getDialogConfig");
        String productID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String  userId = UserInformation.getInstance().getLoginAccount();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productID);
        bundle.putString("loginAccount", userId);

        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = HostDRManager.getInstance().getURL(7, "sdkDialog/getInfo");
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"getDialogConfig error :"+error);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "getDialogConfig callbackSuccess result:" + (null==paramObject?"null":paramObject.toString()));
                if (null != paramObject) {
                    // Only result 1 counts; an error or any other result is logged and nothing is
                    // shown.
                    if (paramObject.optInt("result") == 1) {
                        String data = paramObject.optString("data");
                        applyDialogConfig(activity, data);
                    }
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, requestEntity, false, netCallback);
    }

    private void applyDialogConfig(final Activity activity, String data) {
        try {
            // Only JsonSyntaxException is caught below. Null or empty data makes Gson return null,
            // which the next check handles.
            final CustomConfig config = GsonWrapper.getGson().fromJson(data, CustomConfig.class);
            if (null == config) {
                return;
            }
            DialogParams dialogParams = config.getDialogParams();
            // Dialog params take priority; webview params are only looked at when no dialog params
            // exist.
            if (null != dialogParams) {
                // Shown on the main thread after the config's show delay, and the show is reported
                // right after showCustomDialog returns.
                SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The current openUrlAction is passed along so that links in the dialog
                        // can be opened through it.
                        CommonDialogManager.INSTANCE.showCustomDialog(activity, config.getDialogParams(), openUrlAction);
                        CustomDialogManager.reportShowDialog(activity);
                    }
                }, config.getShowDelay());
            } else {
                WebviewParams params = config.getWebviewParams();
                if (null != params && null != openUrlAction) {
                    WebviewOptions options = new WebviewOptions();
                    // Flags arrive as strings and only exactly "1" means true, so "true", "0" or
                    // null all mean false.
                    options.setTransparent("1".equals(params.getTransparent()));
                    options.setBackToFinish("1".equals(params.getBackToFinish()));
                    options.setHideToolbar("1".equals(params.getHideToolbar()));

                    boolean needLogin = "1".equals(params.getNeedLogin());
                    boolean appendCommonParams = "1".equals(params.getAppendParams());

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("WEBVIEW_OPTIONS", options);
                    // needLogin goes into the third argument, which IOpenUrlAction names
                    // appendReportParams.
                    openUrlAction.openWebview(activity, params.getUrl(), needLogin, appendCommonParams, bundle);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same account and role fields to the show-callback endpoint; the response is only
     * logged.
     */
    public static void reportShowDialog(Activity activity) {
        Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "reportShowDialog");
        String productID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String  userId = UserInformation.getInstance().getLoginAccount();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productID);
        bundle.putString("loginAccount", userId);

        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = HostDRManager.getInstance().getURL(7, "sdkDialog/showCallback");
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"reportShowDialog error :"+error);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "reportShowDialog callbackSuccess result:" + (null==paramObject?"null":paramObject.toString()));
                if (null != paramObject) {
                    int result = paramObject.optInt("result");
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, requestEntity, false, netCallback);
    }
}
