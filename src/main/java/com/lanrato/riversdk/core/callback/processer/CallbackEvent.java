/*
 * Carries one callback result through a chain of CallbackStage objects. CallbackParams holds the
 * platform, status code, result map, target callback and optional purchase info. mFlags tells each
 * stage whether to run its own processing: FLAG_FINISHED makes a stage hand the result straight to
 * the callback, and FLAG_HANDLED makes it pass the event on untouched. Any other value, including
 * the default 0, lets the stage process the event.
 */
package com.lanrato.riversdk.core.callback.processer;

import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public class CallbackEvent {

    public static final int FLAG_FINISHED = 10000;

    public static final int FLAG_HANDLED = 10001;

    /**
     * Public and mutable so stages can set it. Nothing here resets it, so a flag stays set for
     * every later stage.
     */
    public int mFlags;

    private CallbackParams callbackParams;


    public CallbackParams getCallbackParams() {
        return callbackParams;
    }

    public void setCallbackParams(CallbackParams callbackParams) {
        this.callbackParams = callbackParams;
    }

    /**
     * 回调时的数据
     */
    public static class CallbackParams {
        private String platform;
        private int statusCode;
        private Map<String, String> params;
        private BaseCallback callback;
        private PurchaseInfo purchaseInfo;

        /**
         * This constructor does not set purchaseInfo, which stays null until setPurchaseInfo is
         * called.
         */
        public CallbackParams(String platform, int statusCode, Map<String, String> params, BaseCallback callback) {
            this.platform = platform;
            this.statusCode = statusCode;
            this.params = params;
            this.callback = callback;
        }

        public CallbackParams() {
        }

        public BaseCallback getCallback() {
            return callback;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getPlatform() {
            return platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setCallback(BaseCallback callback) {
            this.callback = callback;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    public CallbackEvent(CallbackParams callbackParams) {
        this.callbackParams = callbackParams;
    }

}
