/*
 * Runs a fixed set of history filters over the store purchase history, in this order:
 * pre-registration, then play points, then gift card. filter collects what each filter accepts
 * into one list. notFoundPurchases, onFoundPurchases and onQueryError pass the same call on to
 * every filter in list order. Each filter's onFoundPurchases does its own filtering of the full
 * list, so a filter only handles its own matches.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.giftcard.GiftCardPurchaseFilter
import com.lanrato.riversdk.core.purchase.ooap.giftcard.GiftCardPurchaseHelper
import com.lanrato.riversdk.core.purchase.ooap.playpoints.PlayPointsPurchaseFilter
import com.lanrato.riversdk.core.purchase.ooap.playpoints.PlayPointsPurchaseHelper
import com.lanrato.riversdk.core.purchase.ooap.preregister.PreRegisterHelper
import com.lanrato.riversdk.core.purchase.ooap.preregister.PreRegisterPurchaseFilter

/**
 * history filter chain, will be filter by chain
 */
class OOAPHistoryFilterChainImpl : PurchaseHistoryFilterChain {

    private val filterList = ArrayList<BaseOOAPHistoryFilter>(4)

    /**
     * This is the same backing list, exposed as a read-only List type.
     */
    val filters: List<BaseOOAPHistoryFilter>
        get() = filterList

    init {
        filterList.add(PreRegisterPurchaseFilter(PreRegisterHelper()))
        filterList.add(PlayPointsPurchaseFilter(PlayPointsPurchaseHelper()))
        filterList.add(GiftCardPurchaseFilter(GiftCardPurchaseHelper()))
    }

    override fun filter(storePurchaseDataList: List<StorePurchaseData>?):
            List<StorePurchaseData>? {
        // A null or empty list is returned unchanged, and no filter is called.
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return storePurchaseDataList
        }
        val filterPurchases = mutableListOf<StorePurchaseData>()
        for (filter in filterList) {
            val preRegisterPurchases = filter.filter(storePurchaseDataList)
            preRegisterPurchases?.let {
                // Duplicates inside one filter's result are merged by toSet. A purchase accepted
                // by two filters still appears twice in the combined list.
                filterPurchases.addAll(it.toSet())
            }
        }
        return filterPurchases
    }

    fun notFoundPurchases() {
        filterList.forEach {
            it.notFound()
        }
    }

    fun onFoundPurchases(purchaseList: MutableList<StorePurchaseData>, purchaseInfo: PurchaseInfo) {
        filterList.forEach {
            it.onFoundPurchases(purchaseList, purchaseInfo)
        }
    }

    fun onQueryError(code: Int, error: String) {
        filterList.forEach {
            it.onError(code, error)
        }
    }
}
