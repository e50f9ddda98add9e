/*
 * String keys for reading and writing Google Play results in Intent extras and Bundles: sign-in
 * credentials, status code and message, product and purchase data, and consumption outcomes.
 */
package com.lanrato.riversdk.functions.googleplay.constants;

public class GooglePlayCallbackKey {
    public static final String GOOGLE_AUTH_CODE = "authCode";
    public static final String GOOGLE_IDTOKEN = "idToken";
    public static final String GOOGLE_USERID = "userId";

    public static final String STATUS_CODE = "code";
    public static final String MSG = "msg";
    public static final String SKUDETAIL = "skuDetail";
    public static final String PURCHASE = "purchase";

    public static final String HASCONSUME = "hasConsume";

    public static final String PURCHASE_LIST = "purchase_list";
    public static final String CONSUME_SUCCESS_LIST = "consume_succ_list";
    public static final String CONSUME_FAIL_MAP = "consume_fail_map";
}
