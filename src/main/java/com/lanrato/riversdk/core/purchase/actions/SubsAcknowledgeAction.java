/*
 * Acknowledges one subscription purchase with the store through the chain's purchaseHandler and
 * reports the outcome twice: to the optional actionListener as an acknowledgeStart/acknowledgeEnd
 * pair, and to the chain through finished. Every path, including the null-input and exception
 * paths, ends the chain with finished rather than proceed. On success the same purchase object
 * that came in is marked consumed and wrapped in the PurchaseResult. Listener failure calls always
 * carry 20045, while finished carries the store's own code.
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
 * Description:订阅类的商品--确认掉单补发商品
 */
public class SubsAcknowledgeAction extends PurchaseNameAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "AcknowledgeAction";

    public SubsAcknowledgeAction(String name) {
        super(name);
        // Clears the base class cancelable flag for this action; the other subscription actions
        // leave it unchanged in their constructors.
        setActionCancelable(false);
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        LogHelper.i(name, "acknowledgeAsync purchase=" + StringVerifyUtil.objectToString(purchase));
        final ActionChain actionChain = (ActionChain) chain;
        if (actionChain.actionListener != null) {
            // Fires before the null check, so a listener can receive acknowledgeStart(null)
            // followed by acknowledgeEnd(20045, ..., null).
            actionChain.actionListener.acknowledgeStart(purchase);
        }
        if (purchase == null) {
            String errorMsg = "acknowledgeAsync error! the purchase is null!";
            LogHelper.w(name, errorMsg);
            if (actionChain.actionListener != null) {
                actionChain.actionListener.acknowledgeEnd(20045, errorMsg, null);
            }
            // Status 0 here matches onFailure; the callbacks below use 1 for success, 2 for
            // onError and -1 for cancel.
            actionChain.finished(name, 0, 20045, errorMsg, null);
            return;
        }
        try {
            actionChain.purchaseHandler.acknowledgeAsync(actionChain.getContext(), purchase, new PurchaseListener<StorePurchaseData>() {
                // The object the store hands back is ignored; the captured purchase is the one
                // updated and reported.
                @Override
                public void onSuccess(StorePurchaseData orderConsumeNum) {
                    LogHelper.i(name, "acknowledgeAsync success!!purchaseData:" + StringVerifyUtil.objectToString(purchase));
                    //处理成功后更新状态和参数
                    purchase.setConsumeStatus(1);
                    // The consume status is set to 1 before the listener and the result see the
                    // purchase, so both observe the updated value.
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.acknowledgeEnd(1, "SUCCESS", purchase);
                    }
                    setPurchaseResult(new PurchaseResult(1, 1,
                            "SUCCESS", true, purchase));
                    actionChain.finished(name, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.w(name, "acknowledgeAsync error! code=" + code + " errorMsg=" + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.acknowledgeEnd(20045, errorMsg, purchase);
                    }
                    // otherParams from the store is forwarded only on this path; onFailure and
                    // onCancel pass null to finished.
                    actionChain.finished(name, 2, code, errorMsg, otherParams);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(name, "acknowledgeAsync cancel!");
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.acknowledgeEnd(20045, "CANCEL", purchase);
                    }
                    actionChain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    LogHelper.w(name, "acknowledgeAsync error! code=" + code + " errorMsg=" + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.acknowledgeEnd(20045, errorMsg, purchase);
                    }
                    actionChain.finished(name, 0, code, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (actionChain.actionListener != null) {
                actionChain.actionListener.acknowledgeEnd(20045, e.toString(), purchase);
            }
            // A synchronous throw from acknowledgeAsync lands here, after the listener has already
            // received acknowledgeEnd, and is reported with 20045.
            exceptionCallback(actionChain.getContext(),
                    actionChain, name, 20045, e, null);
        }
    }
}
