/*
 * Picks out of a list of store purchases those that one business helper accepts, and prepares them
 * for resupply. filter keeps each purchase that helper.instanceOf accepts. onFoundPurchases runs
 * that filter, then calls notFound if nothing matched, or otherwise calls onFound and then mocks
 * and saves an order for each match. The notFound, onError, onFound and onResupplyCancel hooks do
 * nothing here, and subclasses override the ones they need.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin
import org.json.JSONObject

abstract class BaseOOAPHistoryFilter(val helper: BaseOOAPBusinessDeliverHelper)
    : PurchaseHistoryFilter, OnQueryPurchaseCallback, ResupplyCallback<JSONObject?> {

    override fun filter(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        // A null input is returned unchanged. Any other input, even an empty one, gives a new
        // list.
        if (storePurchaseDataList == null) {
            return storePurchaseDataList
        }
        val tmpPurchaseDatas = mutableListOf<StorePurchaseData>()
        if (storePurchaseDataList.isNotEmpty()) {
            for (data in storePurchaseDataList) {
                if (helper.instanceOf(RiverSDKApplicationProxy.getContext(), data)) {
                    tmpPurchaseDatas.add(data)
                }
            }
        }
        return tmpPurchaseDatas
    }

    open fun onFoundPurchases(purchaseList: MutableList<StorePurchaseData>, purchaseInfo: PurchaseInfo?) {
        val filterPurchases = filter(purchaseList)
        LogHelper.i("onFoundPurchases", "${this.javaClass.simpleName} filterPurchases:${StringVerifyUtil.objectToString(filterPurchases)}")
        // onFound runs before the loop below, so in that hook the matches do not yet carry their
        // new developerPayload.
        if (filterPurchases.isNullOrEmpty()) {
            notFound()
        } else {
            onFound(filterPurchases)
            filterPurchases.forEach {
                // A null purchaseInfo is replaced by an empty PurchaseInfo, so mockOrder always
                // gets a value.
                val orderInfo = helper.mockOrder(purchaseInfo ?: PurchaseInfo(),it)
                // The store purchase is changed in place: its developerPayload becomes the mocked
                // order's transId, which links it to the order saved on the next line.
                it.developerPayload = orderInfo.transId
                ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo)
            }
        }
    }

    override fun notFound() {
    }

    override fun onError(code: Int, error: String) {
    }

    override fun onFound(purchaseList: List<StorePurchaseData>) {
    }

    override fun onResupplyCancel() {
    }
}
