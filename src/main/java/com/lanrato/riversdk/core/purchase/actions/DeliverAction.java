/*
 * Reports one store purchase to the server through the chain's server action and ends the chain
 * with the server's verdict. run rejects a null purchase; otherwise deliverPurchase calls
 * serverAction.deliver with the chain's purchase info, the purchase and the getExt bundle. Each
 * callback records a result and ends the chain. The listener gets deliverStart first and one
 * deliverEnd per path, and the action is marked not cancelable and never calls proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 发货到服务端
 */
public class DeliverAction extends PurchaseNameAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "DeliverAction";

    public DeliverAction(String name) {
        super(name);
        setActionCancelable(false);
    }

    @Override
    public void run(Chain chain, StorePurchaseData originalPurchase) {
        LogHelper.i(TAG, "deliver run purchases:" + StringVerifyUtil.objectToString(originalPurchase));
        final ActionChain actionChain = (ActionChain) chain;

        if (actionChain.actionListener != null) {
            actionChain.actionListener.deliverStart(originalPurchase);
        }

        // A null purchase is ended through unKnownErrorCallback with code 20051 rather than
        // through finished, and no result is recorded.
        if (originalPurchase != null) {
            try {
                // The try covers only the synchronous part of deliverPurchase, including the
                // Activity cast. A context that is not an Activity throws ClassCastException,
                // which is reported here with code 20051.
                deliverPurchase(actionChain, originalPurchase);
            } catch (Exception e) {
                e.printStackTrace();

                if (actionChain.actionListener != null) {
                    actionChain.actionListener.deliverEnd(20051, e.toString(), null);
                }

                // 手动结束流程
                exceptionCallback(actionChain.getContext(), actionChain, name, 20051, e, null);
            }
        } else {
            LogHelper.e(name, "deliver error! the originalPurchase is null!");

            if (actionChain.actionListener != null) {
                actionChain.actionListener.deliverEnd(20051, "deliver error! the originalPurchase is null!", null);
            }

            // 手动结束流程
            unKnownErrorCallback(actionChain, name, 20051, null);
        }
    }

    private void deliverPurchase(final ActionChain actionChain, final StorePurchaseData purchase) {
        LogHelper.i(name, "deliver purchase:" + StringVerifyUtil.objectToString(purchase));
        // deliver takes an Activity, so the chain's context must be one.
        Activity activity = (Activity) actionChain.getContext();

        actionChain.serverAction.deliver(
                activity,
                actionChain.purchaseInfo,
                purchase,
                getExt(),
                new PurchaseListener<DeliverInfo>() {
                    @Override
                    public void onCancel() {
                        // Cancel ends with status -1 but code 20051, whereas the other actions
                        // pass -1 for both. No result is recorded on this path.
                        LogHelper.w(name, "deliver onFailure[" + purchase.toString() + "] onCancel!!");

                        if (actionChain.actionListener != null) {
                            actionChain.actionListener.deliverEnd(20051, "CANCEL", purchase);
                        }

                        // 手动结束流程
                        actionChain.finished(name, -1, 20051, "CANCEL", null);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                        LogHelper.e(name, "deliver onError[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                        // The listener gets the message run through getNetErrorMsg, while the
                        // recorded result keeps the raw errorMsg with status 2 and code 20050. The
                        // chain is then ended by netErrorCallback instead of finished, and the
                        // server's statusCode appears only in the log.
                        if (actionChain.actionListener != null) {
                            actionChain.actionListener.deliverEnd(20050, getNetErrorMsg(actionChain.getContext(), errorMsg), purchase);
                        }

                        setPurchaseResult(new PurchaseResult<>(2, 20050, errorMsg, false, purchase));

                        // 处理网络请求的错误信息
                        netErrorCallback(actionChain.getContext(), actionChain, name, 20050, errorMsg, ext);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(name, "deliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                        if (actionChain.actionListener != null) {
                            actionChain.actionListener.deliverEnd(20051, errorMsg, purchase);
                        }

                        // Failure uses code 20051 for both the result and finished; the server's
                        // statusCode appears only in the log.
                        setPurchaseResult(new PurchaseResult<>(0, 20051, errorMsg, false, purchase));

                        // 手动结束流程
                        actionChain.finished(name, 0, 20051, errorMsg, null);
                    }

                    @Override
                    public void onSuccess(DeliverInfo deliverInfo) {
                        LogHelper.i(name, "deliver onSuccess!! deliver=" + StringVerifyUtil.objectToString(deliverInfo));

                        if (actionChain.actionListener != null) {
                            actionChain.actionListener.deliverEnd(1, "SUCCESS", purchase);
                        }

                        // The result holds the purchase that was sent, not the DeliverInfo, which
                        // is only logged.
                        setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchase));

                        // 手动结束流程
                        actionChain.finished(name, 1, 1, "SUCCESS", null);
                    }
                });
    }

    /**
     * Hook for subclasses to pass an extra Bundle to deliver; this class passes null.
     */
    protected Bundle getExt() {
        return null;
    }
}
