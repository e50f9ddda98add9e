/*
 * Wraps a NetCallback for login and registration requests, so that failures are reported to
 * RiverDataMonitor before the wrapped callback hears of them. A register flag, set by setRegister
 * before the request runs, switches the tracking from two login-failed events to one
 * register-failed event. Success passes straight through without tracking.
 */
package com.lanrato.riversdk.core.login;

import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.net.okhttp.plus.model.OkResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录、注册请求失败上报数据埋点
 */
public class LoginNetCallbackWrapper implements NetRequestManager.NetCallbackWrapper<JSONObject> {

    private NetCallback<JSONObject> callback;

    private UserType userType;
    /**
     * This flag starts false and has no way back once set, so one wrapper serves either a login
     * request or a registration request.
     */
    private boolean register;

    public LoginNetCallbackWrapper(UserType userType, NetCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    public void setRegister() {
        register = true;
    }

    @Override
    public void callbackSuccess(JSONObject t) {
        if (callback != null) {
            callback.callbackSuccess(t);
        }
    }

    @Override
    public void callbackError(String errorResponse) {
        if (register) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, errorResponse);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, errorResponse);
            RiverDataMonitor.getInstance().trackLoginFailed(userType,
                    "request_login_api", 10001, errorResponse);
        }

        if (callback != null) {
            callback.callbackError(errorResponse);
        }
    }

    @Override
    public void callbackException(Throwable tr) {
        // The Throwable becomes its toString text and goes through callbackError, so an exception
        // is tracked and forwarded the same way as an error string.
        callbackError(tr.toString());
    }

    /**
     * 对返回的错误Response监控，附带X-Cache响应头
     */
    @Override
    public void callbackErrorResponse(OkResponse response) {
        String errorResponse = response.codePlusMsg();
        // params only ever carries the X-Cache header value, trimmed. If the header is missing or
        // blank, an empty map is sent.
        Map<String, Object> params = new ArrayMap<>(8);
        if (response.getHeaders() != null && response.getHeaders().containsKey("X-Cache")) {
            String xCacheValue = response.getHeaders().get("X-Cache");
            if (StringVerifyUtil.isNotEmpty(xCacheValue)) {
                params.put("X-Cache", xCacheValue.trim());
            }
        }

        if (register) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, errorResponse, params);
        } else {
            // Unlike callbackError, only the "request_login_api" event is sent here, together with
            // params.
            RiverDataMonitor.getInstance().trackLoginFailed(userType,
                    "request_login_api", 10001, errorResponse, params);
        }

        if (callback != null) {
            // This calls the wrapped callback directly rather than this.callbackError, so the
            // failure is tracked only once. The callback receives the codePlusMsg text.
            callback.callbackError(errorResponse);
        }
    }

}
