/*
 * Null-tolerant static wrappers over ResupplyDao for the order table and the store purchase table.
 * Each method returns early, or returns null for lookups, when the dao is null or a required key
 * is empty, and otherwise forwards one call. Where both a store order id and a purchase token are
 * accepted, the order id wins and the token is used only when the order id is empty; with neither,
 * nothing happens.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;

/**
 * 补单dao层帮助类
 * 订单表、购买结果表数据更新
 */
public class ResupplyDaoHelper {

    public static void delOrderInfoByTransId(ResupplyDao resupplyDao, String transId) {
        if (resupplyDao == null || TextUtils.isEmpty(transId)) {
            return;
        }
        resupplyDao.delOrderInfoByTransId(transId);
    }

    /**
     * For example, orderId "A" with token "T" deletes by order id only; an empty orderId with
     * token "T" deletes by token.
     */
    public static void delStorePurchaseData(ResupplyDao resupplyDao, String orderId, String token) {
        if (resupplyDao == null) {
            return;
        }
        if (!TextUtils.isEmpty(orderId)) {
            resupplyDao.delPurchaseDataByOrderId(orderId);
        } else if (!TextUtils.isEmpty(token)) {
            resupplyDao.delPurchaseDataByPurchaseToken(token);
        }

    }

    /**
     * Same as the order id branch of delStorePurchaseData, without a token fallback.
     */
    public static void delStorePurchaseDataByGPOrderId(ResupplyDao resupplyDao, String gpOrderId) {
        if (resupplyDao == null || TextUtils.isEmpty(gpOrderId)) {
            return;
        }
        resupplyDao.delPurchaseDataByOrderId(gpOrderId);
    }

    /**
     * Returns null without querying when the dao or transId is missing, so callers cannot tell
     * that case from a missing row.
     */
    public static OrderInfo getOrderInfoByTransId(ResupplyDao resupplyDao, String transId) {
        if (resupplyDao == null || TextUtils.isEmpty(transId)) {
            return null;
        }
        return resupplyDao.getOrderInfoByTransId(transId);
    }

    public static StorePurchaseData getPurchaseDataByGPOrderId(ResupplyDao resupplyDao, String gpOrderId) {
        if (resupplyDao == null || TextUtils.isEmpty(gpOrderId)) {
            return null;
        }
        return resupplyDao.getPurchaseDataByOrderId(gpOrderId);
    }

    public static StorePurchaseData getPurchaseDataByToken(ResupplyDao resupplyDao, String token) {
        if (resupplyDao == null || TextUtils.isEmpty(token)) {
            return null;
        }
        return resupplyDao.getPurchaseDataByPurchaseToken(token);
    }

    public static void insertOrderInfo(ResupplyDao resupplyDao, OrderInfo orderInfo) {
        // Null inserts are dropped silently rather than reaching the dao.
        if (resupplyDao == null || orderInfo == null) {
            return;
        }
        resupplyDao.insertOrderInfo(orderInfo);
    }

    public static void insertStorePurchaseData(ResupplyDao resupplyDao, StorePurchaseData storePurchaseData) {
        if (resupplyDao == null || storePurchaseData == null) {
            return;
        }
        resupplyDao.insertStorePurchaseData(storePurchaseData);
    }

    /**
     * Finds the OrderInfo for a store purchase by product id and purchase timestamp; both must be
     * non-empty or null is returned.
     */
    public static OrderInfo matchOrderInfo(ResupplyDao resupplyDao, String productId, String purchaseTimestamp) {
        if (resupplyDao == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseTimestamp)) {
            return null;
        }
        return resupplyDao.matchOrderInfo(productId, purchaseTimestamp);
    }

    /**
     * Same order id first, token second choice as delStorePurchaseData; consumeStatus is passed
     * through unchecked.
     */
    public static void updateConsumeStatus(ResupplyDao resupplyDao, String orderId, String purchaseToken, int consumeStatus) {
        if (resupplyDao == null) {
            return;
        }
        if (!TextUtils.isEmpty(orderId)) {
            resupplyDao.updateConsumeStatusByOrderId(orderId, consumeStatus);
        } else if (!TextUtils.isEmpty(purchaseToken)) {
            resupplyDao.updateConsumeStatusByPurToken(purchaseToken, consumeStatus);
        }
    }

    public static void updateConsumeStatusByGPOrderId(ResupplyDao resupplyDao, String gpOrderId, int consumeStatus) {
        if (resupplyDao == null || TextUtils.isEmpty(gpOrderId)) {
            return;
        }
        resupplyDao.updateConsumeStatusByOrderId(gpOrderId, consumeStatus);
    }

    /**
     * Skips entirely when developerPayload is empty, so an existing payload is never cleared
     * through this method.
     */
    public static void updateDeveloperPayload(ResupplyDao resupplyDao, String orderId, String purchaseToken,
                                              String developerPayload) {
        if (resupplyDao == null || TextUtils.isEmpty(developerPayload)) {
            return;
        }
        if (!TextUtils.isEmpty(orderId)) {
            resupplyDao.updateDeveloperPayload(orderId, developerPayload);
        } else if (!TextUtils.isEmpty(purchaseToken)) {
            resupplyDao.updateDeveloperPayloadByPurchaseToken(purchaseToken, developerPayload);

        }

    }

    public static void updateOrderInfo(ResupplyDao resupplyDao, OrderInfo orderInfo) {
        if (resupplyDao == null || orderInfo == null) {
            return;
        }
        resupplyDao.updateOrderInfo(orderInfo);
    }

    /**
     * Delegates to the dao's updateOrderRoleInfo rather than updateOrderInfo.
     */
    public static void updateOrderRoleData(ResupplyDao resupplyDao, OrderInfo orderInfo) {
        if (resupplyDao == null || orderInfo == null) {
            return;
        }
        resupplyDao.updateOrderRoleInfo(orderInfo);
    }

    /**
     * orderStatus is written as given; only the dao and transId are checked.
     */
    public static void updateOrderStatusByTransId(ResupplyDao resupplyDao, String transId, int orderStatus) {
        if (resupplyDao == null || TextUtils.isEmpty(transId)) {
            return;
        }
        resupplyDao.updateOrderStatusByTransId(transId, orderStatus);
    }

    @WorkerThread
    public static void updateProductDetailsByTransId(ResupplyDao resupplyDao, String transId, String itemId,
                                                     String price, String currency) {
        if (resupplyDao == null || TextUtils.isEmpty(transId) || TextUtils.isEmpty(itemId)) {
            return;
        }
        resupplyDao.updateProductDetails(transId, itemId, price, currency);
    }

    /**
     * Stores the SDK order id against a transaction; both ids must be non-empty.
     */
    @WorkerThread
    public static void updateSDKOrderIdByTransId(ResupplyDao resupplyDao, String transId, String orderId) {
        if (resupplyDao == null || TextUtils.isEmpty(transId) || TextUtils.isEmpty(orderId)) {
            return;
        }
        resupplyDao.updateSDKOrderId(transId, orderId);
    }

    /**
     * Overload keyed only by store order id, with no token fallback; it calls the same dao method
     * as the order id branch of the four-argument version.
     */
    public static void updateDeveloperPayload(ResupplyDao resupplyDao, String gpOrderId, String developerPayload) {
        if (resupplyDao == null || TextUtils.isEmpty(gpOrderId) || TextUtils.isEmpty(developerPayload)) {
            return;
        }
        resupplyDao.updateDeveloperPayload(gpOrderId, developerPayload);
    }
}
