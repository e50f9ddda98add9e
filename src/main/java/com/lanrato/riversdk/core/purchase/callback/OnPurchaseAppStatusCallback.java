/*
 * Callback notified, with a Context, when the app goes to background.
 */
package com.lanrato.riversdk.core.purchase.callback;

import android.content.Context;

public interface OnPurchaseAppStatusCallback {
    /*
     * app切换到后台时返回的回调方法
     */
    void onAppIntoBackground(Context context);

}
