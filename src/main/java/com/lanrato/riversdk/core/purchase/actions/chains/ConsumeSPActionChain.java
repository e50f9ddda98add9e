/*
 * Finds the unconsumed store purchase that matches the product being bought and feeds it to the
 * steps that follow. The query step's list is searched by product id. A match becomes the next
 * step's input, while no match or an empty list ends the chain as failed with code 0. Consume
 * success goes to the parent handler, any other successful step ends the chain with its result,
 * and a deliver error is logged and skipped so the flow continues.
 */
package com.lanrato.riversdk.core.purchase.actions.chains;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.List;
import java.util.Map;

/**
 * 查询未消耗的购买并消耗对应商品的action链
 **/
public class ConsumeSPActionChain extends ActionChain {
    private static final String TAG = "ConsumeSPActionChain";

    public ConsumeSPActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction) {
        super(pContext, pActions, pIndex, handler, pAction);
    }

    public ConsumeSPActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        super(pContext, pActions, pIndex, handler, pAction, pIndexFlow);
    }

    @Override
    protected void callbackSucc(String actionName, PurchaseResult purchaseResult, Object res) {
        switch (actionName) {
            case "QueryPurchases2Action":
                // The result is cast to a list without a type check. This chain is passed as the
                // calling chain, so the lookup uses its own purchaseInfo.
                handleQueryPurchases2Succ(actionName, this, (List<StorePurchaseData>) purchaseResult.getResult(), res);
                break;
            case "ConsumeAction":
                super.callbackSucc(actionName, purchaseResult, res);
                break;
            default:
                // Any step other than the query and consume steps ends the chain successfully with
                // its own result.
                finishAndCallbackSucc(purchaseResult.getResult());
                break;
        }
    }

    private void handleQueryPurchases2Succ(String actionName, ActionChain callingChain, List<StorePurchaseData> storePurchaseDatas, Object res) {
        LogHelper.i(TAG, "queryPurchase2 success storePurchaseDatas:" + StringVerifyUtil.objectToString(storePurchaseDatas));
        if (storePurchaseDatas != null && !storePurchaseDatas.isEmpty()) {
            String productId = callingChain.purchaseInfo.getProductId();
            StorePurchaseData storePurchaseData = null;
            // The first item whose product id equals the requested one is taken; later duplicates
            // are ignored.
            for (StorePurchaseData temp : storePurchaseDatas) {
                if (temp.getProductId().equals(productId)) {
                    storePurchaseData = temp;
                    break;
                }
            }
            // Pending purchases exist but none is for this product, which is treated the same as
            // owning nothing: failed with code 0.
            if (storePurchaseData == null) {
                LogHelper.w(TAG, "未消耗的商品项中未找到预注册的商品id!!!");
                super.handleCallbackFailed(actionName, 0, "you don't own any product.", null);
            } else {
                // Only the matching item, not the whole list, becomes the next step's input.
                callingChain.proceed(storePurchaseData);
            }
        } else {
            LogHelper.w(TAG, "you don't own any product.");
            super.handleCallbackFailed(actionName, 0, "you don't own any product.", null);
        }
    }


    @Override
    protected ActionChain createActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        return new ConsumeSPActionChain(getContext(), pActions, pIndex, handler, pAction, pIndexFlow);
    }

    @Override
    @RiverLogger
    protected void handleCallbackError(String actionName, int code, String msg, Map<String, Object> responseMap) {
        LogHelper.d(TAG, "handleCallbackError step=" + actionName + " errorCode=" + code + " errorMsg=" + msg + " ext=" + responseMap);
        switch (actionName) {
            // A deliver error does not stop the chain: the current action's params are handed to
            // proceed so the next step still runs. Only a ClassCastException there falls back to
            // the parent's error handling.
            case "DeliverAction":
                try {
                    PurchaseNameAction preAction = getCurrentAction();
                    Object params = preAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step:" + actionName + " params:" + StringVerifyUtil.objectToString(params));
                    proceed(params);
                    break;
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
                super.handleCallbackError(actionName, code, msg, responseMap);
                break;
            default:
                super.handleCallbackError(actionName, code, msg, responseMap);
                break;
        }
    }
}
