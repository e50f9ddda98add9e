/*
 * Queries the store for purchases of the chain's product and decides whether the chain goes on or
 * stops here. The chain's optional action listener gets queryPurchaseStart before the query and
 * exactly one queryPurchaseEnd on every outcome. A non-empty purchase list is handed onward
 * through the chain's proceed; every other outcome ends the chain from inside this action. All
 * shared state comes from the ActionChain cast of the incoming chain: its listener, purchase info,
 * purchase handler and context.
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

@Deprecated
public class CheckPurchasesAction extends PurchaseNameAction<Object, PurchaseResult<List<StorePurchaseData>>> {

    public static final String TAG = "CheckPurchasesAction";

    public CheckPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final Object params) {
        LogHelper.i(TAG, "CheckPurchasesAction" + " params:" + StringVerifyUtil.objectToString(params));
        // The cast assumes every chain running this action is an ActionChain; any other Chain
        // throws ClassCastException here, before the try block can catch it.
        final ActionChain actionChain = (ActionChain) chain;

        if (actionChain.actionListener != null) {
            actionChain.actionListener.queryPurchaseStart(actionChain.purchaseInfo);
        }

        // Handler outcomes map onto finished consistently: cancel ends with status -1 and code -1,
        // error with status 2 plus the handler's code and ext map, and failure with status 0 and
        // no ext. Every non-success path first sends the listener queryPurchaseEnd with code
        // 20009.
        try {
            actionChain.purchaseHandler.queryPurchases(
                    actionChain.getContext(),
                    actionChain.purchaseInfo.getProductId(),
                    new PurchaseListener<List<StorePurchaseData>>() {
                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, "CheckPurchasesAction onCancel!!!!");

                            if (actionChain.actionListener != null) {
                                actionChain.actionListener.queryPurchaseEnd(20009, "CANCEL", null);
                            }
                            // 手动结束流程
                            actionChain.finished(TAG, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                            LogHelper.e(TAG, "CheckPurchasesAction error = " + errorMsg);

                            if (actionChain.actionListener != null) {
                                actionChain.actionListener.queryPurchaseEnd(20009, errorMsg, null);
                            }
                            // 手动结束流程
                            actionChain.finished(TAG, 2, statusCode, errorMsg, ext);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            LogHelper.e(TAG, "CheckPurchasesAction error = " + errorMsg);

                            if (actionChain.actionListener != null) {
                                actionChain.actionListener.queryPurchaseEnd(20009, errorMsg, null);
                            }
                            // 手动结束流程
                            actionChain.finished(TAG, 0, statusCode, errorMsg, null);
                        }

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDatas) {
                            handlePurchaseQueryResult(actionChain, storePurchaseDatas, params);
                        }

                    }
            );
        } catch (Exception e) {
            // Only exceptions thrown synchronously by queryPurchases reach this catch, not
            // exceptions from inside the callbacks. The listener still gets its end event before
            // exceptionCallback ends the chain with code 20009.
            e.printStackTrace();

            if (actionChain.actionListener != null) {
                actionChain.actionListener.queryPurchaseEnd(20009, e.toString(), null);
            }
            // 手动结束流程
            exceptionCallback(actionChain.getContext(), actionChain, TAG, 20009, e);
        }

    }

    /**
     * 用于商品核查结果数据的处理
     */
    private void handlePurchaseQueryResult(ActionChain targetChain, List<StorePurchaseData> storePurchaseDatas, Object checkInfo) {
        final ActionChain realChain = targetChain;

        // The listener hears success even for a null or empty list, because an empty query is not
        // treated as an error.
        if (realChain.actionListener != null) {
            realChain.actionListener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
        }

        LogHelper.i(TAG, "CheckPurchasesAction success storePurchaseDatas:" + StringVerifyUtil.objectToString(storePurchaseDatas));

        // Null and size 0 take the same branch. For example, an empty list records a status-1
        // result holding that empty list and ends the chain with the "don't own" message instead
        // of calling proceed.
        if (null != storePurchaseDatas && storePurchaseDatas.size() != 0) {
            realChain.proceed(storePurchaseDatas);
        } else {
            final String successMsg = "you don't own any product.";
            LogHelper.w(TAG, successMsg);

            setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, storePurchaseDatas));

            // 手动结束流程
            realChain.finished(TAG, 1, 1, successMsg, null);
        }
    }

}
