/*
 * Forwards purchase analytics events to a PurchaseAnalyzeHandler obtained from RiverRouter, with
 * one overload for a PurchaseInfo payload and one for a StorePurchaseData payload. The handler is
 * looked up on the first report and kept in a static field. If the router returns null, the report
 * is dropped silently and the lookup is tried again on the next call.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.RiverRouter;

public class AnalyzeUtils {

    /**
     * Stays null until the router yields a handler; once set, it is reused for every later report.
     */
    private static PurchaseAnalyzeHandler analyzeHandler;

    private static PurchaseAnalyzeHandler getAnalyzeHandler() {
        if (analyzeHandler == null) {
            analyzeHandler = RiverRouter.getInstance().navigation(PurchaseAnalyzeHandler.class);
        }
        return analyzeHandler;
    }

    public static void report(Context context,
                              int type,
                              int errorcode,
                              String errMsg,
                              PlatformInfo.Platform platform,
                              PurchaseInfo purchaseInfo) {
        // getAnalyzeHandler() fills analyzeHandler as a side effect, so reading the field directly
        // on the next line depends on this call coming first.
        if (getAnalyzeHandler() != null) {
            analyzeHandler.report(context, type, errorcode, errMsg, platform, purchaseInfo);
        }

    }

    public static void report(Context context,
                               int type,
                               int errorcode,
                               String errMsg,
                               PlatformInfo.Platform platform,
                               StorePurchaseData purchaseData) {
        if (getAnalyzeHandler() != null) {
            analyzeHandler.report(context, type, errorcode, errMsg, platform, purchaseData);
        }
    }

}
