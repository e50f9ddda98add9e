/*
 * Wraps a game-action callback. Each onOpenGameStore call first goes through LogSDKCallbackProxy's
 * start, log and end helpers, tagged with the callback type, and then reaches the wrapped
 * callback.
 */
package com.lanrato.riversdk.core.callback;

public class LogGameActionCallbackProxy extends OnGameActionCallback {
    private static final String TAG = "LogGameActionCallbackProxy";

    private SDKCallbackInstance.SDKCallbackType callbackType;
    private OnGameActionCallback delegate;

    public LogGameActionCallbackProxy(SDKCallbackInstance.SDKCallbackType callbackType, OnGameActionCallback delegate) {
        this.callbackType = callbackType;
        this.delegate = delegate;
    }

    @Override
    public void onOpenGameStore() {
        LogSDKCallbackProxy.printLogStart(callbackType, "onOpenGameStore");
        LogSDKCallbackProxy.log("onOpenGameStore");
        LogSDKCallbackProxy.printLogEnd(callbackType, "onOpenGameStore");
        // Forwarded last, so the logging has already run even if the delegate throws.
        delegate.onOpenGameStore();
    }
}
