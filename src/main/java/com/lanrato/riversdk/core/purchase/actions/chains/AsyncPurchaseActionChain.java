/*
 * Runs a purchase as a sequence of named actions, keeping one OrderInfo per PurchaseInfo in the
 * inherited orderInfos map. When the in-app purchase step is reached, the code makes sure an
 * OrderInfo exists and carries valid product details. That OrderInfo, not the raw input, then
 * becomes the step's input. The deliver step is handed the same OrderInfo before it runs. Order-id
 * results that arrive asynchronously are merged into that record, unless a finish callback has
 * already raised the static abort flag.
 */
package com.lanrato.riversdk.core.purchase.actions.chains;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.async.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.List;
import java.util.Map;

/**
 * 异步购买action链具体实现
 **/
public class AsyncPurchaseActionChain extends PurchaseActionChain {
    private static final String TAG = "AsyncPurchaseActionChain";

    /**
     * 当前的交易流程是否被中断
     **/
    private static boolean purchaseAborted = false;


    public AsyncPurchaseActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction) {
        super(pContext, pActions, pIndex, handler, pAction);
    }

    public AsyncPurchaseActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        super(pContext, pActions, pIndex, handler, pAction, pIndexFlow);
    }

    /**
     * Merges an order id reported by the async order-id step. With no record yet, the returned
     * OrderInfo is stored as it is. Otherwise only a non-empty order id overwrites the existing
     * one, so product details already attached by proceedWithOrderInfo are kept.
     */
    private void handleGetOrderIdSucc(PurchaseResult purchaseResult) {
        // Results that arrive after any finish callback are dropped here.
        if (purchaseAborted) {
            LogHelper.d(TAG, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        if (purchaseResult != null && purchaseResult.getResult() instanceof OrderInfo) {
            OrderInfo temp = (OrderInfo) purchaseResult.getResult();
            OrderInfo orderInfo = findOrderInfo(purchaseInfo);
            if (orderInfo == null) {
                orderInfos.put(purchaseInfo, temp);
            } else {
                if (StringVerifyUtil.isNotEmpty(temp.getOrderId())) {
                    orderInfo.setOrderId(temp.getOrderId());
                }
            }
        }
    }

    private OrderInfo findOrderInfo(PurchaseInfo purchaseInfo) {
        return orderInfos.get(purchaseInfo);
    }

    @Override
    public void proceed(final Object res, final int pIndex) {
        // Step 0 marks a fresh run, so the abort flag left by an earlier run is reset here.
        if (pIndex == 0) {
            LogHelper.d(TAG, "proceed purchase start!!");
            purchaseAborted = false;
        }
        // Out-of-range indexes go straight to the parent, which decides how the chain ends.
        if (pIndex >= 0 && pIndex < actions.size()) {

            final PurchaseNameAction action = actions.get(pIndex);
            final String actionName = action.name;
            switch (actionName) {
                case "InAppPurchaseAction":
                    proceedWithOrderInfo(res, pIndex);
                    break;
                // No break: after the stored OrderInfo (possibly null) is handed to the deliver
                // action, control falls through to default and the step runs normally.
                case "DeliverAsyncAction":
                    ((DeliverAsyncAction) action).setOrderInfo(findOrderInfo(purchaseInfo));
                default:
                    super.proceed(res, pIndex);
                    break;
            }
        } else {
            super.proceed(res, pIndex);
        }
    }

    /**
     * 确保存在订单信息及有效的商品详情后继续下一步
     *
     * @param res
     * @param index
     */
    private void proceedWithOrderInfo(Object res, int index) {
        OrderInfo orderInfo = findOrderInfo(purchaseInfo);
        PurchaseProductDetails detail = null;
        if (res instanceof PurchaseProductDetails) {
            detail = (PurchaseProductDetails) res;
        }
        // With no record, one is built with an empty order id from purchaseInfo and whatever
        // details came in, so the purchase step always gets a non-null OrderInfo.
        if (orderInfo == null) {
            orderInfo = serverAction.buildOrderInfo("", purchaseInfo, detail);
            orderInfos.put(purchaseInfo, orderInfo);
        }
        // Existing details are replaced only when missing or invalid. If res was not a
        // PurchaseProductDetails, this sets them to null.
        if (orderInfo.getProductDetails() == null || !orderInfo.getProductDetails().isValid()) {
            orderInfo.setProductDetails(detail);
        }
        super.proceed(orderInfo, index);
    }


    @Override
    protected void callbackSucc(String actionName, PurchaseResult purchaseResult, Object res) {
        switch (actionName) {
            case "GetOrderIdAsyncAction":
                handleGetOrderIdSucc(purchaseResult);
                break;
            default:
                super.callbackSucc(actionName, purchaseResult, res);
                break;
        }
    }


    @Override
    protected ActionChain createActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        // pContext is ignored; the child chain reuses this chain's own context.
        return new AsyncPurchaseActionChain(getContext(), pActions, pIndex, handler, pAction, pIndexFlow);
    }

    @Override
    public void finishAndCallbackCancel() {
        // Every finish path raises the abort flag, success included, so a late order-id callback
        // cannot change the record once the outcome is reported.
        purchaseAborted = true;
        super.finishAndCallbackCancel();
    }

    @Override
    public void finishAndCallbackError(int code, String msg, Map<String, Object> responseMap) {
        purchaseAborted = true;
        super.finishAndCallbackError(code, msg, responseMap);
    }

    @Override
    public void finishAndCallbackFailed(int code, String msg) {
        purchaseAborted = true;
        super.finishAndCallbackFailed(code, msg);
    }

    @Override
    public void finishAndCallbackSucc(Object param) {
        purchaseAborted = true;
        super.finishAndCallbackSucc(param);
    }
}
