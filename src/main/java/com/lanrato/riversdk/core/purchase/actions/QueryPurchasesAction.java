/*
 * Queries the store's existing purchases for the chain's product. It then either ends the chain
 * with them as the result or hands them to the chain's limited-purchase strategy. run notifies
 * queryPurchaseStart, calls queryPurchases, and maps each asynchronous outcome to one finished
 * call with its own status. Success goes through checkLimitedPurchases. This action ends the chain
 * itself rather than calling proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 订单查询
 */
public class QueryPurchasesAction extends PurchaseNameAction<Object, PurchaseResult<List<StorePurchaseData>>> {

    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final Object params) {
        final ActionChain realChain = (ActionChain) chain;

        // 查询订单开始回调
        if (realChain.actionListener != null) {
            realChain.actionListener.queryPurchaseStart(realChain.purchaseInfo);
        }

        try {
            realChain.purchaseHandler.queryPurchases(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseListener<List<StorePurchaseData>>() {
                @Override
                public void onCancel() {
                    // 查询订单结束回调
                    if (realChain.actionListener != null) {
                        realChain.actionListener.queryPurchaseEnd(20009, "CANCEL", null);
                    }
                    // Cancel finishes with status -1, failure with status 0, and error with status
                    // 2. The listener gets 20009 in every non-success case.
                    realChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.e(TAG, "queryPurchase error = " + errorMessage);

                    // 查询订单结束回调
                    if (realChain.actionListener != null) {
                        realChain.actionListener.queryPurchaseEnd(20009, errorMessage, null);
                    }
                    realChain.finished(TAG, 0, statusCode, errorMessage, null);
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> purchaseInfo) {
                    LogHelper.e(TAG, "queryPurchase error = " + errorMessage);

                    // 查询订单结束回调
                    if (realChain.actionListener != null) {
                        realChain.actionListener.queryPurchaseEnd(20009, errorMessage, null);
                    }

                    // onError passes the handler's map on to finished, whereas onFailure passes
                    // null.
                    realChain.finished(TAG, 2, statusCode, errorMessage, purchaseInfo);
                }

                @Override
                public void onSuccess(List<StorePurchaseData> purchasesList) {
                    // params is declared final in run so this anonymous listener can hand it to
                    // checkLimitedPurchases.
                    checkLimitedPurchases(realChain, purchasesList, params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 查询订单结束回调
            if (realChain.actionListener != null) {
                realChain.actionListener.queryPurchaseEnd(20009, e.toString(), null);
            }
            // A synchronous exception from queryPurchases is reported to the listener as 20009 and
            // then ended through exceptionCallback with the same code.
            exceptionCallback(realChain.getContext(), realChain, TAG, 20009, e);
        }

    }

    private void checkLimitedPurchases(ActionChain realChain, List<StorePurchaseData> purchasesList, Object params) {
        int errorCode = 0;
        // Without a strategy, errorCode stays 0 and every query result is accepted. Any nonzero
        // code from hasLimitedPurchase hands control to handleLimitedPurchase, and on that path
        // this method sends neither queryPurchaseEnd nor finished itself.
        if (realChain.limitedStrategy != null) {
            errorCode = realChain.limitedStrategy.hasLimitedPurchase(realChain.purchaseInfo, purchasesList);
        }
        if (errorCode != 0) {
            realChain.limitedStrategy.handleLimitedPurchase(errorCode, realChain, purchasesList);
        } else {
            // 查询订单结束回调
            if (realChain.actionListener != null) {
                realChain.actionListener.queryPurchaseEnd(1, "SUCCESS", purchasesList);
            }

            // The full purchase list becomes the action's result with status 1 and code 1, set
            // before finished is called.
            PurchaseResult<List<StorePurchaseData>> result = new PurchaseResult<>(1, 1, "SUCCESS", true, purchasesList);
            setPurchaseResult(result);

            realChain.finished(TAG, 1, 1, "SUCCESS", null);
        }
    }
}
