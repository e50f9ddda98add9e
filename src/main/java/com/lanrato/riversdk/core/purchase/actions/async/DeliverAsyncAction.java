/*
 * Starts a server-side delivery for a store purchase and ends its step of the purchase chain at
 * once with success, without waiting for the server's answer. run notifies the chain's
 * ActionListener with deliverStart and then hands the purchase to deliverPurchase. deliverPurchase
 * calls serverAction.deliver with the order extras from getExt. The outcome of that request
 * reaches the listener only through deliverEnd. Because the chain is finished before delivery
 * completes, later steps and the final purchase callback do not depend on delivery success.
 */
package com.lanrato.riversdk.core.purchase.actions.async;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 支付中异步去服务端发货
 */
public class DeliverAsyncAction extends DeliverPutExtAction {

    public static final String TAG = "DeliverAsyncAction";

    public DeliverAsyncAction(String name) {
        super(name);
    }

    @Override
    public void run(PurchaseNameAction.Chain chain, StorePurchaseData originalPurchase) {
        LogHelper.i(TAG, "deliverAsync run purchases:" + StringVerifyUtil.objectToString(originalPurchase));

        // The action reads the listener, server action and purchase info straight from the chain's
        // public fields, so the chain it receives must be an ActionChain.
        final ActionChain actionChain = (ActionChain)chain;
        ActionListener actionListener = actionChain.actionListener;
        if (actionListener != null) {
            actionListener.deliverStart(originalPurchase);
        }
        // A null purchase is reported twice: to the listener through deliverEnd with 20051, and to
        // the chain through unKnownErrorCallback. The step then ends here without the success
        // result below.
        if (originalPurchase == null) {
            LogHelper.e(name, "deliverAsync error! the originalPurchase is null!");
            if (actionChain.actionListener != null) {
                actionChain.actionListener.deliverEnd(20051, "deliverAsync error! the originalPurchase is null!", null);
            }

            unKnownErrorCallback(actionChain, name, 20051 ,null);
            return;
        }
        // Only synchronous failures are caught here, for example a ClassCastException when the
        // chain's context is not an Activity. They are reported with deliverEnd 20051, but the
        // step still finishes as success below.
        try {
            deliverPurchase(actionChain, originalPurchase);
        } catch (Exception e) {
            e.printStackTrace();
            if (actionChain.actionListener != null) {
                actionChain.actionListener.deliverEnd(20051, e.toString(), null);
            }
        }
        //由于异步而且发货不相关 所以直接结束
        setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, originalPurchase));
        // finished with status 1 leads to ActionChain.handleCallbackSuccess, which looks up this
        // action by index and reads the result set on the previous line, so that result must be
        // stored first.
        actionChain.finished(name, 1, 1, "SUCCESS", null);
    }

    private void deliverPurchase(final ActionChain actionChain, final StorePurchaseData storePurchaseData) {
        LogHelper.i(name, "deliver purchase:" + StringVerifyUtil.objectToString(storePurchaseData));

        // The context is cast to Activity without a check; a non-Activity context throws here and
        // is caught in run. getExt supplies the order id and local price extras for the request.
        actionChain.serverAction.deliver((Activity) actionChain.getContext(), actionChain.purchaseInfo, storePurchaseData, getExt(), new PurchaseListener<DeliverInfo>() {
            @Override
            public void onSuccess(DeliverInfo deliverInfo) {
                LogHelper.i(name, "deliver onSuccess!! deliver=" + StringVerifyUtil.objectToString(deliverInfo));
                ActionListener actionListener = actionChain.actionListener;
                if (actionListener != null) {
                    actionListener.deliverEnd(1, "SUCCESS", storePurchaseData);
                }
            }

            // Errors are reported as 20050 with the message passed through getNetErrorMsg, while
            // failures below keep the raw message under 20051.
            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                LogHelper.e(name, "deliver onError[" + storePurchaseData.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                if (actionChain.actionListener != null) {
                    actionChain.actionListener.deliverEnd(20050, getNetErrorMsg(actionChain.getContext(), errorMsg), storePurchaseData);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(name, "deliver onFailure[" + storePurchaseData.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                if (actionChain.actionListener != null) {
                    actionChain.actionListener.deliverEnd(20051, errorMsg, storePurchaseData);
                }
            }

            // A cancelled delivery is only logged; deliverEnd is not called, so the listener sees
            // deliverStart with no matching end.
            @Override
            public void onCancel() {
                LogHelper.w(name, "deliver onFailure[" + storePurchaseData.toString() + "] onCancel!!");
            }
        });
    }
}
