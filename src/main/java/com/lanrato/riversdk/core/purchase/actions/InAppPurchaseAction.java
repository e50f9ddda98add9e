/*
 * Starts the store purchase flow for an order that already has an id, and ends the chain with the
 * outcome. The optional ActionListener gets inAppPurchaseStart and then inAppPurchaseEnd. The
 * listener always receives code 20030 on any failure. finished, however, receives the store's own
 * status code for failures and errors, and -1 for a cancel. A successful StorePurchaseData is kept
 * as this action's PurchaseResult, and the chain finishes with status 1.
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
 * 说明：支付
 */
public class InAppPurchaseAction extends PurchaseNameAction<OrderInfo, PurchaseResult<StorePurchaseData>>{
    public static final String TAG = "InAppPurchaseAction";

    public InAppPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(final Chain chain, final OrderInfo orderInfo) {
        LogHelper.i(TAG, "launchPurchaseFlow orderInfo:" + StringVerifyUtil.objectToString(orderInfo));

        final ActionChain actionChain = (ActionChain)chain;
        if(actionChain.actionListener != null) {
            actionChain.actionListener.inAppPurchaseStart(orderInfo);
        }

        // A null order stops here with status 0 and code 20030, and the purchase flow is never
        // launched.
        if(orderInfo == null) {
            LogHelper.e(TAG, "launchPurchaseFlow error! orderId is null!");
            if (actionChain.actionListener != null) {
                actionChain.actionListener.inAppPurchaseEnd(20030
                        , "launchPurchaseFlow error! orderId is null!", null);
            }

            actionChain.finished(TAG, 0, 20030
                    , "launchPurchaseFlow error! orderId is null!", null);
            return;
        }

        try {
            Activity activity = (Activity) actionChain.getContext();
            // The listener is built before the launch, because purchaseHandler reports every
            // outcome through it, possibly after run has returned.
            PurchaseListener<StorePurchaseData> purchaseListener = new PurchaseListener<StorePurchaseData>(){
                @Override
                public void onSuccess(StorePurchaseData purchase) {
                    LogHelper.i(TAG, "purchase onSuccess purchase=" + StringVerifyUtil.objectToString(purchase));
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(1, "SUCCESS", purchase);
                    }
                    // The purchase is saved as the result before finished, so it is in place while
                    // the chain ends.
                    setPurchaseResult(new PurchaseResult<>(1,
                            1, "SUCCESS", true, purchase));
                    actionChain.finished(TAG, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // actionChain.purchaseInfo is dereferenced here, so it must be non-null
                    // whenever the store reports a failure or an error.
                    LogHelper.w(TAG, "purchase onFailure[" + actionChain.purchaseInfo.getProductId() + "]"
                                                    + " statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(20030, errorMsg, null);
                    }

                    // The listener is given 20030, but finished is given the store's statusCode.
                    // For example, a store code of 7 reaches finished as 7, with status 0.
                    actionChain.finished(TAG, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "purchase onCancel!!");
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(20030, "CANCEL", null);
                    }
                    // For a cancel, both the status and the payment code are -1.
                    actionChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> extendMsg) {
                    LogHelper.w(TAG, "purchase onError[" + actionChain.purchaseInfo.getProductId() + "]"
                            + " statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    // Errors go straight to finished with status 2. This skips netErrorCallback,
                    // so the message has no "[10001]" prefix, and extendMsg is not passed on.
                    actionChain.finished(TAG, 2, statusCode, errorMsg, null);
                }
            };

            actionChain.purchaseHandler.launchPurchaseFlow(activity, orderInfo, purchaseListener);
        } catch (Exception e) {
            e.printStackTrace();
            if(actionChain.actionListener != null) {
                actionChain.actionListener.inAppPurchaseEnd(20030, e.toString(), null);
            }
            // Exceptions from the Activity cast or from the launch itself end the chain with
            // status 2 and payment code 20030.
            exceptionCallback(actionChain.getContext(), actionChain, TAG, 20030, e);
        }
    }
}
