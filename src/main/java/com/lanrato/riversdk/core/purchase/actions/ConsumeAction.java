/*
 * Consumes one store purchase through the chain's purchase handler and ends the chain with the
 * outcome. If a listener is set, it gets consumeStart before anything else and exactly one
 * consumeEnd on each path, including a null purchase and an exception thrown by consumeAsync. On
 * success, the input purchase is flagged consumed and stored as the action's result. This action
 * always ends the chain itself and never calls proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 消费单个商品
 */
public class ConsumeAction extends PurchaseNameAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String name) {
        super(name);
        // Set in the constructor so the flag already holds before run is ever called on any
        // instance.
        setActionCancelable(false);
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        LogHelper.i(name, "consumeAsync purchase=" + StringVerifyUtil.objectToString(purchase));
        final ActionChain actionChain = (ActionChain) chain;

        if (actionChain.actionListener != null) {
            actionChain.actionListener.consumeStart(purchase);
        }

        // A null purchase skips the handler entirely. The listener gets code 20040, and the chain
        // ends with status 0 and code 20040.
        if (purchase != null) {
            try {
                // All failure-side consumeEnd calls use code 20040 with the input purchase. Cancel
                // then ends with -1/-1, error with status 2 plus the handler's code and ext, and
                // failure with status 0 and no ext.
                actionChain.purchaseHandler.consumeAsync(
                        actionChain.getContext(),
                        purchase,
                        new PurchaseListener<StorePurchaseData>() {
                            @Override
                            public void onCancel() {
                                LogHelper.w(name, "consumeAsync cancel!");

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(20040, "CANCEL", purchase);
                                }

                                // 手动结束流程
                                actionChain.finished(name, -1, -1, "CANCEL", null);
                            }

                            @Override
                            public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                                LogHelper.w(name, "consumeAsync error! code=" + statusCode + " errorMsg=" + errorMsg);

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(20040, errorMsg, purchase);
                                }

                                // 手动结束流程
                                actionChain.finished(name, 2, statusCode, errorMsg, ext);
                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                LogHelper.w(name, "consumeAsync error! code=" + statusCode + " errorMsg=" + errorMsg);

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(20040, errorMsg, purchase);
                                }

                                // 手动结束流程
                                actionChain.finished(name, 0, statusCode, errorMsg, null);
                            }

                            @Override
                            public void onSuccess(StorePurchaseData result) {

                                LogHelper.i(name, "consumeAsync success!! purchaseData:" + StringVerifyUtil.objectToString(purchase));
                                // The handler's returned object is not read. The consumed flag is
                                // set on the caller's purchase instance, which is also what the
                                // listener and the stored result receive.
                                purchase.setConsumeStatus(1);

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(1, "SUCCESS", purchase);
                                }

                                setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchase));

                                // 手动结束流程
                                actionChain.finished(name, 1, 1, "SUCCESS", null);
                            }
                        }
                );
            } catch (Exception e) {
                // Reached only for exceptions thrown while calling consumeAsync, not from inside
                // the callbacks. This path uses the exceptionCallback overload that takes a
                // trailing argument, passing null.
                e.printStackTrace();

                if (actionChain.actionListener != null) {
                    actionChain.actionListener.consumeEnd(20040, e.toString(), purchase);
                }

                // 手动结束流程
                exceptionCallback(actionChain.getContext(), actionChain, name, 20040, e, null);
            }

        } else {
            LogHelper.w(name, "consumeAsync error! the purchase is null!");

            if (actionChain.actionListener != null) {
                actionChain.actionListener.consumeEnd(20040, "consumeAsync error! the purchase is null!", purchase);
            }

            // 手动结束流程
            actionChain.finished(name, 0, 20040, "consumeAsync error! the purchase is null!", null);
        }
    }

}
