/*
 * Decides whether a store purchase is a Play Points purchase and supplies the order ids used for
 * it. A product qualifies by its id prefix or by appearing in the pipe-separated id list from the
 * SDK settings. Order ids are a prefix plus the MD5 of the raw purchase data, so the same purchase
 * always maps to the same id.
 */
package com.lanrato.riversdk.core.purchase.ooap.playpoints

import android.content.Context
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper

class PlayPointsPurchaseHelper : BaseOOAPBusinessDeliverHelper() {

    private val logTag = "PlayPointsPursHelper"

    private val playPointsIdPrefix = "37points_"

    private val mockOrderIdPrefix = "37POINTS_"

    private val orderIdPrefix = "POINTS_"

    override fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        var isPlayPointsPurchase = false

        if (purchaseData != null) {
            val productId = purchaseData.productId
            isPlayPointsPurchase = isPlayPointsProduct(context, productId)
        }

        return isPlayPointsPurchase
    }

    private fun loadPlayPointsProductIds(context: Context?): List<String> {
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        val playPointsProductIdsStr = settings.playPointsProductIds

        return if (StringVerifyUtil.isNotEmpty(playPointsProductIdsStr)) {
            // Entries are compared exactly as split, so "a|b" gives ["a", "b"], and a padded entry
            // such as " b" would not match "b".
            val playPointsProductIds = playPointsProductIdsStr!!.split("|")
            LogHelper.i(logTag, "getPlayPointsProductIds found res play points id list:${playPointsProductIds.joinToString { id -> id }}")
            playPointsProductIds
        } else {
            emptyList()
        }
    }

    fun isPlayPointsProduct(context: Context?, productId: String): Boolean {
        var result = false

        if (StringVerifyUtil.isNotEmpty(productId)) {
            // The prefix test runs first and short-circuits, so settings are read only for ids
            // like "gem100", not for "37points_gem100"; an empty id returns false without either
            // check.
            result = productId.startsWith(playPointsIdPrefix) || loadPlayPointsProductIds(context).contains(productId)
            return result
        }

        return result
    }

    fun handlePointsPurchasesInTestStage(playPointsDatas: List<StorePurchaseData>?) {
        if (!playPointsDatas.isNullOrEmpty()) {
            playPointsDatas.forEach {
                // Overwrites each order id in place with the POINTS_ prefix, while mockSDKOrderId
                // uses 37POINTS_; neither prefix starts the other, so the two kinds of generated
                // id cannot collide.
                it.orderId = orderIdPrefix + MD5Util.getMd5(it.originPurchaseData)
                LogHelper.i(logTag, "handlePointsPurchasesInTestStage purchaseData:${StringVerifyUtil.objectToString(it)}")
            }
        }
    }

    override fun rewardType(): String {
        return "2"
    }

    override fun mockSDKOrderId(purchaseData: StorePurchaseData): String {
        return mockOrderIdPrefix + MD5Util.getMd5(purchaseData.originPurchaseData)
    }
}
