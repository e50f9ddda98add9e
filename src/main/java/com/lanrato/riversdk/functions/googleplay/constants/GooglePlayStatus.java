/*
 * Integer status codes that the Google Play handlers pass to listener callbacks, grouped into
 * payment failures in the 10000 range and sign-in and sign-out failures in the 80000 range.
 */
package com.lanrato.riversdk.functions.googleplay.constants;

/**
 * Holds constants only; the auth handler's init reports SUCCESS at once.
 */
public final class GooglePlayStatus {
    //user cancel
    public static final int USER_CANCELED = 10000; // 用户取消

    // network error
    public static final int NETWORK_EXCEPTION = 10001; // 链接服务器异常

    // google server error
    public static final int SERVICE_EXCEPTION = 10002; // Google服務處問題导致内部异常

    // 支付模块异常
    public static final int PURCHASE_INIT_EXCEPTION = 10003; //初始化异常
    public static final int PURCHASE_QUERY_EXCEPTION = 10004; //查询商品异常
    public static final int PURCHASE_BILLING_EXCEPTION = 10005; // 支付失败
    public static final int PURCHASE_CONSUME_EXCEPTION = 10006; //消耗异常
    public static final int PURCHASE_PRODUCTID_NULL = 10007; //商品id为空
    public static final int PURCHASE_ACKNOWLEDGE_EXCEPTION = 10008; //确认异常

    // 支持的功能状态码
    public static final int SUCCESS = 1;    // 支持

    // 操作异常状态码
    public static final int GOOGLE_SIGNIN_FAILED = 80002; // 登录失败
    /**
     * Sent when the sign-in screen returns its error result, or a success result that carries no
     * data; service failures are reported as GOOGLE_SIGNIN_FAILED instead.
     */
    public static final int GOOGLE_SIGNIN_ERROR = 80003; // 登录异常
    public static final int GOOGLE_SIGNIN_UNVALIABLE = 80004; // 登录状态不可用
    public static final int GOOGLE_SERVER_CLIENT_ID_NULL = 80005; // serverClientId为空

    /**
     * The auth handler sends this for logout service failures, with the screen's own message when
     * it has one; it has the same number as GOOGLE_SERVICE_CONNECT_FAILED.
     */
    public static final int GOOGLE_SIGNOUT_FAILED = 80006; // 登出失败
    public static final int GOOGLE_SERVICE_CONNECT_FAILED = 80006; // 与GoogleService连接失败
    /**
     * Sent when the logout screen returns its error result.
     */
    public static final int GOOGLE_SIGNOUT_ERROR = 80007; // 登出异常

    // 支付模块接口调用异常
    public static final int PURCHASE_GET_BILLING_CONFIG_EXCEPTION = 10010; // 支付的getBillingConfig接口调用异常
    public static final int PURCHASE_IS_SUBSCRIPTION_SSUPPORTED_EXCEPTION = 10011; // 支付的isSubscriptionSupported接口调用异常
    public static final int PURCHASE_SHOW_IN_APP_MESSAGES_EXCEPTION = 10009; // 支付的showInAppMessages接口调用异常

}
