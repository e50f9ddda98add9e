/*
 * Wraps an AuthListener for a third-party login. Each cancel, error or failure is first reported
 * twice to RiverDataMonitor, once plain and once tagged "third_auth", and then passed on to the
 * wrapped listener. Success is only passed through. The wrapped listener may be null, in which
 * case only the tracking runs.
 */
package com.lanrato.riversdk.core.login;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * 第三方授权登录失败上报数据埋点
 */
public class AuthListenerWrapper implements AuthListener<Bundle> {

    private AuthListener listener;

    private UserType userType;

    public AuthListenerWrapper(UserType userType, AuthListener listener) {
        this.userType = userType;
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        // The tracked message is the "r1_user_cancel" string resource, read through the
        // application context, because onCancel receives no text of its own.
        String msg = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType,
                "third_auth", -1, msg);

        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String errorCodeMsg, Map<String, String> extra) {
        // The tracked code is always 10001, not the errorCode received. The original errorCode is
        // still forwarded unchanged to the wrapped listener.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, errorCodeMsg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType,
                "third_auth", 10001, errorCodeMsg);

        if (listener != null) {
            listener.onError(errorCode, errorCodeMsg, extra);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorCodeMsg) {
        // Failures are tracked with -2 and the caller's message, while the original errorCode goes
        // only to the wrapped listener.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, errorCodeMsg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType,
                "third_auth", -2, errorCodeMsg);

        if (listener != null) {
            listener.onFailure(errorCode, errorCodeMsg);
        }
    }

    @Override
    public void onSuccess(Bundle params) {
        if (listener != null) {
            listener.onSuccess(params);
        }
    }
}
