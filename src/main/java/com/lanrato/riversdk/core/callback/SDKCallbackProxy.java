/*
 * Decorates an SDKCallback: the result first reaches the wrapped callback. Then, if the params
 * carry a "msg" entry and the weakly held Activity is still valid, a guide dialog is shown for
 * errors that SDKErrorGuideInfos has advice for. The weak reference lets the Activity be
 * garbage-collected while a result is still pending.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos;
import com.lanrato.riversdk.core.view.DynamicGuideDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SDKCallbackProxy extends SDKCallback {
    public static final String TAG = "SDKCallbackProxy";

    protected WeakReference<Activity> mActivity;
    protected SDKCallback mSDKCallback;

    public SDKCallbackProxy(SDKCallback callback, Activity activity) {
        mSDKCallback = callback;
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        mSDKCallback.onResult(statusCode, params);

        Activity activity = mActivity.get();
        if (params != null && params.containsKey("msg")
                && CommonUtils.isValidActivity(activity)) {
            showGuideDialogIfNeed(activity, statusCode, params.get("msg"));
        }

    }

    /**
     * 获取响应错误码或msg对应的指导意见
     *
     * @param errorCode errorCode
     * @param msg       msg
     * @return String
     */
    private String getGuideMessage(int errorCode, String msg) {
        // Lookup order: first the status code itself, then the number between the first "[" and
        // the first "]" of msg, then the shared entry for 121000 when that number is above 121000.
        // For msg "fail[121500]", with no entry for the status code or for 121500, the 121000
        // entry is returned.
        SparseArray<String> mGuideInfos = SDKErrorGuideInfos.mGuideInfos;
        // 优先使用 错误码信息指导
        if (!TextUtils.isEmpty(mGuideInfos.get(errorCode))) {
            return mGuideInfos.get(errorCode);
        }

        // 使用服务器消息指导
        if (!TextUtils.isEmpty(msg)
                && msg.contains("[")
                && msg.contains("]")) {
            try {
                int serverCode = Integer.parseInt(
                        msg.substring(msg.indexOf("[") + 1, msg.indexOf("]")));

                if (!TextUtils.isEmpty(mGuideInfos.get(serverCode))) {
                    return mGuideInfos.get(serverCode);
                }
                // 大于121000的错误码都显示为同一个指导措施
                if (serverCode > 121000) {
                    return mGuideInfos.get(121000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public void showGuideDialogIfNeed(Activity context, int errorCode, String message) {
        String guideMessage = getGuideMessage(errorCode, message);
        // An empty guide means no dialog, so errors without advice stay silent.
        if (!TextUtils.isEmpty(guideMessage)) {
            String errorDes = "错误码：" + errorCode;
            String errorAction = message;
            DynamicGuideDialog dialog = new DynamicGuideDialog(context);
            dialog.setText(errorDes, errorAction, guideMessage);
            dialog.show();
        }
    }
}
