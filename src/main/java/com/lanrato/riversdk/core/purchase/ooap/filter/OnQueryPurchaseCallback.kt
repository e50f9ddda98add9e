/*
 * Outcome of a purchase history query for a history filter: none of its purchases found, some
 * found, or the query failed.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface OnQueryPurchaseCallback {
    fun notFound()

    fun onFound(purchaseList: List<StorePurchaseData>)

    fun onError(code: Int, error: String)
}
