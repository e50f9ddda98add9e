/*
 * Contract for purchase flow behaviour: the recharge-mode chooser dialog, the purchase screen's
 * class path and a third-party payment status query.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public interface IPurchaseBusinessInterface {

    /**
     * The choice is reported through the SDKCallback.
     */
    public void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * 获取购买界面的类路径
     */
    public String getPurchaseViewClassPath();

    /**
     * 获取第三方支付状态
     */
    public void getThirdPaymentStatus(final Activity activity, PurchaseInfo purchaseInfo);
}
