/*
 * A history filter for default purchases that passes its matches and resupply successes on to its
 * helper. Its helper must be a DefaultPurchaseBusiDeliverHelper. With any other helper type, the
 * casts in onFound and onResupplySuccess throw ClassCastException.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.core.purchase.ooap.helper.DefaultPurchaseBusiDeliverHelper
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo
import org.json.JSONObject

class DefaultPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) :
        BaseOOAPHistoryFilter(helper) {


    override fun onFound(purchaseList: List<StorePurchaseData>) {
        (helper as DefaultPurchaseBusiDeliverHelper).handleMissPlatformOrderId(purchaseList)
    }

    /**
     * When resupplyInfo is null, null is passed on as the store purchase data.
     */
    override fun onResupplySuccess(t: JSONObject?, resupplyInfo: ResupplyInfo?) {
        (helper as DefaultPurchaseBusiDeliverHelper).onResupplySuccess(resupplyInfo?.storePurchaseData)
    }

    /**
     * Failures are ignored here.
     */
    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
    }
}
