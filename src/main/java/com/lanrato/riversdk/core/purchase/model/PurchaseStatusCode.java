/*
 * An older, deprecated set of purchase result codes. It shares 0, 1 and -1 with BillingStatusCode
 * but numbers its errors in a single block from 10000, so the same number means different things
 * in the two classes. For example, 10000 is service init failure here but SDK_ERROR in
 * BillingStatusCode. Callers must know which class produced a code before reading it.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * Marked deprecated, so the compiler warns at every use.
 */
@Deprecated
public final class PurchaseStatusCode {
    /**
     * 支付失败
     */
    public static final int FAILED = 0;
    /**
     * 支付成功
     */
    public static final int SUCCESS = 1;
    /**
     * 用户取消
     */
    public static final int CANCEL = -1;
    /**
     * 支付服务初始化失败
     */
    public static final int SERVICE_INIT_FAIL = 10000;
    /**
     * 查询商品信息失败
     */
    public static final int QUERY_PRODUCT_INFO_FAIL = 10001;
    /**
     * 获取订单号失败
     */
    public static final int GET_ORDERID_FAIL = 10003;
    /**
     * 买商品失败
     */
    public static final int PURCHASE_FAIL = 10004;
    /**
     * 确认订单失败
     */
    public static final int CONSUME_FAIL = 10005;
    /**
     * 发货失败
     */
    public static final int SEND_GOOD_FAIL = 10006;
    /**
     * 批量确认订单失败
     */
    public static final int CONSUME_MULTI_FAIL = 10007;
    /**
     * 第三方渠道支付取消
     */
    public static final int THIRD_PAYMENT_CANCEL = 10008;
    /**
     * 网络异常
     */
    public static final int NETWORK_EXCEPTION = 10009;
    /**
     * 服务端响应异常
     */
    public static final int SERVER_EXCEPTION = 10010;
    /**
     * 订阅商品初始化服务失败
     */
    public static final int SUBS_PURCHASE_SERVICE_INIT_FAIL = 10011;
    /**
     * 订阅商品查询商品信息失败
     */
    public static final int SUBS_QUERY_PRODUCT_INFO_FAIL = 10012;
    /**
     * 订阅购买失败
     */
    public static final int SUBS_PURCHASE_FAIL = 10012;
    /**
     * 补单失败
     */
    public static final int RESUPPLY_FAIL = 10013;
    /**
     * 未购买此商品
     */
    public static final int NOT_PURCHASE_THE_PRODUCT = 10014;
}
