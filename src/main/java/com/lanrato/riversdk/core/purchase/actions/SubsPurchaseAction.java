/*
 * Starts the store's subscription purchase flow for an OrderInfo and turns its callback into a
 * chain result. The flow needs an Activity, so the chain context is cast before the call. The
 * store listener then reports through inAppPurchaseStart/inAppPurchaseEnd and ends the chain with
 * finished. On success the returned StorePurchaseData is stored as the action's PurchaseResult and
 * the chain is finished, not proceeded. Listener failure codes are always 20031, while finished
 * carries the store's status code.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Description:订阅类的商品调起支付
 */
public class SubsPurchaseAction extends PurchaseNameAction<OrderInfo, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final OrderInfo orderInfo) {

        LogHelper.i(TAG, "launchSubscriptionPurchaseFlow orderInfo:" + StringVerifyUtil.objectToString(orderInfo));

        final ActionChain actionChain = (ActionChain) chain;
        // Fires before the null check, so a null order still produces a start event followed by
        // inAppPurchaseEnd(20031, ...).
        if (actionChain.actionListener != null) {
            actionChain.actionListener.inAppPurchaseStart(orderInfo);
        }
        if (orderInfo == null) {
            String errorMsg = "launchSubscriptionPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, errorMsg);
            if (actionChain.actionListener != null) {
                actionChain.actionListener.inAppPurchaseEnd(20031, errorMsg, null);
            }
            actionChain.finished(TAG, 0, 20031, errorMsg, null);
            return;
        }
        try {
            // The cast sits inside the try, so a context that is not an Activity raises
            // ClassCastException, which is caught and reported as 20031.
            Activity context = (Activity) actionChain.getContext();
            actionChain.purchaseHandler.launchSubscriptionPurchaseFlow(context, orderInfo, new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData purchaseInfo) {
                    LogHelper.w(TAG, "subsPurchase onSuccess!!!! purchase=" + StringVerifyUtil.objectToString(purchaseInfo));
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(1, "SUCCESS", purchaseInfo);
                    }
                    // The purchase data reaches callers only through this result; finished itself
                    // receives null extra params.
                    setPurchaseResult(new PurchaseResult(1, 1,
                            "SUCCESS", true, purchaseInfo));
                    actionChain.finished(TAG, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> otherParams) {
                    // The log reads the product id from the chain's purchaseInfo, not from
                    // orderInfo.
                    LogHelper.w(TAG, "subsPurchase onError[" + actionChain.purchaseInfo.getProductId()
                            + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.actionListener != null) {
                        // Listeners receive no purchase data on any non-success path.
                        actionChain.actionListener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    // Status 2 marks onError and keeps otherParams; onFailure below uses status 0
                    // and drops them.
                    actionChain.finished(TAG, 2, statusCode, errorMsg, otherParams);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "subsPurchase onCancel!!");
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(20031, "CANCEL", null);
                    }
                    actionChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "subsPurchase onFailure[" + actionChain.purchaseInfo.getProductId()
                            + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    actionChain.finished(TAG, 0, statusCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (actionChain.actionListener != null) {
                actionChain.actionListener.inAppPurchaseEnd(20031, e.toString(), null);
            }
            // Reported under TAG with 20031 after the listener has already received
            // inAppPurchaseEnd.
            exceptionCallback(actionChain.getContext(),
                    actionChain, TAG, 20031, e, null);
        }
    }
}
