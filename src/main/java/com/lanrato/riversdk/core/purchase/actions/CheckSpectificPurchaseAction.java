/*
 * Checks whether the chain's product appears among the store's purchases and ends the chain with a
 * success result that carries a Bundle. run stores the product id in a field and queries the
 * handler; on success, handleQueryResult scans the returned list for that id and passes the bundle
 * to finishWithBundle. Unlike the list-returning check, it never calls proceed and never notifies
 * the action listener. Every successful query ends the chain with status 1.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckSpectificPurchaseAction extends PurchaseNameAction<Object, PurchaseResult<Bundle>> {

    public static final String TAG = "CheckSpectificPurchaseAction";

    /**
     * run sets this before the query starts, and handleQueryResult reads it later from the async
     * callback, so it must be assigned before queryPurchases is called. A later run on the same
     * instance overwrites it.
     */
    private String productId;

    public CheckSpectificPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final Object checkInfo) {
        LogHelper.i(TAG, "querySpectificPurchase object=" + StringVerifyUtil.objectToString(checkInfo));
        final ActionChain actionChain = (ActionChain) chain;

        productId = actionChain.purchaseInfo.getProductId();

        // Non-success outcomes end the chain directly: cancel with -1/-1, error with status 2 plus
        // the handler's code and ext, and failure with status 0. Synchronous exceptions go to
        // exceptionCallback with code 20009.
        try {
            actionChain.purchaseHandler.queryPurchases(
                    actionChain.getContext(),
                    actionChain.purchaseInfo.getProductId(),
                    new PurchaseListener<List<StorePurchaseData>>() {
                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, "querySpectificPurchase onCancel!!!");
                            // 手动结束流程
                            actionChain.finished(TAG, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                            LogHelper.e(TAG, "querySpectificPurchase error = " + errorMsg);
                            // 手动结束流程
                            actionChain.finished(TAG, 2, statusCode, errorMsg, ext);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            LogHelper.e(TAG, "querySpectificPurchase error = " + errorMsg);
                            // 手动结束流程
                            actionChain.finished(TAG, 0, statusCode, errorMsg, null);
                        }

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                            LogHelper.i(TAG, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + StringVerifyUtil.objectToString(storePurchaseDataList));
                            handleQueryResult(actionChain, storePurchaseDataList, checkInfo);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(actionChain.getContext(), actionChain, TAG, 20009, e);
        }

    }

    /**
     * 处理检查的查询结果
     */
    private void handleQueryResult(ActionChain chain, List<StorePurchaseData> storePurchaseDatas, Object checkInfo) {
        LogHelper.i(TAG, "querySpectificPurchase success!!!storePurchaseDatas=" + StringVerifyUtil.objectToString(storePurchaseDatas));
        final ActionChain realChain = chain;

        final String successMsg = "you have not purchased the product. id=" + productId;
        Bundle result = new Bundle();

        // Null and empty lists both produce an empty bundle; only the else branch logs the
        // not-purchased message.
        if (null != storePurchaseDatas && storePurchaseDatas.size() != 0) {
            for (StorePurchaseData purchaseData : storePurchaseDatas) {
                // Every match is written under the same key, so when several purchases share the
                // id, the bundle holds the last one in list order. When nothing matches, the
                // bundle stays empty.
                if (purchaseData.getProductId().equals(productId)) {
                    result.putSerializable("STORE_PURCHASE_DATA", purchaseData);
                }
            }

            finishWithBundle(realChain, "SUCCESS", result);
        } else {
            LogHelper.w(TAG, successMsg);
            finishWithBundle(realChain, successMsg, result);
        }
    }

    /**
     * Records a status-1 result holding the bundle and ends the chain with status 1 and SUCCESS.
     * The message argument reaches neither of them, so a found purchase can be told apart only by
     * the presence of the STORE_PURCHASE_DATA key.
     */
    private void finishWithBundle(ActionChain targetChain, String errorMsg, Bundle result) {
        final ActionChain realChain = targetChain;
        setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, result));
        // 手动结束流程
        realChain.finished("CheckSpectificPurchaseAction", 1, 1, "SUCCESS", null);
    }


}
