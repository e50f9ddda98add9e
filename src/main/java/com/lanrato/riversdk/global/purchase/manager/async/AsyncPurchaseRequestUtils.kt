/*
 * Request helper for asynchronous purchases: it always hands out one GPAsyncPurchaseRequestUtils
 * and copies the purchase's transId onto orders built for Google Play.
 */
package com.lanrato.riversdk.global.purchase.manager.async

import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.manager.IRequestUtils
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseRequestUtils

/**
 * 异步支付请求辅助类,负责处理异步支付的提交和发货请求
 */
class AsyncPurchaseRequestUtils(purchaseDao: PurchaseDao) : GlobalPurchaseRequestUtils(purchaseDao) {

    override fun getRequestUtils(platform: PlatformInfo.Platform): IRequestUtils {
        // Created on the first call and reused after that; the platform argument is not consulted,
        // so every platform gets this Google Play async helper.
        if (getIRequestUtils() == null) {
            setIRequestUtils(GPAsyncPurchaseRequestUtils())
        }
        return getIRequestUtils()!!
    }

    override fun buildOrderInfo(
        orderId: String?,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails
    ): OrderInfo {
        val orderInfo = super.buildOrderInfo(orderId, purchaseInfo, productDetails)
        // Only GOOGLEPLAY orders receive the transId, and other platforms keep the order exactly
        // as the superclass built it.
        when (productDetails.platform) {
            PlatformInfo.Platform.GOOGLEPLAY -> {
                orderInfo.transId = purchaseInfo.transId
            }
            else -> {
            }
        }
        return orderInfo
    }
}
