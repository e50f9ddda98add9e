/*
 * Runs several history filters over the store purchase history and returns what they accept.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface PurchaseHistoryFilterChain {
    fun filter(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>?
}
