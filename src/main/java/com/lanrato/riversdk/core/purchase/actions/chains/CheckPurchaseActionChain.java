/*
 * Checks which products the user already owns: a query step lists owned purchases, and a
 * consume-list step follows. An empty or missing query result ends the chain as failed with code
 * 0; otherwise the list becomes the next step's input. Success, error, failure and even cancel of
 * the consume-list step all take the same path, which passes a list forward. The chain therefore
 * stops early only when there is nothing left to pass.
 */
package com.lanrato.riversdk.core.purchase.actions.chains;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.List;
import java.util.Map;

/**
 * 检测用户拥有的购买商品的action链具体实现
 **/
public class CheckPurchaseActionChain extends ActionChain {
    private static final String TAG = "CheckPurchaseActionChain";

    public CheckPurchaseActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction) {
        super(pContext, pActions, pIndex, handler, pAction);
    }

    public CheckPurchaseActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        super(pContext, pActions, pIndex, handler, pAction, pIndexFlow);
    }

    @Override
    protected void callbackSucc(String actionName, PurchaseResult purchaseResult, Object res) {
        switch (actionName) {
            case "QueryPurchasesAction":
                handleQueryPurchasesSucc(actionName, purchaseResult, res);
                break;
            case "ConsumeListAction":
                handleConsumeListSucc(actionName, res);
                break;
            default:
                super.callbackSucc(actionName, purchaseResult, res);
                break;
        }
    }

    /**
     * A result that is not a List is logged and then treated like an empty one, ending the chain
     * as failed with code 0.
     */
    private void handleQueryPurchasesSucc(String actionName, PurchaseResult purchaseResult, Object res) {
        List purchases = null;
        try {
            purchases = (List) purchaseResult.getResult();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (purchases != null && (!purchases.isEmpty())) {
            try {
                proceed(purchases);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            // Calls the parent handler directly, so failure with code 0 is reported without
            // passing through this class's override.
            super.handleCallbackFailed(actionName, 0, "you don't own any product.", null);
        }
    }

    @Override
    protected ActionChain createActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        return new CheckPurchaseActionChain(getContext(), pActions, pIndex, handler, pAction, pIndexFlow);
    }

    @Override
    protected void handleCallbackError(String actionName, int code, String msg, Map<String, Object> responseMap) {
        switch (actionName) {
            case "ConsumeListAction":
                // Errors here are not reported; the chain carries on with the current action's
                // params.
                handleConsumeListCallbackError(actionName, code, msg, responseMap);
                break;
            default:
                super.handleCallbackError(actionName, code, msg, responseMap);
                break;
        }
    }

    @Override
    protected void handleCallbackFailed(String actionName, int code, String msg, Map<String, Object> responseMap) {
        switch (actionName) {
            case "ConsumeListAction":
                handleConsumeListCallbackError(actionName, code, msg, responseMap);
                break;
            default:
                super.handleCallbackFailed(actionName, code, msg, responseMap);
                break;
        }
    }

    @Override
    protected void handleCallbackCancel(String actionName, int code, String msg, Map<String, Object> responseMap) {
        switch (actionName) {
            case "ConsumeListAction":
                // 即使取消也会走后续流程
                handleConsumeListCallbackError(actionName, code, msg, responseMap);
                break;
            default:
                super.handleCallbackCancel(actionName, code, msg, responseMap);
                break;
        }
    }

    /**
     * On error, failure or cancel, the current action's own params are replayed through
     * handleConsumeListSucc as if they were the result, so the chain continues with the list it
     * was given. If actions is null or index fails the range check, the chain ends as failed with
     * the original code, message and map.
     */
    private void handleConsumeListCallbackError(String actionName, int code, String msg, Map<String, Object> responseMap) {
        if (actions != null && index >= 0 && index <= actions.size()) {
            PurchaseNameAction currentAction = getCurrentAction();
            Object params = currentAction.getParams();
            handleConsumeListSucc(actionName, params);
        } else {
            super.handleCallbackFailed(actionName, code, msg, responseMap);
        }
    }

    /**
     * Accepts any non-empty List as the next step's input; a non-List, null or empty value ends
     * the chain as failed with code 0.
     */
    private void handleConsumeListSucc(String actionName, Object res) {
        List tempList = null;
        try {
            tempList = (List) res;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (tempList != null && tempList.size() != 0) {
            try {
                proceed(tempList);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            // Goes to super directly. Routing through this class's override with ConsumeListAction
            // would lead back into handleConsumeListCallbackError and then here again.
            super.handleCallbackFailed(actionName, 0, "you don't own any subscription product.", null);

        }
    }
}
