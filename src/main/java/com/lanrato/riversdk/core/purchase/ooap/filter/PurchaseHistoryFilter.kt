/*
 * Picks out of the store purchase history the purchases one kind of out-of-app purchase handles.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface PurchaseHistoryFilter {
    fun filter(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>?
}
