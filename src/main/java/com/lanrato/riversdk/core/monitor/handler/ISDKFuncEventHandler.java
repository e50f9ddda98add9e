/*
 * Callbacks for reporting ordinary SDK function calls and their outcomes, from initialization and
 * login through binding, purchase, sharing, inviting, role creation and server addition. Most pass
 * either a domain object or a map of extra details to the implementation.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * The login and bind callbacks each have a String overload and a Map overload; only the login
 * String form is deprecated.
 */
public interface ISDKFuncEventHandler {

    /**
     * Deprecated but still abstract, so implementations must keep providing it.
     */
    @Deprecated
    void trackShowPrivacy();

    /**
     * 创建角色事件上报
     * @param roleInfo
     */
    void trackCreateCharacter(RoleData roleInfo);

    /**
     * 添加服务器事件上报
     * @param roleInfo
     */
    void trackAddServer(RoleData roleInfo);


    /**
     * 添加服务器事件上报
     * @param roleInfo
     */
    void trackAddServer(RoleData roleInfo, Map<String, Object> extra);
    /**
     * callLogin事件上报
     *
     * @param userTypeTag
     */
    void trackCallLogin(String userTypeTag);

    /**
     * loginCallback事件上报
     *
     * @param result
     */
    @Deprecated
    void trackLoginCallback(String result);

    /**
     * 使用登录缓存事件上报
     *
     * @param userTypeTag
     */
    void trackUseLoginCache(String userTypeTag, Map<String, Object> extra);

    /**
     * callBind事件上报
     *
     * @param result
     */
    void trackCallBind(String result);

    /**
     * bindCallback事件上报
     *
     * @param result
     */
    void trackBindCallback(String result);

    /**
     * callPurchase
     *
     * @param paramMap
     */
    void trackCallPurchase(PurchaseInfo paramMap);

    /**
     * 具体支付渠道上报
     * @param paramMap 购买参数
     */
    void trackConcretePurchase(PurchaseInfo paramMap, String channelType);

    /**
     * 分享事件上报
     *
     * @param socialTypeDesc
     * @param shareScene
     */
    void trackShare(SocialType socialTypeDesc, String shareScene);

    /**
     * 邀请事件上报
     *
     * @param socialTypeDesc
     * @param inviteScene
     */
    void trackInvite(SocialType socialTypeDesc, String inviteScene);

    /**
     * 用户中心事件
     * @param info
     */
    void trackUserCenter(String info);

    /**
     * login 回调事件
     * @param info
     */
    void trackLoginCallback(Map<String, Object> info);

    /**
     * bind 回调事件
     * @param info
     */
    void trackBindCallback(Map<String, Object> info);


    /**
     * Takes a map of initialization details; this interface fixes none of its keys.
     */
    void trackSDKInit(Map<String, Object> info);
}
