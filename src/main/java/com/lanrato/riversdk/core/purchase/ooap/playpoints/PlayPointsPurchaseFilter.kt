/*
 * Reacts to Play Points purchases found in store history and reports failed resupply attempts.
 * onFound passes the found list to the helper, which rewrites each order id only in debug builds,
 * and both resupply callbacks report failures through the helper under the play_points_purchase
 * label.
 */
package com.lanrato.riversdk.core.purchase.ooap.playpoints

import com.lanrato.riversdk.core.controler.DebugController
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo
import org.json.JSONObject

class PlayPointsPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) :
        BaseOOAPHistoryFilter(helper) {

    override fun onFound(purchaseList: List<StorePurchaseData>) {
        // The cast means this filter must be built with a PlayPointsPurchaseHelper; any other
        // helper type throws ClassCastException here.
        val helper = helper as PlayPointsPurchaseHelper

        if (DebugController.isDebug()) {
            helper.handlePointsPurchasesInTestStage(purchaseList)
        }
    }

    override fun onResupplySuccess(response: JSONObject?, resupplyInfo: ResupplyInfo?) {
        response?.apply {
            val result = optInt("result")
            val msg = optString("msg")

            // optInt yields 0 when result is absent, so a response without it is also reported as
            // a failure, while a null response reports nothing.
            if (result != 1) {
                helper.trackPurchaseFailed("play_points_purchase", result,
                        20051, msg, resupplyInfo?.getStorePurchaseData(),
                        resupplyInfo?.getOrderInfo())
            }
        }
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        helper.trackPurchaseFailed("play_points_purchase",
                0, 20050, "[10001]$error",
                resupplyInfo?.getStorePurchaseData(), resupplyInfo?.getOrderInfo())
    }
}
