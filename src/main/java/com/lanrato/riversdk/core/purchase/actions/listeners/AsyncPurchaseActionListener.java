/*
 * Follows one asynchronous store purchase through its listener callbacks and keeps the order
 * record held by ResupplyPlugin in step with each stage. getOrderIdStart saves an order with an
 * empty id, getOrderIdEnd fills in the server order id, queryProductEnd adds price details, and
 * the deliver and consume callbacks update or remove the record by the server's order status. The
 * private aborted flag is raised when init, product query, purchase or order-id fetching fails,
 * when resupply ends, or once an order is both consumed and handled by the server. Within this
 * class it is checked only in getOrderIdEnd. Stage and failure events go to RiverDataMonitor.
 */
package com.lanrato.riversdk.core.purchase.actions.listeners;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步支付流程监听
 */
public class AsyncPurchaseActionListener extends CustomPurchaseActionListener {
    private static final String TAG = "APActionListener";

    /**
     * <B>说明：</B>
     * 是否中断了后续流程
     * 1. 某一步回调失败或订单已处理完成时中断
     */
    private boolean aborted = false;

    public AsyncPurchaseActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusinessImpl businessLib) {
        super(context, platform, purchaseInfo, businessLib);
        setLogTag(TAG);
    }

    @RiverLogger
    @Override
    public void consumeEnd(int code, String msg, StorePurchaseData resultData) {
        LogHelper.d("AsyncPurchaseActionListener", "consumeEnd code=" + code + " msg=" + msg + " purchaseData=" + resultData);
        LogHelper.d(log_tag, "consumeEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // Only the consume status is copied from the result; the rest of the held purchase data
        // stays as it was.
        if (null !=  resultData) {
            this.storePurchaseData.setConsumeStatus(resultData.getConsumeStatus());
        }

        trackPurchaseStage("consume_end");
        // A failed consume is only tracked: the stored record is not changed and aborted is not
        // set.
        if (code != 1) {
            // 打点支付阶段失败
            trackPurchaseFailed(code, msg, "consume_end");
            return;
        }

        // 订单状态 >= 1 说明服务器已处理完成，可以删除订单
        int orderStatus = null !=  orderInfo ? orderInfo.getStatus() : -100;
        if (orderStatus >= 1) {
            // 该单已经处理完成，删除该单的信息
            aborted = true;
            ResupplyPlugin.getInstance().removeOrderAndPurData(this.storePurchaseData);
        } else {
            // 消耗成功之后更新消耗状态
            ResupplyPlugin.getInstance().updateConsumeStatus(this.storePurchaseData);
        }
    }

    @Override
    public void deliverEnd(int code, String msg, StorePurchaseData resultData) {
        super.deliverEnd(code, msg, resultData);

        int orderStatus = null !=  orderInfo ? orderInfo.getStatus() : -100;

        // 消耗成功，并且服务器处理完成，后续流程无需继续
        if (null !=  storePurchaseData && storePurchaseData.isConsumed() && orderStatus >= 1) {
            aborted = true;
        }
    }

    @RiverLogger
    @Override
    public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
        LogHelper.d("AsyncPurchaseActionListener", "getOrderIdEnd code=" + code + " msg=" + msg + " serverOrderInfo=" + orderInfo);
        LogHelper.d(log_tag, "getOrderIdEnd timestamp:" + CommonUtils.getSystemTimeMillis());

        trackPurchaseStage("get_orderid_end");
        if (code != 1) {
            // 打点数据
            trackPurchaseFailed(code, msg, "get_orderid_end");
            // A failed fetch is still tracked as a stage end before aborting, and the saved order
            // keeps the empty id it got in getOrderIdStart.
            aborted = true;
        }

        if (aborted) {
            LogHelper.d(log_tag, "getOrderIdEnd purchase was abort!!");
            return;
        }

        // Normally this.orderInfo already exists from getOrderIdStart, so only the order id is
        // copied over and its other fields are kept.
        if (null ==  this.orderInfo) {
            this.orderInfo = orderInfo;
        } else {
            if (orderInfo != null) {
                this.orderInfo.setOrderId(orderInfo.getOrderId());
            }
        }

        // The update takes both the transaction id and the order id, so it is skipped while either
        // is empty.
        if (null !=  this.orderInfo
                && StringVerifyUtil.isNotEmpty(this.orderInfo.getTransId())
                && StringVerifyUtil.isNotEmpty(this.orderInfo.getOrderId())) {
            ResupplyPlugin.getInstance().updateSDKOrderIdAsync(this.orderInfo.getTransId(), this.orderInfo.getOrderId());
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        super.getOrderIdStart(purchaseInfo, productDetails);

        if (purchaseInfo != null) {
            // The order is built with an empty order id and saved before the server id is known;
            // getOrderIdEnd fills the id in later.
            orderInfo = businessImpl.buildOrderInfo("", purchaseInfo, productDetails);
            ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo);
        }
    }

    @Override
    protected void handleDeliverFinished(int code) {
        // Without store purchase data the order status is left untouched.
        if (storePurchaseData == null) {
            return;
        }

        // The delivery result code is applied to the order status before the order is updated or
        // inserted.
        setOrderStatus(code);

        ResupplyPlugin.getInstance().updateOrderStatusOrInsert(orderInfo);
    }

    @Override
    public void inAppPurchaseEnd(int code, String msg, StorePurchaseData resultData) {
        super.inAppPurchaseEnd(code, msg, resultData);

        if (code != 1) {
            // 支付失败，直接中断流程
            aborted = true;
        }
    }

    @Override
    public void initEnd(int code, String msg, PurchaseInfo purchaseInfo) {
        super.initEnd(code, msg, purchaseInfo);

        if (code != 1) {
            removeOrder();

            aborted = true;
        }
    }

    @Override
    public void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
        super.queryProductEnd(code, msg, productDetails);

        // A failed query or missing details aborts and removes the order, because no purchase can
        // follow.
        if (code != 1 || null ==  productDetails) {
            aborted = true;
            removeOrder();
            return;
        }

        // Details are attached and stored only when they match the product being bought; a
        // mismatch is ignored without aborting.
        if (productDetails.getProductId().equals(purchaseInfo.getProductId())) {
            if (null !=  orderInfo) {
                orderInfo.setProductDetails(productDetails);
            }

            ResupplyPlugin.getInstance().updateProductDetailsAsync(
                    purchaseInfo.getTransId(),
                    productDetails.getProductId(),
                    productDetails.getPriceMicros(),
                    productDetails.getCurrencyCode());
        }
    }

    @Override
    protected void report(String code, String errorCode, String msg, String stage, String otherInfo) {
        // Ids not yet known are sent as empty strings, so a failure is reported even when it
        // happens before an order or store purchase exists.
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("statusCode", String.valueOf(code));
        extInfo.put("errorCode", errorCode);
        extInfo.put("otherCode", otherInfo);
        extInfo.put("msg", msg);
        extInfo.put("stage", stage);
        extInfo.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        extInfo.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        extInfo.put("coOrderId", storePurchaseData == null ? "" : storePurchaseData.getOrderId());
        extInfo.put("purchaseState", storePurchaseData == null ? "" : storePurchaseData.getPurchaseState());
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, extInfo);
    }

    @Override
    public void resupplyEnd(int code, String msg, StorePurchaseData resupplyResult) {
        super.resupplyEnd(code, msg, resupplyResult);

        // 不管是不是已经完成，都要中断流程
        aborted = true;
    }

    @Override
    protected void trackPurchaseStage(String stage) {
        Map<String,Object> paramMap = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, paramMap);
        // Every stage event is tagged with type "google" and the current ids, and sent as a
        // "custom_sdk_func" event under "store".
        paramMap.put("type", "google");
        paramMap.put("stage", stage);

        // 此时可能会没有 订单号，方便检索
        paramMap.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        paramMap.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        paramMap.put("coOrderId", storePurchaseData == null ? "" : storePurchaseData.getOrderId());

        // 异步支付
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func",
                "store", paramMap);
    }
}
