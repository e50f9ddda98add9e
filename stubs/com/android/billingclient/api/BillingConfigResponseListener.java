// Stand-in for Google Play Billing: not the real library; receives the user's billing configuration.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
