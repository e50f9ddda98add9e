/*
 * Carries one run through the privacy-agreement processor chain. PrivacyParams holds where the run
 * was triggered and the callback to report to. The public mFlags field records the current state,
 * which processors rewrite as they accept, refuse or hold the event.
 */
package com.lanrato.riversdk.core.privacy;

/**
 * 隐私协议通知事件
 */
public class PrivacyEvent {
    // 触发隐私协议组件的地方
    public static class PrivacyParams {
        // 登录
        public static final int LOGIN = 1;
        // 用户中心
        public static final int USER_CENTER = 2;

        // 隐私组件回调
        private PrivacyCallback callback;
        // 触发位置 只能为 PrivacyParams.LOGIN, PrivacyParams.USER_CENTER
        private int triggerPosition;

        /**
         * @param triggerPosition 触发位置，只能为 PrivacyParams.LOGIN, PrivacyParams.USER_CENTER
         * @param callback 隐私组件回调
         */
        public PrivacyParams(int triggerPosition, PrivacyCallback callback) {
            this.triggerPosition = triggerPosition;
            this.callback = callback;
        }

        public PrivacyCallback getCallback() {
            return callback;
        }

        public int getTriggerPosition() {
            return triggerPosition;
        }
    }

    // 等待处理
    public static final int FLAG_PENDING = 10000;
    // 已经同意
    public static final int FLAG_ACCEPTED = 10001;
    // 已经拒绝过了
    public static final int FLAG_REFUSED = 10002;

    // 流程状态，进入组件时为FLAG_PENDING
    public int mFlags = FLAG_PENDING;

    private PrivacyParams privacyParams;

    public PrivacyEvent(PrivacyParams privacyParams) {
        this.privacyParams = privacyParams;
    }

    public PrivacyParams getPrivacyParams() {
        return privacyParams;
    }

    /**
     * Replaces the whole params object, so the trigger position and callback change together. A
     * null here makes PrivacyProcesser end the chain without calling any callback.
     */
    public void setCallbackParams(PrivacyParams params) {
        this.privacyParams = params;
    }
}
