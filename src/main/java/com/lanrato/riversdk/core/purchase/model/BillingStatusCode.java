/*
 * Integer result codes for billing outcomes. The values 1, 0 and -1 give the basic success,
 * failure and user-cancel results. Codes from 10000 mark general SDK-level problems such as no
 * network or no login, and codes from 20000 name the billing step that failed. Callers compare
 * results against these constants, so each value must stay unique within the class.
 */
package com.lanrato.riversdk.core.purchase.model;

public class BillingStatusCode {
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
     * General errors sit in the 10000 block, apart from the per-step failures that begin at 20000.
     */
    public static final int SDK_ERROR = 10000;
    public static final int NETWORK_EXCEPTION = 10001;
    public static final int NOT_LOGIN = 10002;
    public static final int APP_INTO_BACKGROUND = 10003;

    /**
     * 初始化失败
     */
    public static final int SERVICE_INIT_FAIL = 20000;

    public static final int IS_MOBILEOPEN_FAIL = 20001;
    /**
     * 查询商品信息失败
     */
    public static final int QUERY_PRODUCT_INFO_FAIL = 20010;
    /**
     * Step codes are grouped by tens, and a subscription or retry variant takes the value one
     * above its base code: 20010 becomes 20011, and 20040 becomes 20041.
     */
    public static final int SUBS_QUERY_PRODUCT_INFO_FAIL = 20011;

    public static final int GET_ORDERID_NET_EXCEPTION = 20020;
    public static final int GET_ORDERID_FAIL = 20021;

    /**
     * 购买失败
     */
    public static final int PURCHASE_FAIL = 20030;
    public static final int SUBS_PURCHASE_FAIL = 20031;

    /**
     * 查询已购失败
     */
    public static final int QUERY_PURCHASE_FAIL = 20009;

    /**
     * 消耗失败
     */
    public static final int CONSUME_FAIL = 20040;
    public static final int RE_CONSUME_FAIL = 20041;

    public static final int ACKNOWLEDGE_FAIL = 20045;
    public static final int RE_ACKNOWLEDGE_FAIL = 20046;

    public static final int DELIVER_NET_EXCEPTION = 20050;
    public static final int DELIVER_FAIL = 20051;
    public static final int DELIVER_OTHER_FAIL = 20052;

    /**
     * 补单失败
     */
    public static final int RESUPPLY_FAIL = 20060;

    /**
     * 第三方渠道支付取消
     */
    public static final int THIRD_PAYMENT_CANCEL = 20070;

    /**
     * 限购取消
     */
    public static final int LIMITED_PURCHASE_CANCEL = 20080;

    /**
     * 显示话术内容
     */
    public static final int SHOW_IN_APP_MESSAGES = 20090;
}
