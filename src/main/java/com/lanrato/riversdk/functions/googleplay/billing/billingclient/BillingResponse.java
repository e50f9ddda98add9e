/*
 * Pairs an integer billing response code with a message. The BillingResponses code constants are
 * the known codes. build(int) maps each known code to the shared instance predefined in
 * BillingResponses and falls back to the unknown-error instance. build(int, String) and the
 * Builder create fresh instances. There are no setters, so a built response never changes, and
 * shared instances can be handed out freely.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

/**
 * This class represents a billing response with responseCode and message.
 * It provides factory method for convenient creation.
 */
public final class BillingResponse {
    private int responseCode;
    private String message;

    /*
     *  BillingResponse build methods
     */

    public static BillingResponse build(int responseCode, String message) {
        return BillingResponse.newBuilder()
                .setResponseCode(responseCode)
                .setMessage(message)
                .build();
    }

    /**
     * Returns shared instances, so equal known codes give the same object. For example, build(12)
     * yields NETWORK_ERROR_RESPONSE with message "NETWORK_ERROR", while build(9) hits the default
     * and yields code -100, not 9.
     */
    public static BillingResponse build(int responseCode) {
        switch (responseCode) {
            case BillingResponses.RESPONSE_SERVICE_TIMEOUT:
                return BillingResponses.SERVICE_TIMEOUT_RESPONSE;

            case BillingResponses.RESPONSE_FEATURE_NOT_SUPPORTED:
                return BillingResponses.FEATURE_NOT_SUPPORTED_RESPONSE;

            case BillingResponses.RESPONSE_SERVICE_DISCONNECTED:
                return BillingResponses.SERVICE_DISCONNECTED_RESPONSE;

            case BillingResponses.RESPONSE_OK:
                return BillingResponses.OK_RESPONSE;

            case BillingResponses.RESPONSE_USER_CANCELED:
                return BillingResponses.USER_CANCELED_RESPONSE;

            case BillingResponses.RESPONSE_SERVICE_UNAVAILABLE:
                return BillingResponses.SERVICE_UNAVAILABLE_RESPONSE;

            case BillingResponses.RESPONSE_BILLING_UNAVAILABLE:
                return BillingResponses.BILLING_UNAVAILABLE_RESPONSE;

            case BillingResponses.RESPONSE_ITEM_UNAVAILABLE:
                return BillingResponses.ITEM_UNAVAILABLE_RESPONSE;

            case BillingResponses.RESPONSE_DEVELOPER_ERROR:
                return BillingResponses.DEVELOPER_ERROR_RESPONSE;

            case BillingResponses.RESPONSE_ERROR:
                return BillingResponses.ERROR_RESPONSE;

            case BillingResponses.RESPONSE_ITEM_ALREADY_OWNED:
                return BillingResponses.ITEM_ALREADY_OWNED_RESPONSE;

            case BillingResponses.RESPONSE_ITEM_NOT_OWNED:
                return BillingResponses.ITEM_NOT_OWNED_RESPONSE;

            case BillingResponses.RESPONSE_NETWORK_ERROR:
                return BillingResponses.NETWORK_ERROR_RESPONSE;

            default:
                return BillingResponses.UNKNOWN_ERROR_RESPONSE;
        }
    }

    /**
     * For example, getDebugMsg(3) returns "Billing service unavailable on device.", and any
     * unlisted code returns "UNKNOWN_ERROR".
     */
    public static String getDebugMsg(int responseCode) {
        BillingResponse billingResponse = BillingResponse.build(responseCode);
        return billingResponse.getMsg();
    }

    /*
     *  BillingResponse instance methods
     */

    /**
     * @return the response message
     */
    public String getMsg() {
        return this.message;
    }

    /**
     * @return the Response code
     */
    public int getResponseCode() {
        return this.responseCode;
    }

    public boolean isSuccess(){
        // Success means code 0, the value of RESPONSE_OK. A Builder built without setResponseCode
        // also has 0 and therefore counts as success.
        return responseCode == BillingResponses.OK_RESPONSE.getResponseCode();
    }

    /*
    * Below are implementation
     */

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder of {@link BillingResponse}.
     */
    public static class Builder {
        private int responseCode;
        private String message;

        /**
         * Private, so instances can only be obtained through newBuilder.
         */
        private Builder() {
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResponse build() {

            // Copies the fields into a new object, so later setter calls on a reused Builder do
            // not alter responses already built.
            BillingResponse billingResponse = new BillingResponse();
            billingResponse.responseCode = this.responseCode;
            billingResponse.message = this.message;

            return billingResponse;
        }
    }
}
