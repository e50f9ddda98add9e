/*
 * Lets the purchase query step be answered by a list of store purchases supplied at construction
 * instead of a store query.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class QueryPurchases2Action extends QueryPurchasesAction {

    public static final String TAG = "QueryPurchases2Action";

    private List<StorePurchaseData> purchaseDataList;

    public QueryPurchases2Action(String name, List<StorePurchaseData> purchaseDataList) {
        super(name);
        this.purchaseDataList = purchaseDataList;
    }

    @Override
    public void run(Chain chain, Object params) {
        LogHelper.i(TAG, "queryInventory2 params:" + StringVerifyUtil.objectToString(params));

        final ActionChain realChain = (ActionChain) chain;
        // A null or empty list falls back to QueryPurchasesAction.run, which queries the store and
        // applies the limited-purchase check. A non-empty list becomes a success result directly,
        // which skips that check and the listener's queryPurchaseStart and queryPurchaseEnd calls.
        if (purchaseDataList == null || purchaseDataList.isEmpty()) {
            super.run(chain, params);
        } else {
            PurchaseResult<List<StorePurchaseData>> result = new PurchaseResult<>(1, 1, "SUCCESS", true, purchaseDataList);
            setPurchaseResult(result);
            realChain.finished(TAG, 1, 1, "SUCCESS", null);
        }
    }

}
