/*
 * Decides whether a store purchase is a gift-card purchase and builds identifiers for it. A
 * product qualifies when its id starts with a fixed promo prefix or appears in the pipe-separated
 * list from the SDK settings. Both the SDK order id and the platform order id come from an MD5 of
 * the raw purchase data, each with its own prefix. Because of this, the same raw data always
 * yields the same pair of ids.
 */
package com.lanrato.riversdk.core.purchase.ooap.giftcard

import android.content.Context
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper

class GiftCardPurchaseHelper : BaseOOAPBusinessDeliverHelper() {
    private val logTag = "GiftCardPurchaseHelper"
    /**
     * The startsWith match is case-sensitive, so "37PROMO_x" does not qualify as a gift-card
     * product.
     */
    private val promoProductPrefix = "37promo_"
    private val giftCardIdsKey = "r1_sdk_gift_card_productids"
    private val sdkOrderIdPrefix = "37PROMO_"
    private val orderIdPrefix = "PROMO_"

    /**
     * mockOrder in the base class copies this value into purchaseInfo.reward.
     */
    override fun rewardType() = "3"

    /**
     * A null purchaseData returns false without reading the settings.
     */
    override fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        return purchaseData?.let { data ->
            isGiftCardProduct(context, data.productId)
        } ?: false
    }

    override fun mockSDKOrderId(data: StorePurchaseData) =
        sdkOrderIdPrefix + MD5Util.getMd5(data.originPurchaseData)

    /**
     * Overwrites orderId even when it already has a value. A null or empty list does nothing. For
     * example, every purchase ends up with an orderId of "PROMO_" followed by the digest.
     */
    fun handleMissPlatformOrderId(giftCardDatas: List<StorePurchaseData>?) {
        giftCardDatas?.takeIf { it.isNotEmpty() }?.forEach { data ->
            data.orderId = orderIdPrefix + MD5Util.getMd5(data.originPurchaseData)
            LogHelper.i(logTag, "handleMissPlatformOrderId purchaseData:${StringVerifyUtil.objectToString(data)}")
        }
    }

    private fun isGiftCardProduct(context: Context?, productId: String): Boolean {
        return if (StringVerifyUtil.isNotEmpty(productId)) {
            if (productId.startsWith(promoProductPrefix)) {
                true
            } else {
                // The settings are read and split again on every call for ids without the prefix.
                loadGiftCardProductIds(context).contains(productId)
            }
        } else false
    }

    private fun loadGiftCardProductIds(context: Context?): List<String> {
        val ids = SDKInformation.getInstance().getRiverSDKSettings(context).giftCardProductIds
        return if (StringVerifyUtil.isNotEmpty(ids)) {
            // For example, "a|b" yields [a, b], and matching is by exact string equality. "a||b"
            // also keeps an empty entry.
            ids!!.split("|").apply {
                LogHelper.i(logTag, "getGiftCardProductIds found res gift card id list:${this.joinToString()}")
            }
        } else listOf()
    }


}
