/*
 * Extends the OOAP history filter for gift-card purchases. When store purchases are found, the
 * base handling runs first, and then the helper gives each purchase a synthetic order id. Resupply
 * outcomes that count as failures are reported through the helper's tracking method. The helper
 * passed in must be a GiftCardPurchaseHelper, because onFound casts it.
 */
package com.lanrato.riversdk.core.purchase.ooap.giftcard

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo
import org.json.JSONObject

class GiftCardPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) :
    BaseOOAPHistoryFilter(helper) {
    override fun onFound(purchaseList: List<StorePurchaseData>) {
        // Base handling runs before the order ids are rewritten on the same objects. If any other
        // helper type was supplied, the cast on the next line throws ClassCastException.
        super.onFound(purchaseList)
        (helper as GiftCardPurchaseHelper).handleMissPlatformOrderId(purchaseList)
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        // Both purchaseData and orderInfo end up null when resupplyInfo is null. The error text
        // gets a fixed bracketed tag in front of it.
        helper.trackPurchaseFailed(
            eventName = "gift_card_purchase",
            statusCode = 0,
            errorCode = 20050,
            errorMsg = "[10001]" + error,
            purchaseData = resupplyInfo?.storePurchaseData,
            orderInfo = resupplyInfo?.orderInfo
        )
    }

    override fun onResupplySuccess(resupplyResult: JSONObject?, resupplyInfo: ResupplyInfo?) {
        // any result other than 1 is reported as a failed resupply
        resupplyResult?.let {
            // optInt gives 0 when "result" is absent, so a missing key is reported as a failure. A
            // null resupplyResult reports nothing at all.
            val result: Int = it.optInt("result")
            val msg: String = it.optString("msg")
            if (1 != result) {
                helper.trackPurchaseFailed(
                    eventName = "gift_card_purchase",
                    errorCode = 20051,
                    errorMsg = msg,
                    statusCode = result,
                    purchaseData = resupplyInfo?.storePurchaseData,
                    orderInfo = resupplyInfo?.orderInfo
                )
            }
        }
    }
}
