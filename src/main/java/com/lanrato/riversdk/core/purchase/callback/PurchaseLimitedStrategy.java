/*
 * Checks a purchase against unconsumed store purchases and handles any block it finds.
 * hasLimitedPurchase returns an int, which handleLimitedPurchase then takes as a LimitedPosition
 * alongside the action chain and the same list.
 */
package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface PurchaseLimitedStrategy {

    int hasLimitedPurchase(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases);
    void handleLimitedPurchase(@LimitedPosition int limitedPosition, ActionChain actionChain, List<StorePurchaseData> unConsumePurchases);

    /**
     * 有限制的情形, 位置
     * 0 没有限制
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LimitedPosition {
        /**
         * Zero means no limit applies; the other two values name where a limit applies.
         */
        int NO_LIMITED_PURCHASE = 0;
        int LIMITED_IN_PURCHASE = 1;
        int LIMITED_IN_ORDER = 2;
    }

}
