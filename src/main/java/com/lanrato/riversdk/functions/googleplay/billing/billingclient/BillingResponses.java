/*
 * Holds the known billing response codes and one predefined BillingResponse per code, built once
 * when the class initializes. BillingResponse.build(int) switches on these code constants and
 * returns the matching instance, so each code's message is defined only here. The code constants
 * are public, but the predefined instances are package-private, so code outside this package gets
 * them only through BillingResponse.build or getDebugMsg.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

/**
 * This class contains response codes and the predefined responses for them.
 * It is easy to check the response
 */

public final class BillingResponses {
    /**
     * Package-private and empty; every member is static, so no instance is ever needed.
     */
    BillingResponses() {
    }

    /**
     * Refers to RESPONSE_* constants declared further down. These are compile-time int constants
     * and are inlined, so they already hold their values while these fields initialize.
     */
    static final BillingResponse SERVICE_TIMEOUT_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_SERVICE_TIMEOUT)
                    .setMessage("Timeout communicating with service.")
                    .build();

    static final BillingResponse FEATURE_NOT_SUPPORTED_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_FEATURE_NOT_SUPPORTED)
                    .setMessage("Client does not support the feature.")
                    .build();

    static final BillingResponse SERVICE_DISCONNECTED_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_SERVICE_DISCONNECTED)
                    .setMessage("Service connection is disconnected.")
                    .build();

    /**
     * isSuccess compares every response's code with this instance's code, 0.
     */
    static final BillingResponse OK_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_OK)
                    .setMessage("OK")
                    .build();

    static final BillingResponse USER_CANCELED_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_USER_CANCELED)
                    .setMessage("USER_CANCELED")
                    .build();

    /**
     * This message is what getDebugMsg(2) returns to callers.
     */
    static final BillingResponse SERVICE_UNAVAILABLE_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_SERVICE_UNAVAILABLE)
                    .setMessage("Network connection is down.")
                    .build();

    static final BillingResponse BILLING_UNAVAILABLE_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_BILLING_UNAVAILABLE)
                    .setMessage("Billing service unavailable on device.")
                    .build();

    static final BillingResponse ITEM_UNAVAILABLE_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_ITEM_UNAVAILABLE)
                    .setMessage("Item is unavailable for purchase.")
                    .build();

    static final BillingResponse DEVELOPER_ERROR_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_DEVELOPER_ERROR)
                    .setMessage("DEVELOPER_ERROR")
                    .build();

    /**
     * Code 6 is distinct from RESPONSE_UNKNOWN_ERROR; only codes listed in build(int) map here or
     * to the other named instances.
     */
    static final BillingResponse ERROR_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_ERROR)
                    .setMessage("ERROR")
                    .build();

    static final BillingResponse ITEM_ALREADY_OWNED_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_ITEM_ALREADY_OWNED)
                    .setMessage("ITEM_ALREADY_OWNED")
                    .build();

    static final BillingResponse ITEM_NOT_OWNED_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_ITEM_NOT_OWNED)
                    .setMessage("ITEM_NOT_OWNED")
                    .build();

    static final BillingResponse NETWORK_ERROR_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_NETWORK_ERROR)
                    .setMessage("NETWORK_ERROR")
                    .build();

    /**
     * The fallback for every code with no case in build(int), such as 9, 10, 11 or any negative
     * code below -3. It carries -100 instead of the code it was built from.
     */
    static final BillingResponse UNKNOWN_ERROR_RESPONSE =
            BillingResponse.newBuilder()
                    .setResponseCode(BillingResponses.RESPONSE_UNKNOWN_ERROR)
                    .setMessage("UNKNOWN_ERROR")
                    .build();

    /**
     * User pressed back or canceled a dialog
     */
    public static final int RESPONSE_USER_CANCELED = 1;

    /**
     * The service is unavailable. Try again later.
     */
    public static final int RESPONSE_SERVICE_UNAVAILABLE = 2;

    /**
     * Billing service unavailable on device.
     */
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    /**
     * The requested product is not available for purchase.
     */
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;

    /**
     * The developer specified the SDK incorrectly or improperly configured the app.
     */
    public static final int RESPONSE_DEVELOPER_ERROR = 5;

    /**
     * 客户端发生的错误
     */
    public static final int RESPONSE_ERROR = 6;

    /**
     * The user already owns the item.
     */
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    /**
     * The item is not owned by a purchase.
     */
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /**
     * The network is not available for a transient period
     */
    public static final int RESPONSE_NETWORK_ERROR = 12;

    /**
     * Success.
     */
    public static final int RESPONSE_OK = 0;

    /**
     * The service is disconnected.
     */
    public static final int RESPONSE_SERVICE_DISCONNECTED = -1;

    /**
     * The client does not support the feature.
     */
    public static final int RESPONSE_FEATURE_NOT_SUPPORTED = -2;

    /**
     * The request has reached the maximum timeout before Google Play responds.
     */
    public static final int RESPONSE_SERVICE_TIMEOUT = -3;

    /**
     * 其他未知错误
     */
    public static final int RESPONSE_UNKNOWN_ERROR = -100;
}
