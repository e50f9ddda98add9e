/*
 * Acknowledges a batch of subscription purchases in one store call, reusing ConsumeListAction's
 * helpers to select the items and to apply per-item results. The incoming list is narrowed by
 * getSpecificPurchaseDatas before anything is sent, and that narrowed list is what the listener
 * and the final PurchaseResult see. The store answers with a map holding a success list and a
 * failure map, which go to handleConsumeSucc and handleConsumeFailed and then to acknowledgeEnd.
 * Every outcome ends the chain through finished, with 20046 as this action's error code.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Description:订阅类的商品--确认掉单多个补发商品
 */
public class SubsAcknowledgeListAction extends ConsumeListAction {
    public static final String TAG = "SubsAckListAction";

    public SubsAcknowledgeListAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final List<StorePurchaseData> purchases) {
        LogHelper.i(name, "acknowledgeListAsync purchaseList=" + StringVerifyUtil.objectToString(purchases));
        final ActionChain actionChain = (ActionChain) chain;

        // Only the entries returned by getSpecificPurchaseDatas with the argument 2 are
        // acknowledged; the rest of purchases are never sent to the store.
        List<StorePurchaseData> acknowledgeList = getSpecificPurchaseDatas(purchases, 2);
        if (actionChain.actionListener != null) {
            actionChain.actionListener.acknowledgeStart(acknowledgeList);
        }
        // An empty or null selection is not sent to the store: the listener gets code 1 with the
        // error message, while the chain finishes with status 0 and code 20046.
        if (acknowledgeList == null || acknowledgeList.isEmpty()) {
            String errorMsg = "acknowledgeListAsync error! the purchases is empty!";
            LogHelper.w(name, errorMsg);
            if (actionChain.actionListener != null) {
                actionChain.actionListener.acknowledgeEnd(1, errorMsg, null, null);
            }
            actionChain.finished(name, 0, 20046, errorMsg, null);
            return;
        }
        try {
            actionChain.purchaseHandler.acknowledgeAsync(actionChain.getContext(), acknowledgeList, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> resultMap) {
                    LogHelper.i(name, "acknowledgeListAsync success!!");
                    LogHelper.i(name, resultMap);
                    // Results are read under the keys CONSUME_SUCCESS_LIST and CONSUME_FAIL_MAP
                    // with unchecked casts. With a null resultMap the listener gets no
                    // acknowledgeEnd, yet the chain still finishes as a success carrying the whole
                    // acknowledgeList.
                    if (resultMap != null) {
                        //处理补发列表结果信息
                        List<StorePurchaseData> successList = (List<StorePurchaseData>) resultMap.get("CONSUME_SUCCESS_LIST");
                        //处理确认成功的订单
                        handleConsumeSucc(acknowledgeList, successList);
                        // Keys are purchases and values a PurchaseResult per purchase; the same map
                        // reference goes to handleConsumeFailed and then to the listener.
                        Map<StorePurchaseData, PurchaseResult> failedMap = (Map<StorePurchaseData, PurchaseResult>) resultMap.get("CONSUME_FAIL_MAP");
                        //处理确认失败的订单
                        handleConsumeFailed(failedMap);
                        if (actionChain.actionListener != null) {
                            actionChain.actionListener.acknowledgeEnd(1, "SUCCESS", successList, failedMap);
                        }
                    }
                    // The result holds the whole submitted list, not only the entries that appear
                    // in the success list.
                    setPurchaseResult(new PurchaseResult(1, 1,
                            "SUCCESS", true, acknowledgeList));
                    // The success path reports under TAG, whereas every other path reports under
                    // name.
                    actionChain.finished(TAG, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.w(name, "acknowledgeListAsync error! code=" + code + " errorMsg=" + errorMsg);
                    if (actionChain.actionListener != null) {
                        // The failure paths pass null for both the success list and the failure
                        // map, so listeners receive no per-item breakdown.
                        actionChain.actionListener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    actionChain.finished(name, 2, code, errorMsg, otherParams);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(name, "acknowledgeListAsync cancel!");
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.acknowledgeEnd(20046, "CANCEL", null, null);
                    }
                    actionChain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    LogHelper.w(name, "acknowledgeListAsync error! code=" + code + " errorMsg=" + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    actionChain.finished(name, 0, code, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (actionChain.actionListener != null) {
                actionChain.actionListener.acknowledgeEnd(20046, e.toString(), null, null);
            }
            // A synchronous exception from the batch call is reported with 20046 after the
            // listener has already been told.
            exceptionCallback(actionChain.getContext(),
                    actionChain, name, 20046, e);
        }
    }
}
