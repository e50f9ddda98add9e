/*
 * Consumes the unconsumed purchases of type 1 from a list in one handler call and then ends the
 * chain. run filters the input with getSpecificPurchaseDatas and hands the filtered list to
 * consumeAsync. On success it reads the handler's result map: successes go through
 * handleConsumeSucc, which flags them consumed, and failures go through handleConsumeFailed, which
 * only logs them. The filtered list, with its updated flags, becomes the action's result, and the
 * action never calls proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消费商品
 */
public class ConsumeListAction extends PurchaseNameAction<List<StorePurchaseData>, PurchaseResult<List<StorePurchaseData>>> {

    public static final String TAG = "ConsumeListAction";

    public ConsumeListAction(String name) {
        super(name);
    }

    /**
     * @param datas   表示要进行过滤的商品项列表数据
     * @param product 表示过滤的条件，这里用商品类型来进行商品的筛选
     * @return List<StorePurchaseData>
     */
    protected List<StorePurchaseData> getSpecificPurchaseDatas(List<StorePurchaseData> datas, int product) {
        // When datas is null or empty, the same reference is returned, so callers may get null
        // back. Otherwise a new list holds the entries whose purchase type equals product and that
        // are not yet consumed. For example, types 1, 1, 2 with the second already consumed and
        // product 1 give a one-item list. The input list itself is left unchanged.
        List<StorePurchaseData> requirePurchaseDatas = datas;
        if (datas != null && !datas.isEmpty()) {
            requirePurchaseDatas = new ArrayList<>();
            for (StorePurchaseData purchase : datas) {
                if (purchase.getPurchaseType() == product && !purchase.isConsumed()) {
                    requirePurchaseDatas.add(purchase);
                }
            }
        }
        return requirePurchaseDatas;
    }

    protected void handleConsumeFailed(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(TAG, "consumeFailed failMap:" + StringVerifyUtil.objectToString(failMap));
        // Logging only: each entry is printed between start and end markers, and neither the map
        // nor any purchase is modified.
        if (failMap != null && failMap.size() > 0) {
            Iterator iterator = failMap.entrySet().iterator();
            LogHelper.w(TAG, name + " consume failed data start!");
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                StorePurchaseData purchaseData = (StorePurchaseData) entry.getKey();
                PurchaseResult result = (PurchaseResult) entry.getValue();
                LogHelper.w(TAG, "----------");
                LogHelper.w(TAG, "StorePurchaseData = " + StringVerifyUtil.objectToString(purchaseData));
                LogHelper.w(TAG, "purchaseResult = " + StringVerifyUtil.objectToString(result));
            }
            LogHelper.w(TAG, name + " consume failed data end!");
        }
    }

    /**
     * Flags each succeeded purchase as consumed, and also flags the matching entry in purchases
     * found by indexOf, which relies on StorePurchaseData equality. This matters when the handler
     * returns objects that are equal to, but not the same as, the ones sent. A null or empty
     * consumeSucc changes nothing; purchases must be non-null whenever consumeSucc has items.
     */
    protected void handleConsumeSucc(List<StorePurchaseData> purchases, List<StorePurchaseData> consumeSucc) {
        LogHelper.i(TAG, "handleConsumeSucc succList:" + StringVerifyUtil.objectToString(consumeSucc));
        if (consumeSucc != null && !consumeSucc.isEmpty()) {
            for (StorePurchaseData succPurchaseData : consumeSucc) {
                succPurchaseData.setConsumeStatus(1);

                // 设置全部列表的值
                int index = purchases.indexOf(succPurchaseData);
                if (index != -1) {
                    purchases.get(index).setConsumeStatus(1);
                }
            }
        }
    }

    @Override
    public void run(Chain chain, final List<StorePurchaseData> purchases) {
        LogHelper.i(name, "consumeListAsync purchaseList=" + StringVerifyUtil.objectToString(purchases));
        final ActionChain actionChain = (ActionChain) chain;
        // Only unconsumed type-1 items are sent. Entries filtered out are neither consumed nor
        // part of the final result.
        final List<StorePurchaseData> prcessPruchases = getSpecificPurchaseDatas(purchases, 1);

        if (actionChain.actionListener != null) {
            actionChain.actionListener.consumeStart(prcessPruchases);
        }

        // A null or empty filtered list never reaches the handler. In that case the listener is
        // told consumeEnd with status 1, while the chain ends with status 0 and code 20041.
        if (prcessPruchases != null && !prcessPruchases.isEmpty()) {
            try {
                // The list form of consumeAsync reports through a single map rather than per item.
                // Non-success outcomes send consumeEnd with code 20041 and null lists, then end
                // the chain with -1/-1 for cancel, status 2 plus code and ext for error, and
                // status 0 for failure.
                actionChain.purchaseHandler.consumeAsync(
                        actionChain.getContext(),
                        prcessPruchases,
                        new PurchaseListener<Map<String, Object>>() {
                            @Override
                            public void onCancel() {
                                LogHelper.w(name, "consumeListAsync cancel!");

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(20041, "CANCEL", null, null);
                                }

                                // 手动结束流程
                                actionChain.finished(name, -1, -1, "CANCEL", null);
                            }

                            @Override
                            public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                                LogHelper.w(name, "consumeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(20041, errorMsg, null, null);
                                }

                                // 手动结束流程
                                actionChain.finished(name, 2, statusCode, errorMsg, ext);
                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                LogHelper.w(name, "consumeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);

                                if (actionChain.actionListener != null) {
                                    actionChain.actionListener.consumeEnd(20041, errorMsg, null, null);
                                }

                                // 手动结束流程
                                actionChain.finished(name, 0, statusCode, errorMsg, null);
                            }

                            @Override
                            public void onSuccess(Map<String, Object> consumeResult) {
                                LogHelper.i(name, "consumeListAsync success!!");
                                LogHelper.i(name, consumeResult);

                                // A null result map skips both handlers and the listener's
                                // consumeEnd. The chain still ends with success, and the result is
                                // the filtered list with none of its items flagged.
                                if (consumeResult != null) {
                                    // These casts are unchecked, and a missing key yields null;
                                    // handleConsumeSucc and handleConsumeFailed both accept null.
                                    List<StorePurchaseData> succList = (List<StorePurchaseData>) consumeResult.get("CONSUME_SUCCESS_LIST");
                                    handleConsumeSucc(prcessPruchases, succList);

                                    Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) consumeResult.get("CONSUME_FAIL_MAP");
                                    handleConsumeFailed(failMap);

                                    if (actionChain.actionListener != null) {
                                        actionChain.actionListener.consumeEnd(1, "SUCCESS", succList, failMap);
                                    }
                                }

                                // The stored result is prcessPruchases rather than succList. It
                                // therefore holds every item that was sent, with consumed flags
                                // set only on the items that succeeded.
                                setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, prcessPruchases));

                                // 手动结束流程
                                actionChain.finished("ConsumeListAction", 1, 1, "SUCCESS", null);
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();

                if (actionChain.actionListener != null) {
                    actionChain.actionListener.consumeEnd(20041, e.toString(), null, null);
                }

                // 手动结束流程
                exceptionCallback(actionChain.getContext(), actionChain, name, 20041, e);
            }
        } else {
            LogHelper.w(name, "consumeListAsync error! the purchases is empty!");

            if (actionChain.actionListener != null) {
                actionChain.actionListener.consumeEnd(1, "consumeListAsync error! the purchases is empty!", null, null);
            }

            // 手动结束流程
            actionChain.finished(name, 0, 20041, "consumeListAsync error! the purchases is empty!", null);
        }

    }

}
