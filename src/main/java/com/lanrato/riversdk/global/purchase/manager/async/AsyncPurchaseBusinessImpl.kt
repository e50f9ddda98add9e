/*
 * Adapts the global purchase flow to the asynchronous variant by installing
 * AsyncPurchaseRequestUtils and carrying an SDK transaction id through each stage. purchase fills
 * in a transId before the inherited flow runs, AsyncPurchaseRequestUtils copies it onto Google
 * Play orders, and toPurchaseInfo copies it back from an order. getDeliverParams packs that id
 * with the order's price data into an extra Bundle and hands it to the inherited three-argument
 * getDeliverParams.
 */
package com.lanrato.riversdk.global.purchase.manager.async

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseBusinessImpl

/**
 *
 * 异步支付逻辑
 */
class AsyncPurchaseBusinessImpl : GlobalPurchaseBusinessImpl() {

    /**
     * Replaces the helper set up by the superclass, so inherited submit and deliver calls go
     * through the async helper, which reuses the inherited purchaseDao.
     */
    init {
        requestUtils = AsyncPurchaseRequestUtils(purchaseDao)
    }

    /**
     * 补充生成 transId
     */
    private fun ensureTransId(purchaseInfo: PurchaseInfo?) {
        purchaseInfo?.let {
            // A transId that is already set is kept, so this only fills a gap, and a null
            // purchaseInfo is left untouched.
            if (TextUtils.isEmpty(it.transId)) {
                val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
                val timeStamp = CommonUtils.getSystemTimeMillis()
                it.transId = PurchaseUtils.buildSDKTransId(productId,
                    it.userId, it.roleId, it.serverId, it.cpOrderId, it.productId, timeStamp)
            }
        }
    }

    override fun getDeliverParams(orderInfo: OrderInfo?, storePurchaseData: StorePurchaseData): Map<String, String> {
        // Missing order or price details become empty strings, and GPAsyncPurchaseRequestUtils
        // reads localCurrency and localMoney from this Bundle when it signs the deliver request.
        val ext = Bundle(4).apply {
            putString("localCurrency", orderInfo?.productDetails?.currencyCode ?: "")
            putString("localMoney", orderInfo?.productDetails?.priceMicros ?: "")
            putString("orderId", orderInfo?.orderId ?: "")
            putString("sdkOrderId", orderInfo?.transId ?: "")
        }
        val purchaseInfo = toPurchaseInfo(orderInfo)
        return getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?) {
        // Must run before super.purchase so every later step sees the same id.
        ensureTransId(purchaseInfo)
        super.purchase(activity, purchaseInfo, callback)
    }

    override fun toPurchaseInfo(orderInfo: OrderInfo?): PurchaseInfo? {
        val purchaseInfo = super.toPurchaseInfo(orderInfo)
        if (orderInfo != null && purchaseInfo != null) {
            // The order's transId overwrites whatever the superclass set, which keeps the deliver
            // request's sdkOrderId tied to the order.
            purchaseInfo.transId = orderInfo.transId
        }
        return purchaseInfo
    }

}
