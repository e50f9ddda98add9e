/*
 * Handles the outcome of scanning store history for the pre-register purchase. Finding it marks
 * the user as coming from pre-registration and gives each found purchase a generated order id
 * through PreRegisterHelper. Finding none clears that mark, which PreRegisterHelper.needDeliver
 * reads. Resupply results are reported under the pre_register label.
 */
package com.lanrato.riversdk.core.purchase.ooap.preregister

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo
import org.json.JSONObject

class PreRegisterPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) :
        BaseOOAPHistoryFilter(helper) {

    private val logTag =
            "PreRegPurchaseFilter"

    override fun onFound(purchaseList: List<StorePurchaseData>) {
        // The flag is set before the cast below, so it is recorded even if the helper is not a
        // PreRegisterHelper and the cast throws.
        UserInformation.getInstance().isFromPreRegister = true

        val helper = helper as PreRegisterHelper
        helper.handleMissPlatformOrderId(purchaseList)
    }

    override fun onResupplySuccess(response: JSONObject?, resupplyInfo: ResupplyInfo?) {
        response?.apply {
            val result = optInt("result")
            val msg = optString("msg")

            // optInt gives 0 for a missing result, so such a response is tracked as a failure with
            // code 20051, while a null response is skipped.
            if (result != 1) {
                helper.trackPurchaseFailed("pre_register", result,
                        20051, msg, resupplyInfo?.getStorePurchaseData(),
                        resupplyInfo?.getOrderInfo())
            }
        }
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        helper.trackPurchaseFailed("pre_register",
                0, 20050, "[10001]$error",
                resupplyInfo?.getStorePurchaseData(), resupplyInfo?.getOrderInfo())
    }

    override fun notFound() {
        LogHelper.i(logTag, "not found preRegisterData!!!")

        UserInformation.getInstance().isFromPreRegister = false
    }
}
