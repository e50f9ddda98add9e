/*
 * Purchase steps report progress through this listener as pairs of start and end hooks: init,
 * product queries, order-id fetch, in-app purchase, deliver, consume, acknowledge and resupply.
 * Every hook has an empty body, so a subclass overrides only the steps it cares about. End hooks
 * carry a statusCode and msg along with the step's result. Consume and acknowledge each have a
 * single-item and a list overload; the list end hooks also receive a map from each failed purchase
 * to its PurchaseResult. SUCCESS and CANCEL are shared string constants for listeners.
 */
package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public abstract class ActionListener {
    /**
     * Shared marker strings for successful and cancelled outcomes.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String CANCEL = "CANCEL";

    /* init 开始 */
    public void initStart(PurchaseInfo purchaseInfo) {
    }

    /* init 结束 */
    public void initEnd(int statusCode, String msg, PurchaseInfo purchaseInfo) {
    }

    /* 查询购买 开始 */
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
    }

    /* 查询购买 结束 */
    public void queryPurchaseEnd(int statusCode, String msg, List<StorePurchaseData> dataList) {
    }

    /* 单个商品信息查询 开始 */
    public void queryProductStart(String productId) {
    }

    /* 单个商品信息查询 结束 */
    public void queryProductEnd(int statusCode, String msg, PurchaseProductDetails productDetails) {
    }

    /* getOrderId 开始 */
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
    }

    /* getOrderId 结束 */
    public void getOrderIdEnd(int statusCode, String msg, OrderInfo orderInfo) {
    }

    /* 应用内购买 开始 */
    public void inAppPurchaseStart(OrderInfo orderInfo) {
    }

    /* 应用内购买 结束 */
    public void inAppPurchaseEnd(int statusCode, String msg, StorePurchaseData data) {
    }

    /* 发货 开始 */
    public void deliverStart(StorePurchaseData purchase) {
    }

    /* 发货 结束 */
    public void deliverEnd(int statusCode, String msg, StorePurchaseData originalPurchase) {
    }

    /* 批量商品信息查询 开始 */
    public void queryProductListStart(List<String> productIds) {
    }

    /* 批量商品信息查询结束 */
    public void queryProductListEnd(int statusCode, String msg, List<PurchaseProductDetails> requestList) {
    }

    /* 单个Consume操作 开始 */
    public void consumeStart(StorePurchaseData data) {
    }

    /* 批量Consume 操作开始 */
    public void consumeStart(List<StorePurchaseData> dataList) {
    }

    /* 单个Consume操作 结束 */
    public void consumeEnd(int statusCode, String msg, StorePurchaseData data) {
    }

    /* 批量Consume操作 结束 */
    public void consumeEnd(int statusCode, String msg, List<StorePurchaseData> dataList,
                           Map<StorePurchaseData, PurchaseResult> failedMap) {
    }

    /* 单个Acknowledge/完成任务操作 开始 */
    public void acknowledgeStart(StorePurchaseData data) {
    }

    /* 批量Acknowledge操作 开始 */
    public void acknowledgeStart(List<StorePurchaseData> dataList) {
    }


    /* 单个Acknowledge/完成任务操作 结束 */
    public void acknowledgeEnd(int statusCode, String msg, StorePurchaseData data) {
    }

    /* 批量Acknowledge操作 结束 */
    public void acknowledgeEnd(int statusCode, String msg, List<StorePurchaseData> successList,
                               Map<StorePurchaseData, PurchaseResult> failList) {
    }

    /**
     * Resupply start hook, given the purchase being supplied again; empty by default.
     */
    public void resupplyStart(StorePurchaseData originalPurchases) {
    }

    /**
     * Resupply end hook with the step's status code, message and purchase data; empty by default.
     */
    public void resupplyEnd(int statusCode, String msg, StorePurchaseData storePurchases) {
    }
}
