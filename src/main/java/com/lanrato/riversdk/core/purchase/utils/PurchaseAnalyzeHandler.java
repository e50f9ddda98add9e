/*
 * Reports purchase results for analysis, found through the router: by purchase info, by store
 * purchase data or by a map of values.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.template.IServices;

import java.util.Map;

public interface PurchaseAnalyzeHandler extends IServices {

    String getName();

    void report(Context context, int errorCode, int type, String msg, PlatformInfo.Platform platform, PurchaseInfo purchase);

    void report(Context context, int errorCode, int type, String msg, PlatformInfo.Platform platform, StorePurchaseData purchase);

    void report(Context context, int errorCode, int type, String msg, PlatformInfo.Platform platform, Map<String, String> purchase);
}
