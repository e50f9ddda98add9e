/*
 * Chain step that ends a limited purchase as cancelled.
 */
package com.lanrato.riversdk.core.purchase.limited;

import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class FinishAction extends PurchaseNameAction<List<StorePurchaseData>, PurchaseResult<Object>> {

    public static final String TAG = "FinishAction";

    public FinishAction(String name) {
        super(name);
    }

    /**
     * Ignores whatever purchases it receives and ends the chain with error 20080 and
     * LIMITED_PURCHASE_CANCEL, passing null as data.
     */
    @Override
    public void run(Chain chain, List<StorePurchaseData> input) {
        ((ActionChain) chain).finishAndCallbackError(20080,
                "LIMITED_PURCHASE_CANCEL", null);
    }
}
