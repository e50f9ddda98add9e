package com.lanrato.riversdk.core.privacy;

/**
 * 隐私协议组件回调
 */
public interface PrivacyCallback {
    /**
     * 同意
     */
    void onAccepted();

    /**
     * 拒绝
     */
    void onRefused();
}
