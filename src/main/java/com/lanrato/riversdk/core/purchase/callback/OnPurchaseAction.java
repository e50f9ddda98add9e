/*
 * Three callbacks: third-party payment, store payment, or cancel.
 */
package com.lanrato.riversdk.core.purchase.callback;

public interface OnPurchaseAction {
    void onThirdPayment();

    void onStorePayment();

    void onCancel();
}
