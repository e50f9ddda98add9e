/*
 * Single no-argument callback for a cancelled purchase.
 */
package com.lanrato.riversdk.core.purchase.callback;

public interface OnPurchaseCancelCallback {
    void onCancel();
}
