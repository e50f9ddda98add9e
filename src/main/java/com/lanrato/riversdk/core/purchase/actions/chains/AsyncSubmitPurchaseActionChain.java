/*
 * Runs the purchase-and-report flow. The in-app purchase step gets an OrderInfo kept per
 * PurchaseInfo, the report step (DeliverPutExtAction) is handed that OrderInfo, and a consume step
 * follows. Whether the report succeeds, errors or fails, control jumps to the consume step. The
 * final outcome is then taken from the store purchase step's stored result when one exists, and
 * from the consume result otherwise. Async order-id results are merged only while the static abort
 * flag is down; every finish callback raises it, and step 0 clears it.
 */
package com.lanrato.riversdk.core.purchase.actions.chains;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.actions.ConsumeAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.async.DeliverPutExtAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 异步上报购买的action链具体实现
 */
public class AsyncSubmitPurchaseActionChain extends PurchaseActionChain {
    private static final String TAG = "AsyncSubmitPurchaseActionChain";

    /**
     * 当前的交易流程是否被中断
     **/
    private static boolean purchaseAborted = false;

    public AsyncSubmitPurchaseActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction) {
        super(pContext, pActions, pIndex, handler, pAction);
    }

    public AsyncSubmitPurchaseActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        super(pContext, pActions, pIndex, handler, pAction, pIndexFlow);
    }

    /**
     * Merges the async order id. A missing record is filled with the returned OrderInfo; an
     * existing one only takes a non-empty order id, keeping its product details.
     */
    private void handleGetOrderIdSucc(PurchaseResult purchaseResult) {
        if (purchaseAborted) {
            LogHelper.d(TAG, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        if (purchaseResult != null && purchaseResult.getResult() instanceof OrderInfo) {
            OrderInfo temp = (OrderInfo) purchaseResult.getResult();
            OrderInfo orderinfo = findOrderInfo(purchaseInfo);
            if (orderinfo == null) {
                orderInfos.put(purchaseInfo, temp);
            } else {
                if (StringVerifyUtil.isNotEmpty(temp.getOrderId())) {
                    orderinfo.setOrderId(temp.getOrderId());
                }
            }
        }
    }

    private OrderInfo findOrderInfo(PurchaseInfo purchaseInfo) {
        return orderInfos.get(purchaseInfo);
    }

    @Override
    public void proceed(final Object res, final int pIndex) {
        // Step 0 is treated as the start of a new run, so an abort from an earlier run no longer
        // blocks order-id merges.
        if (pIndex == 0) {
            LogHelper.d(TAG, "proceed purchase start!!");
            purchaseAborted = false;
        }
        if (pIndex >= 0 && pIndex < actions.size()) {

            final PurchaseNameAction action = actions.get(pIndex);
            final String actionName = action.name;
            switch (actionName) {
                case "InAppPurchaseAction":
                    proceedWithOrderInfo(res, pIndex);
                    break;
                // No break: the report action gets the stored OrderInfo, then execution falls
                // through to default and runs the step.
                case "DeliverPutExtAction":
                    ((DeliverPutExtAction) action).setOrderInfo(findOrderInfo(purchaseInfo));
                default:
                    super.proceed(res, pIndex);
                    break;
                // Still matched by its label although it sits after default. Starting the consume
                // step is gated on the store purchase step's outcome.
                case "ConsumeAction":
                    handleConsumeStart((ConsumeAction) action, res, pIndex);
                    break;
            }
        } else {
            super.proceed(res, pIndex);
        }
    }

    /**
     * Locates the store purchase step with getPreIndex, falling back to the step just before
     * consume when that returns -1. For example, consume at 3 with -1 checks step 2. A missing
     * result fails the flow with 20040. A successful result or status 0 lets consume run; anything
     * else ends the flow as an error with the purchase's own code and message.
     */
    private void handleConsumeStart(ConsumeAction consumeAction, Object result, int pIndex) {
        LogHelper.d(TAG, "handleConsumeStart indexFlow=" + indexFlow);
        int needStorePurchaseAIndex = getPreIndex(pIndex);
        if (needStorePurchaseAIndex == -1) {
            needStorePurchaseAIndex = pIndex - 1;
        }

        PurchaseNameAction preAction = actions.get(needStorePurchaseAIndex);
        PurchaseResult preResult = preAction.getPurchaseResult();
        if (preAction.getPurchaseResult() == null) {
            finishAndCallbackFailed(20040, "Error during purchase.");
            return;
        }
        if (preResult.isSuccess() || preResult.getStatus() == 0) {
            super.proceed(result, pIndex);
        } else {
            finishAndCallbackError(preResult.getCode(), preResult.getMsg(), null);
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
        if (orderInfo == null) {
            // Ensures the purchase step never receives a null OrderInfo: a new one is built with
            // an empty order id and stored for later steps.
            orderInfo = serverAction.buildOrderInfo("", purchaseInfo, detail);
            orderInfos.put(purchaseInfo, orderInfo);
        }
        if (orderInfo.getProductDetails() == null || !orderInfo.getProductDetails().isValid()) {
            orderInfo.setProductDetails(detail);
        }

        // The OrderInfo replaces res as this step's input.
        super.proceed(orderInfo, index);
    }

    @Override
    protected void callbackSucc(String actionName, PurchaseResult purchaseResult, Object res) {
        switch (actionName) {
            case "GetOrderIdAsyncAction":
                handleGetOrderIdSucc(purchaseResult);
                break;
            // A successful report jumps straight to the consume step by name, with res as
            // consume's input, skipping any steps in between.
            case "DeliverPutExtAction":
                try {
                    proceed(res, nameOfActionIndex("ConsumeAction"));
                    break;
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
                // Reached only when the jump threw ClassCastException; the flow then ends
                // successfully with the report's result.
                finishAndCallbackSucc(purchaseResult.getResult());
                break;
            case "ConsumeAction":
                handleConsumeSucc(purchaseResult);
                break;
            default:
                super.callbackSucc(actionName, purchaseResult, res);
                break;
        }
    }

    @Override
    protected ActionChain createActionChain(Context pContext, List<PurchaseNameAction> pActions, int pIndex, PurchaseHandler handler, PurchaseAction pAction, String pIndexFlow) {
        // The passed context is ignored in favour of this chain's own context.
        return new AsyncSubmitPurchaseActionChain(getContext(), pActions, pIndex, handler, pAction, pIndexFlow);
    }

    /**
     * Assumes index has already moved one past the consume step. For example, index 5 puts consume
     * at 4 and, when getPreIndex gives -1, the purchase step at 3. The purchase step's stored
     * result wins over the consume result when present, so a successful purchase is reported as
     * success whatever consume returned.
     */
    private void handleConsumeSucc(PurchaseResult resultConsumeAction) {
        int consumeIndex = index - 1;
        int needStorePurchaseAIndex = getPreIndex(consumeIndex);
        if (needStorePurchaseAIndex == -1) {
            needStorePurchaseAIndex = consumeIndex - 1;
        }

        StorePurchaseData storePurchaseData = (StorePurchaseData) actions.get(consumeIndex).getParams();

        PurchaseNameAction preAction = actions.get(needStorePurchaseAIndex);
        PurchaseResult resultInPurchaseAction = preAction.getPurchaseResult();
        PurchaseResult finalResult;
        if (resultInPurchaseAction != null) {
            finalResult = resultInPurchaseAction;
        } else {
            finalResult = resultConsumeAction;
        }
        // With neither a purchase nor a consume result, the flow ends with error 20040.
        if (finalResult != null) {
            if (finalResult.isSuccess()) {
                try {
                    finishAndCallbackSucc(finalResult.getResult());
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    finishAndCallbackError(20040, "Error during purchase.", null);
                }
            } else {
                finishAndCallbackError(finalResult.getCode(), finalResult.getMsg(), null);
            }
        } else {
            finishAndCallbackError(20040, "Error during purchase.", null);
        }
    }

    @Override
    public void finishAndCallbackCancel() {
        // Raising the flag on every finish path stops late order-id results from altering the
        // record after the outcome is reported.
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

    @Override
    protected void handleCallbackError(String actionName, int code, String msg, Map<String, Object> responseMap) {
        switch (actionName) {
            // A report error does not stop the flow. As its log says, the current action's params
            // are passed to proceed to continue with the next step, and only a ClassCastException
            // there falls back to normal error handling.
            case "DeliverPutExtAction":
                try {
                    PurchaseNameAction preAction = getCurrentAction();
                    Object params = preAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringVerifyUtil.objectToString(params));
                    proceed(params);
                    break;
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
                super.handleCallbackError(actionName, code, msg, responseMap);
                break;
            case "ConsumeAction":
                handleConsumeCallbackError(code, msg, responseMap);
                break;
            default:
                super.handleCallbackError(actionName, code, msg, responseMap);
                break;
        }
    }

    /**
     * 上报购买信息失败后，依然走consume流程
     */
    @Override
    protected void handleCallbackFailed(String actionName, int code, String msg, Map<String, Object> responseMap) {
        switch (actionName) {
            // The report action's params become consume's input. If the jump throws
            // ClassCastException, the flow fails with the code and message stored on the report
            // action.
            case "DeliverPutExtAction":
                DeliverPutExtAction submitPurchaseV2Action = (DeliverPutExtAction) getCurrentAction();
                try {
                    proceed(submitPurchaseV2Action.getParams(), nameOfActionIndex("ConsumeAction"));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    finishAndCallbackFailed(submitPurchaseV2Action.getPurchaseResult().getCode(), submitPurchaseV2Action.getPurchaseResult().getMsg());
                }
                break;
            // Consume failure and consume error share one handler.
            case "ConsumeAction":
                handleConsumeCallbackError(code, msg, responseMap);
                break;
            default:
                super.handleCallbackFailed(actionName, code, msg, responseMap);
                break;
        }
    }

    /**
     * Uses the same index arithmetic as handleConsumeSucc. A failed consume still reports success
     * when the purchase step succeeded. With no purchase result, the consume's own code, message
     * and map are reported; an unsuccessful purchase result reports its own code and message with
     * no map.
     */
    private void handleConsumeCallbackError(int code, String msg, Map<String, Object> responseMap) {
        int consumeIndex = index - 1;
        int needStorePurchaseAIndex = getPreIndex(consumeIndex);
        if (needStorePurchaseAIndex == -1) {
            needStorePurchaseAIndex = consumeIndex - 1;
        }
        PurchaseNameAction preAction = actions.get(needStorePurchaseAIndex);
        PurchaseResult resultInPurchaseAction = preAction.getPurchaseResult();
        if (resultInPurchaseAction == null) {
            finishAndCallbackError(code, msg, responseMap);
        } else {
            if (resultInPurchaseAction.isSuccess()) {
                try {
                    finishAndCallbackSucc(resultInPurchaseAction.getResult());
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    finishAndCallbackError(code, msg, responseMap);
                }
            } else {
                finishAndCallbackError(resultInPurchaseAction.getCode(), resultInPurchaseAction.getMsg(), null);
            }
        }
    }
}
