/*
 * Asks the store server for an order id for the product that was picked, then ends the purchase
 * chain, whether the call succeeds or fails. The optional ActionListener is told when the request
 * starts and how it ended. Then the chain is closed through finished with a purchase status and a
 * payment code. On success the OrderInfo is stored as this action's PurchaseResult and is not
 * passed to finished. The request runs inside a callback, so the outcome can arrive after run has
 * returned.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * 说明：获取外部的订单ID
 */
public class GetOrderIdAction extends PurchaseNameAction<PurchaseProductDetails, PurchaseResult<OrderInfo>>{
    /**
     * Besides tagging logs, this is the action name passed to finished, and it matches the
     * GetOrderIdAction key that maps to 20021 in PurchaseNameAction's error table.
     */
    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String name) {
        super(name);
    }

    @Override
    public void run(final Chain chain, final PurchaseProductDetails productDetails) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:"+ StringVerifyUtil.objectToString(productDetails));

        // The cast is outside the try block, so a Chain that is not an ActionChain throws
        // ClassCastException to the caller.
        final ActionChain actionChain = (ActionChain)chain;
        final ActionListener actionListener = actionChain.actionListener;
        if(actionListener != null) {
            actionListener.getOrderIdStart(actionChain.purchaseInfo, productDetails);
        }

        // A null product ends the chain at once with status 0 and code 20021, and the server is
        // never called. The listener still gets getOrderIdEnd, so each start is matched by an end.
        if (productDetails == null) {
            LogHelper.w(TAG, "getSDKOrderId " + "request store server error！the productDetails is null!");
            if(actionListener != null) {
                actionListener.getOrderIdEnd(20021
                        , "request store server error！the productDetails is null!", null);
            }
            actionChain.finished(TAG, 0, 20021
                    , "request store server error！the productDetails is null!", null);
            return;
        }

        try {
            Activity activity = (Activity) actionChain.getContext();
            // Each of the four callbacks closes the chain itself. None of them calls proceed, so
            // this action is always the last step of its chain.
            actionChain.serverAction.getSDKOrderId(activity, actionChain.purchaseInfo, productDetails, null, new PurchaseListener<OrderInfo>() {
                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    LogHelper.i(TAG, "getSDKOrderId onSuccess orderInfo=" + StringVerifyUtil.objectToString(orderInfo));

                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                    }
                    // The result is stored before finished is called, so it is already set while
                    // the chain winds up.
                    setPurchaseResult(new PurchaseResult<>(1,
                            1, "SUCCESS", true, orderInfo));
                    actionChain.finished(TAG, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // productDetails cannot be null here, because of the guard above, so toString
                    // is safe to call.
                    LogHelper.w(TAG, "getSDKOrderId " + "onFailure[" + productDetails.toString() + "]" + " statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.getOrderIdEnd(20021, errorMsg, null);
                    }
                    actionChain.finished(TAG, 0, 20021, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.i(TAG, "getSDKOrderId onCancel");
                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.getOrderIdEnd(20021, "CANCEL", null);
                    }
                    // Status -1 marks a cancel, while the payment code stays 20021, the same as a
                    // failure.
                    actionChain.finished(TAG, -1, 20021, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> extendMsg) {
                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.getOrderIdEnd(20020, errorMsg, null);
                    }
                    // A network error uses code 20020 rather than 20021. It goes through
                    // netErrorCallback, which gives status 2 and a message prefixed with
                    // "[10001]". When errorMsg is empty, a string resource is used instead.
                    netErrorCallback(actionChain.getContext(), actionChain, TAG , 20020, errorMsg, extendMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(actionChain.actionListener != null) {
                actionChain.actionListener.getOrderIdEnd(20021, e.toString(), null);
            }
            // This also catches a ClassCastException when the chain's context is not an Activity.
            // It ends the chain with status 2 and the first stack frame in EXT_MSG.
            exceptionCallback(actionChain.getContext(), actionChain, TAG , 20021, e);
        }
    }
}
