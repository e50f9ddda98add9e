/*
 * Defines the integer result codes that response handling compares against, as interface fields,
 * which are implicitly public static final. Server codes (five- or six-digit, positive or
 * negative) sit alongside small Google billing codes such as 3, 6 and 7. A code matches only on
 * its exact value, sign included.
 */
package com.lanrato.riversdk.core.constant;

public interface ServerResponseCode {

    /**
     * 通知购买类型异常
     */
    int PURCHASE_QUERY_EXCEPTION = 10004;

    /**
     * 该商品不允许购买
     */
    int PURCHASE_CLOSE_EXCEPTION = 120010;

    /**
     * 角色校验失败
     */
    int ROLE_VERIFY_EXCEPTION = 120002;

    /**
     * 验证失败
     */
    int SIGN_VERIFY_EXCEPTION = -100005;

    /**
     * IP 黑名单
     */
    int IP_BLACK_LIST_EXCEPTION = -100007;

    /**
     * 缺少业务参数
     */
    int APP_INFO_EXCEPTION = -100107;

    /**
     * 内部异常
     */
    int INTERNAL_EXCEPTION = 121000;

    /**
     * 角色信息不存在
     */
    int GAME_INFO_EXCEPTION = 120001;

    /**
     * 没有可用的google支付渠道
     */
    int GOOGLE_BILLING_UNAVAILBLE_EXCEPTION = 3;

    /**
     * 拉起google商品查询弹框出错
     */
    int GOOGLE_ACTIVITY_SHOW_EXCEPTION = -1002;

    /**
     * 谷歌购买状态验证失败
     */
    int GOOGLE_SIGN_VERIFY_EXCEPTION = -1003;

    /**
     * 商品未消耗
     */
    int GOOGLE_PRODUCT_UNCONSUME_EXCEPTION = 7;

    /**
     * 购买结果状态异常
     */
    int GOOGLE_RESPONSE_EXCEPTION = 6;

    /**
     * Has no doc comment; its value -400006 falls outside the -1000xx band of the other negative
     * server codes, so it must be compared on its own.
     */
    int GUESS_LOGIN_EXCEPTION = -400006;
}
