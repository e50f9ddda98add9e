/*
 * Shared base for OOAP delivery helpers. It synthesizes an order from a store purchase and reports
 * purchase success or failure to the data monitor. mockOrder fills purchaseInfo with the
 * subclass's reward type, platform and product id, then builds the OrderInfo around the subclass's
 * SDK order id. The two tracking methods flatten the order and purchase identifiers into an extras
 * map, putting empty strings in place of nulls.
 */
package com.lanrato.riversdk.core.purchase.ooap.helper

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger

abstract class BaseOOAPBusinessDeliverHelper : OOAPBusinessDeliverHelper {
    /**
     * Each helper instance owns its own PurchaseDao, which subclasses can reach.
     */
    protected val purchaseDao: PurchaseDao = PurchaseDao()

    /**
     * By default, every purchase a helper claims is delivered. Subclasses override this to filter.
     */
    override fun needDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean = true

    override fun mockOrder(purchaseInfo: PurchaseInfo, purchaseData: StorePurchaseData): OrderInfo {
        // Mutates the caller's purchaseInfo, so the caller sees the new reward, platform and
        // productId after this returns.
        purchaseInfo.setReward(rewardType())
        purchaseInfo.platform = purchaseData.platform
        purchaseInfo.productId = purchaseData.productId
        val productDetail = PurchaseProductDetails(purchaseData.platform)
        productDetail.productId = purchaseData.productId
        // The order id comes from mockSDKOrderId. For subclasses that hash the raw purchase data,
        // this makes it repeatable.
        return PurchaseUtils.buildOrderInfo(mockSDKOrderId(purchaseData), purchaseInfo, productDetail)
    }

    abstract fun mockSDKOrderId(purchaseData: StorePurchaseData): String

    @RiverLogger
    fun trackPurchaseFailed(eventName: String, statusCode: Int, errorCode: Int, errorMsg: String, purchaseData: StorePurchaseData?, orderInfo: OrderInfo?){
        LogHelper.d("BaseOOAPBusinessDeliverHelper", "trackPurchaseFailed eventName=$eventName statusCode=$statusCode errorCode=$errorCode errorMsg=$errorMsg purchaseData=$purchaseData orderInfo=$orderInfo")
        val extraInfo = HashMap<String, Any>()
        extraInfo["eventName"] = eventName
        // The codes are stored as strings. Only eventName is also placed in the extras here,
        // unlike in the success path.
        extraInfo.put("statusCode", statusCode.toString())
        extraInfo.put("errorCode", errorCode.toString())
        extraInfo.put("msg", errorMsg)
        extraInfo.put("sdkOrderId", orderInfo?.orderId ?: "")
        // coOrderId is the store-side order id, which a helper may have synthesized earlier.
        extraInfo.put("coOrderId", purchaseData?.orderId ?: "")
        extraInfo.put("coPurchaseToken", purchaseData?.purchaseToken ?: "")
        // When purchaseData is null, the platform falls back to GOOGLEPLAY.
        RiverDataMonitor.getInstance().trackPurchaseFailed(PurchaseUtils.buildPurchaseInfo(orderInfo), purchaseData?.platform ?: PlatformInfo.Platform.GOOGLEPLAY, extraInfo)
    }

    @RiverLogger
    fun trackPurchaseSuccess(eventName: String,purchaseData: StorePurchaseData?, orderInfo: OrderInfo?){
        LogHelper.d("BaseOOAPBusinessDeliverHelper", "trackPurchaseSuccess eventName=$eventName purchaseData=$purchaseData orderInfo=$orderInfo")
        val extraInfo = HashMap<String, Any>()
        // eventName is not put in the extras here because it goes to trackPurchaseEvent directly.
        extraInfo.put("sdkOrderId", orderInfo?.orderId ?: "")
        extraInfo.put("coOrderId", purchaseData?.orderId ?: "")
        extraInfo.put("coPurchaseToken", purchaseData?.purchaseToken ?: "")
        RiverDataMonitor.getInstance().trackPurchaseEvent(eventName, PurchaseUtils.buildPurchaseInfo(orderInfo),extraInfo)
    }
}
