/*
 * Fallback helper that claims purchases with no store order id, plus the ones it has already
 * patched. handleMissPlatformOrderId fills in missing ids from the platform name and an MD5 of the
 * raw data, then remembers the batch as pending. instanceOf keeps recognising those purchases
 * after their id is set, and onResupplySuccess drops each delivered one. handleMissPlatformOrderId
 * must therefore run before instanceOf, or patched purchases are not matched.
 */
package com.lanrato.riversdk.core.purchase.ooap.helper

import android.content.Context
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger

class DefaultPurchaseBusiDeliverHelper : BaseOOAPBusinessDeliverHelper() {
    private val defaultOrderIdPrefix = "ORDER37_"
    /**
     * Stays null until the first non-empty batch arrives. Each later batch replaces the previous
     * one.
     */
    private var pendingPurchases: MutableList<StorePurchaseData>? = null

    override fun rewardType(): String = "0"

    override fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        // A null purchaseData gives false, and the pending check then cannot match it either.
        var result = purchaseData?.let { StringVerifyUtil.isEmpty(it.orderId) } ?: false
        if (!result) {
            pendingPurchases?.let { list ->
                if (list.isNotEmpty()) {
                    // Membership uses StorePurchaseData equality.
                    result = list.contains(purchaseData)
                }
            }
        }
        return result
    }

    override fun mockSDKOrderId(data: StorePurchaseData): String =
        if (StringVerifyUtil.isNotEmpty(data.developerPayload)) {
            data.developerPayload
        } else {
            defaultOrderIdPrefix + MD5Util.getMd5(data.originPurchaseData)
        }

    @RiverLogger
    fun handleMissPlatformOrderId(purchaseDatas: List<StorePurchaseData>?) {
        LogHelper.d("DefaultPurchaseBusiDeliverHelper", "handleMissPlatformOrderId purchaseDatas=$purchaseDatas")
        purchaseDatas?.let { list ->
            if (list.isNotEmpty()) {
                list.forEach { data ->
                    if (StringVerifyUtil.isEmpty(data.orderId)) {
                        // For example, the id becomes "GOOGLEPLAY_" followed by the digest. Ids
                        // that are already present are kept.
                        data.orderId = data.platform.name + "_" + MD5Util.getMd5(data.originPurchaseData)
                    }
                    LogHelper.i("DefsPurBusiDeliverHelper", "handleMissPlatformOrderId purchaseData:${StringVerifyUtil.objectToString(data)}")
                }
                // Copying means the later removals never touch the caller's list.
                pendingPurchases = list.toMutableList()
            }
        }
    }

    fun onResupplySuccess(purchaseData: StorePurchaseData?) {
        pendingPurchases?.let { list ->
            if (list.isNotEmpty()) {
                // Removes the first equal element. It is a no-op when the purchase is absent or
                // null.
                list.remove(purchaseData)
            }
        }
    }
}
