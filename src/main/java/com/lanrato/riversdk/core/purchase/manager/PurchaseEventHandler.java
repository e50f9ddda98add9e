/*
 * Static helpers that send purchase events to RiverDataMonitor. One records the product's "money"
 * amount, and the other records a third-party purchase failure with the original code and message
 * folded into the message text.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public class PurchaseEventHandler {

    private static final String TAG = "PurchaseEventHandler";

    public static void trackDollars(JSONObject purchaseProductDetails) {
        if (purchaseProductDetails != null) {
            // optString yields an empty string when "money" is missing, and that skips tracking.
            String dollars = purchaseProductDetails.optString("money");
            LogHelper.i(TAG, "purchase dollars=" + dollars);
            if (!TextUtils.isEmpty(dollars)) {
                try {
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollars));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void trackIsMobileOpenNetError(PurchaseInfo purchaseInfo, int errorCode, String errorMessage) {
        // For example, code 500 with "timeout" becomes "[500]timeout". The event itself is always
        // sent with the fixed code 20001.
        String errorMsg = "[" + errorCode + "]" + errorMessage;
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, 20001, errorMsg);
    }

}
