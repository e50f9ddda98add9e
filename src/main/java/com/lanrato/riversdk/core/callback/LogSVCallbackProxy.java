/*
 * Wraps a view show/dismiss callback. Every onViewShow and onViewDismiss call passes through
 * LogSDKCallbackProxy's start, log and end helpers with the callback type before it reaches the
 * wrapped callback. SDKCallbackInstance installs this wrapper for the WEBVIEW, USERCENTER and FAQ
 * types.
 */
package com.lanrato.riversdk.core.callback;

public class LogSVCallbackProxy extends ShowViewCallback {
    private static final String TAG = "LogSVCallbackProxy";

    private SDKCallbackInstance.SDKCallbackType callbackType;
    /**
     * Never null when built by SDKCallbackInstance.setCallback, which rejects null callbacks.
     */
    private ShowViewCallback delegate;

    public LogSVCallbackProxy(SDKCallbackInstance.SDKCallbackType callbackType, ShowViewCallback delegate) {
        this.callbackType = callbackType;
        this.delegate = delegate;
    }

    @Override
    public void onViewDismiss() {
        LogSDKCallbackProxy.printLogStart(callbackType, "onViewDismiss");
        LogSDKCallbackProxy.log("onViewDismiss");
        LogSDKCallbackProxy.printLogEnd(callbackType, "onViewDismiss");
        delegate.onViewDismiss();
    }

    @Override
    public void onViewShow() {
        LogSDKCallbackProxy.printLogStart(callbackType, "onViewShow");
        LogSDKCallbackProxy.log("onViewShow");
        LogSDKCallbackProxy.printLogEnd(callbackType, "onViewShow");
        delegate.onViewShow();
    }
}
