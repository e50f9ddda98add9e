/*
 * Contract for per-business OOAP delivery helpers. instanceOf decides which helper owns a
 * purchase, and needDeliver gates delivery. mockOrder builds the OrderInfo, whose reward field
 * takes its value from rewardType.
 */
package com.lanrato.riversdk.core.purchase.ooap.helper

import android.content.Context
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface OOAPBusinessDeliverHelper {
    /**
     * 当前的 OOAP 补单是否属于该 helper，比如礼品卡归 GiftCardPurchaseHelper 处理。
     */
    fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean

    /**
     * 当前商品是否需要通知给业务交付
     */
    fun needDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean

    /**
     * 返回资源类型
     */
    fun rewardType(): String

    /**
     * 注入一些基于业务的其它信息到 orderInfo 对象中
     */
    fun mockOrder(purchaseInfo: PurchaseInfo, purchaseData: StorePurchaseData): OrderInfo
}
