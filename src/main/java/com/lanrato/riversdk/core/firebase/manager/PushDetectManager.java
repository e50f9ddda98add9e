/*
 * Offers notification diagnostics through a lazily created singleton: it reports whether
 * notifications are enabled, opens the system notification settings, runs FCM detection and runs
 * guide operations. checkNoticePerm and pushDetect answer their callbacks before returning.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo;
import com.lanrato.riversdk.core.util.NotificationUtil;

public class PushDetectManager {
    private static final String TAG = "PushDetectManager";
    private static volatile PushDetectManager instance = null;

    private PushDetectManager() {
    }

    public static PushDetectManager getInstance() {
        if (instance == null) {
            synchronized (PushDetectManager.class) {
                if (instance == null)
                    instance = new PushDetectManager();
            }
        }
        return instance;
    }

    /**
     * 检测通知开关状态
     */
    public void checkNoticePerm(Activity ctx, SDKCallback callback) {
        LogHelper.d(TAG, "checkNoticePerm");
        boolean noticeOpen = NotificationUtil.isNotificationOpened(ctx.getApplicationContext());
        if (noticeOpen) {
            // Enabled maps to 1 and disabled to 0, always with null data.
            callback.onResult(1, null);
        } else {
            callback.onResult(0, null);
        }
    }

    /**
     * 打开通知开关（跳转到通知管理）
     */
    public void openNoticeSetting(Activity ctx) {
        LogHelper.d(TAG, "openNoticePerm");
        NotificationUtil.openNotificationSettins(ctx);
    }

    /**
     * push测试
     */
    public void pushDetect(Activity ctx, PushDetectCallback<DetectResultInfo> callback) {
        DetectResultInfo detectResultInfo = new DetectResultInfo();
        // The detection list from FcmExt is wrapped in DetectResultInfo, and onSuccess is the only
        // outcome this method produces.
        detectResultInfo.setDetectEntityList(FcmExt.INSTANCE.fcmDetection(ctx));
        LogHelper.d(TAG, "pushDetect detectResultInfo" + detectResultInfo);
        callback.onSuccess(detectResultInfo);
    }

    /**
     * 推送测试指引
     */
    public void pushGuideOperate(Activity ctx, String operateType, SDKCallback callback) {
        // operateType and callback pass straight to FcmExt.handleGuide, which decides how the
        // callback is answered; the log line runs after that call returns.
        FcmExt.INSTANCE.handleGuide(operateType, ctx, callback);
        LogHelper.d(TAG, "pushGuideOperate operateType = " + operateType);
    }

    /**
     * Single-method callback, so only a successful result can be delivered through it.
     */
    public interface PushDetectCallback<T> {
        void onSuccess(T result);
    }
}
