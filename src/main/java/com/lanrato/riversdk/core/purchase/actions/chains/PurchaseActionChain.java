/*
 * Runs the purchase flow as a chain of named steps and decides, by step name, whether to advance,
 * finish with success or finish with an error. Two static maps keyed by the purchase hold the
 * server order and the store purchase as their steps succeed. Because they are static, every chain
 * made through createActionChain for an equal PurchaseInfo reads and writes the same entries. A
 * purchase query splices list acknowledge and consume steps into the chain. Failures in follow-up
 * steps are passed over by continuing, and every terminal callback removes both map entries.
 */
package com.lanrato.riversdk.core.purchase.actions.chains;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.actions.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.SubsAcknowledgeListAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseActionChain extends ActionChain {
    private static final String TAG = "PurchaseActionChain";
    /**
     * Filled when the order-id step succeeds and read back only when the chain finishes. It is a
     * concurrent map, so puts and removes from different threads need no outside locking. Entries
     * depend on PurchaseInfo equality as the key.
     */
    protected static final Map<PurchaseInfo,OrderInfo> orderInfos = new ConcurrentHashMap<PurchaseInfo, OrderInfo>();
    /**
     * Filled when the in-app or subscription purchase step succeeds; its order id is reported as
     * CO_ORDER_ID when the chain ends.
     */
    protected static final Map<PurchaseInfo,StorePurchaseData> storePurchaseDatas = new ConcurrentHashMap<PurchaseInfo,StorePurchaseData>();

    public PurchaseActionChain(Context context,
                               List<PurchaseNameAction> actionList,
                               int index,
                               PurchaseHandler actionHandler,
                               PurchaseAction params) {
        super(context, actionList, index, actionHandler, params);
    }

    public PurchaseActionChain(Context context,
                                List<PurchaseNameAction> actionList,
                                int index,
                                PurchaseHandler actionHandler,
                                PurchaseAction params,
                                String actionFlow) {
        super(context, actionList, index, actionHandler, params, actionFlow);
    }

    @Override
    public void finishAndCallbackCancel() {
        // A cancel still drops both entries, so a later purchase with an equal PurchaseInfo cannot
        // pick up stale ids.
        orderInfos.remove(this.purchaseInfo);
        storePurchaseDatas.remove(this.purchaseInfo);
        super.finishAndCallbackCancel();
    }

    /**
     * @param code 错误码
     * @param msg 错误信息
     * @param ext 在原有的错误信息中附加其他字段
     */
    @Override
    public void finishAndCallbackError(int code, String msg, Map<String, Object> ext) {
        // Using remove rather than get reads the ids and clears the shared maps in one call. If
        // the failure came before the order or purchase step, these are null and the ids below
        // become empty strings.
        OrderInfo orderInfo = orderInfos.remove(this.purchaseInfo);
        StorePurchaseData storePurchaseData = storePurchaseDatas.remove(this.purchaseInfo);

        // finishAndCallbackFailed passes null, so a fresh map is made here. A non-null ext is
        // changed in place, and any caller keys with these names are overwritten.
        if (ext == null) {
            ext = new HashMap<String, Object>();
        }
        String productId = this.purchaseInfo.getProductId();
        String sdkTransId = this.purchaseInfo.getTransId();
        // Records the step the chain was on when it failed, so the caller can tell, for example, a
        // purchase-step failure from an order-id failure.
        String purchaseStep = getCurrentAction().name;

        String sdkOrderId = orderInfo != null ? orderInfo.getOrderId() : "";
        String coOrderId = storePurchaseData != null ? storePurchaseData.getOrderId() : "";

        ext.put("PRODUCT_ID", productId);
        ext.put("SDK_TRANS_ID", sdkTransId);
        ext.put("SDK_ORDER_ID", sdkOrderId);
        ext.put("CO_ORDER_ID", coOrderId);
        ext.put("PURCHASE_STEP", purchaseStep);

        super.finishAndCallbackError(code, msg, ext);
    }

    /**
     * @param code 错误码
     * @param msg 错误信息
     */
    @Override
    public void finishAndCallbackFailed(int code, String msg) {
        // Failures and errors end the same way, so both carry the same id fields to the caller.
        finishAndCallbackError(code, msg, null);
    }

    @Override
    public void finishAndCallbackSucc(Object params) {
        // Same cleanup as the error path. The incoming params are not forwarded; the caller gets a
        // Bundle of the four ids, with empty strings where a step never stored data.
        OrderInfo orderInfo = orderInfos.remove(this.purchaseInfo);
        StorePurchaseData storePurchaseData = storePurchaseDatas.remove(this.purchaseInfo);

        Bundle bundle = new Bundle();
        String productId = purchaseInfo.getProductId();
        String sdkTransId = this.purchaseInfo.getTransId();
        String sdkOrderId = orderInfo != null ? orderInfo.getOrderId() : "";
        String coOrderId = storePurchaseData != null ? storePurchaseData.getOrderId() : "";

        bundle.putString("PRODUCT_ID", productId);
        bundle.putString("SDK_TRANS_ID", sdkTransId);
        bundle.putString("SDK_ORDER_ID", sdkOrderId);
        bundle.putString("CO_ORDER_ID", coOrderId);
        super.finishAndCallbackSucc(bundle);
    }

    @Override
    protected void callbackSucc(String libKey, PurchaseResult purchaseResult, Object params) {
        // Routes on the name of the step that just succeeded, so these strings must match the
        // names given to the actions. An unmatched name falls to the default branch, which
        // finishes the whole chain as a success.
        switch (libKey) {
            case "GetOrderIdAction":
                handleOrderIdSucc(purchaseResult);
                break;
            case "QueryPurchasesAction":
                // The query result is cast unchecked to a list of unfinished store purchases;
                // element types are not verified here.
                List<StorePurchaseData> storePurchaseDataList = (List<StorePurchaseData>) purchaseResult.getResult();
                reconsume(this,storePurchaseDataList,params);
                break;
            case "SubsPurchaseAction":
                // Both purchase kinds share handling and differ only in the code reported when the
                // result is not StorePurchaseData.
                handleAppPurchaseSucc(purchaseResult, 20031);
                break;
            case "InAppPurchaseAction":
                handleAppPurchaseSucc(purchaseResult, 20030);
                break;
            case "AcknowledgeAction":
            case "ConsumeAction":
            case "SubsAckListAction":
            case "ConsumeListAction":
                // Acknowledge and consume steps give the next step nothing new, so the chain
                // advances by handing on the current step's own input parameters.
                try {
                    Object tempParams = getCurrentAction().getParams();
                    proceed(tempParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;

            default:
                finishAndCallbackSucc(purchaseResult.getResult());
                break;
        }

    }

    /**
     * 处理获取订单成功
     *
     * @param purchaseResult 订单信息
     */
    private void handleOrderIdSucc(PurchaseResult purchaseResult) {
        try {
            OrderInfo orderInfo = (OrderInfo)purchaseResult.getResult();
            // The order is put in the shared map before proceed, so a step that finishes the chain
            // later can still report its order id.
            orderInfos.put(this.purchaseInfo,orderInfo);
            proceed(orderInfo);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // A result of the wrong type ends the chain instead of advancing with unusable data.
            finishAndCallbackError(20021,"Error during purchase.", null);
        }
    }

    /**
     * 处理应用内购买与订阅购买成功
     *
     * @param purchaseResult 支付信息
     */
    protected void handleAppPurchaseSucc(PurchaseResult purchaseResult, int errorCodeByGetOrderIdFail) {
        // errorCodeByGetOrderIdFail is the code reported when the store result is not a
        // StorePurchaseData: 20030 for InAppPurchaseAction and 20031 for SubsPurchaseAction.
        try {
            StorePurchaseData storePurchaseData = (StorePurchaseData)purchaseResult.getResult();
            storePurchaseDatas.put(this.purchaseInfo,storePurchaseData);
            proceed(storePurchaseData);
        } catch (ClassCastException e) {
            e.printStackTrace();
            finishAndCallbackError(errorCodeByGetOrderIdFail,"Error during purchase.", null);
        }
    }

    @Override
    protected void handleCallbackCancel(String libKey, int errorCode, String msg, Map<String, Object> ext) {
        // Only the two list steps inserted by reconsume carry on after a cancel; a cancel in any
        // other step is handed to the superclass.
        switch (libKey) {
            case "SubsAckListAction":
            case "ConsumeListAction":
                try {
                    Object tempParams = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackCancel continue next step. params:" + StringVerifyUtil.objectToString(tempParams));
                    proceed(tempParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackCancel(libKey, errorCode, msg, ext);
                }
                break;
            default:
                super.handleCallbackCancel(libKey, errorCode, msg, ext);
                break;
        }
    }

    /**
     * 拦截正常流程回调中的特定错误
     * 1. 如果是确认、查询购买、发货、消耗步骤出错，则继续往下走正常流程
     * 2. 不是1中描述的，就调用父类处理错误码
     *
     * @param libKey 当前回调错误的执行步骤
     * @param errorCode 错误码
     * @param msg 错误信息
     * @param ext 附加信息
     */
    @RiverLogger
    @Override
    protected void handleCallbackError(String libKey, int errorCode, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + libKey + " errorCode=" + errorCode + " errorMsg=" + msg +" ext=" + ext);
        // Compared with handleCallbackFailed, this list also lets DeliverAction continue. So a
        // delivery problem reported as an error moves on, while one reported as a failure goes to
        // the superclass.
        switch (libKey) {
            case "ConsumeListAction":
            case "ConsumeAction":
            case "QueryPurchasesAction":
            case "SubsAckListAction":
            case "DeliverAction":
            case "AcknowledgeAction":
                try {
                    Object tempParams = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringVerifyUtil.objectToString(tempParams));
                    proceed(tempParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // If a ClassCastException arises while continuing, the error falls back to the
                    // superclass instead of being dropped.
                    super.handleCallbackError(libKey, errorCode, msg, ext);
                }
                break;
            default:
                super.handleCallbackError(libKey, errorCode, msg, ext);
                break;
        }
    }

    /**
     * 拦截正常流程回调中的特定失败
     * 1. 如果是确认、查询购买、消耗步骤失败，则继续往下走正常流程
     * 2. 不是1中描述的，就调用父类处理失败
     *
     * @param libKey 当前回调失败的执行步骤
     * @param errorCode 错误码
     * @param msg 错误信息
     * @param ext 附加信息
     */
    @Override
    protected void handleCallbackFailed(String libKey, int errorCode, String msg, Map<String, Object> ext) {
        // Same continue-on-failure behaviour as handleCallbackError, except that DeliverAction
        // failures are not tolerated here.
        switch (libKey) {
            case "SubsAckListAction":
            case "ConsumeListAction":
            case "QueryPurchasesAction":
            case "ConsumeAction":
            case "AcknowledgeAction":
                try {
                    Object tempParams = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackFailed continue next step. params:" + StringVerifyUtil.objectToString(tempParams));
                    proceed(tempParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackFailed(libKey, errorCode, msg, ext);
                }
                break;
            default:
                super.handleCallbackFailed(libKey, errorCode, msg, ext);
                break;
        }
    }

    @Override
    protected ActionChain createActionChain(Context context,
                                            List<PurchaseNameAction> actionList,
                                            int index,
                                            PurchaseHandler actionHandler,
                                            PurchaseAction params,
                                            String actionFlow) {
        // The context argument is not used; the new chain takes this chain's context. Being a
        // PurchaseActionChain, it shares the static maps and step routing above.
        return new PurchaseActionChain(getContext(), actionList, index, actionHandler, params, actionFlow);
    }

    /**
     * 重新确认与消耗未处理的购买
     *
     * @param realChain action执行链
     * @param storePurchaseDataList 购买数据列表
     * @param params 正常流程中的其他参数
     */
    protected void reconsume(ActionChain realChain, List<StorePurchaseData> storePurchaseDataList, Object params){
        // With no leftover purchases the chain continues with the normal-flow params and no extra
        // steps are inserted.
        if(null == storePurchaseDataList || 0 == storePurchaseDataList.size()){
            realChain.proceed(params);
            return;
        }
        SubsAcknowledgeListAction subsAcknowledgeListAction = new SubsAcknowledgeListAction("SubsAckListAction");
        // Both list steps go in at realChain.index, the chain's current position. The leftover
        // purchase list, not params, is what proceed hands on below, so the inserted list steps
        // work on those purchases.
        realChain.insertAction(realChain.index, subsAcknowledgeListAction);
        ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
        realChain.insertAction(realChain.index, consumeListAction);

        realChain.proceed(storePurchaseDataList);
    }
}
