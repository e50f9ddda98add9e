/*
 * Callbacks for reporting SDK operations that did not succeed. Each receives the context of the
 * failure, such as a role, a purchase with its platform, a login type or a page URL, together with
 * an integer error code and a message. Some variants instead take a map of error or extra fields.
 * Implementations decide how each failure is reported.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * The deprecated methods are still abstract, so every implementation must keep providing them. The
 * newer register overload adds an ext map of extra fields alongside the code and message.
 */
public interface ISDKFailedEventHandler {
    /**
     * 注册发起失败
     *
     * @param code
     * @param msg
     */
    void trackRegisterFailed(int code, String msg);

    /**
     * 登录发起失败
     *
     * @param type
     * @param code
     * @param msg
     */
    @Deprecated
    void trackLoginFailed(UserType type, int code, String msg);

    /**
     * 创建角色失败
     *
     * @param role
     * @param code
     * @param msg
     */
    void trackCreateCharacterFailed(RoleData role, int code, String msg);
    /**
     * 新增服务器失败
     *
     * @param role
     * @param code
     * @param msg
     */
    void trackAddServerFailed(RoleData role, int code, String msg);

    /**
     * 视频压缩失败
     *
     * @param msg
     */
    void trackVideoCompressFailed(String msg);

    /**
     * 记录WebView加载异常
     * @param errorurl      加载出错时的url
     * @param description   错误描述
     * @param errorCode     错误类型
     */
    void trackWebLoadError(String errorurl, String description, int errorCode);
    /**
     * 记录购买失败
     *
     * @param purchaseInfo purchaseInfo
     * @param platform platform
     * @param errorInfo errorInfo
     */
    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> errorInfo);

    /**
     * 记录购买失败
     * @param purchaseInfo purchaseInfo
     * @param platform platform
     * @param code 错误码
     * @param msg 错误信息
     */
    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String msg);

    /**
     * 注册失败
     * @param code 错误码
     * @param msg 错误信息
     * @param ext 扩展参数
     */
    void trackRegisterFailed(int code, String msg, Map<String, Object> ext);
}
