/*
 * Wraps a result callback. Each onResult call goes through the start, log and end helpers tagged
 * with the callback type, and then reaches the wrapped callback. The static helpers are shared with
 * LogSVCallbackProxy and LogGameActionCallbackProxy.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

public class LogSDKCallbackProxy extends SDKCallback {
    private static final String TAG = "LogSDKCallbackProxy";

    private SDKCallbackInstance.SDKCallbackType callbackType;
    private BaseCallback delegate;

    public LogSDKCallbackProxy(SDKCallbackInstance.SDKCallbackType callbackType, BaseCallback delegate) {
        this.callbackType = callbackType;
        this.delegate = delegate;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        printLogStart(callbackType, "onResult");
        log("statusCode=" + statusCode + ", params=" + params);
        printLogEnd(callbackType, "onResult");
        delegate.onResult(statusCode, params);
    }

    public static void printLogStart(SDKCallbackInstance.SDKCallbackType callbackType, String method) {
        LogHelper.i(TAG, "==== callback[" + callbackType + "] " + method + " start ====");
    }

    public static void log(String msg) {
        LogHelper.i(TAG, msg);
    }

    public static void printLogEnd(SDKCallbackInstance.SDKCallbackType callbackType, String method) {
        LogHelper.i(TAG, "==== callback[" + callbackType + "] " + method + " end ====");
    }
}
