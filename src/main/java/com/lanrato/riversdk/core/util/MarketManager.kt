/*
 * Opens an app-store page for the given package so the user can rate the app, choosing a rate
 * processor by package-name suffix first and then by publish store. The chosen processor is kept
 * in one shared field. openMarket must run before onActivityResult can forward anything, and each
 * call replaces the previous processor.
 */
package com.lanrato.riversdk.core.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.DefaultRateProcessor
import com.lanrato.riversdk.core.score.rate.GooglePlayRateProcessor
import com.lanrato.riversdk.core.score.rate.HuaweiRateProcessor
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.score.rate.SamsungRateProcessor
import com.lanrato.riversdk.core.score.view.EventData

object MarketManager {

    const val TAG = "MarketUtils"

    /**
     * The most recently created processor. It is null until openMarket runs and is overwritten on
     * every call.
     */
    private var activeRateProcessor: RateProcessor? = null

    fun openMarket(
        activity: Activity,
        publishStore: PlatformInfo.Platform,
        rateProcessor: RateProcessor.RateProcess,
        packageName: String,
        eventData: EventData?
    ) {
        // This is checked before publishStore. Any package name ending in these letters, e.g.
        // com.example.demi, takes this branch and returns early, whatever store was passed.
        if (packageName.endsWith("xiaomi") || packageName.endsWith("mi")) {
            val uri = Uri.parse("market://details?id=$packageName")
            activeRateProcessor = DefaultRateProcessor()
            activeRateProcessor?.handler(activity, uri, "com.xiaomi.mipicks")
            return
        }

        when (publishStore) {
            // These three branches give the package name, the rateProcess callback and eventData
            // to a store-specific processor. The other branches build a URI and use
            // DefaultRateProcessor.
            PlatformInfo.Platform.HUAWEI -> {
                activeRateProcessor = HuaweiRateProcessor(eventData)
                activeRateProcessor?.handler(activity, packageName, rateProcessor)
            }
            PlatformInfo.Platform.SAMSUNG -> {
                activeRateProcessor = SamsungRateProcessor(eventData)
                activeRateProcessor?.handler(activity, packageName, rateProcessor)
            }
            PlatformInfo.Platform.GOOGLEPLAY -> {
                activeRateProcessor = GooglePlayRateProcessor(eventData)
                activeRateProcessor?.handler(activity, packageName, rateProcessor)
            }
            PlatformInfo.Platform.AMAZON -> {
                val uri = Uri.parse("amzn://apps/android?p=$packageName")
                activeRateProcessor = DefaultRateProcessor()
                activeRateProcessor?.handler(activity, uri, "")
            }
            PlatformInfo.Platform.ONESTORE -> {
                val oneStoreAppId: String = SDKInformation.getInstance().sdkConfigMap.getStringData(
                    "ONESTORE_APPID"
                )
                // Every occurrence is replaced, so an id of OA12 becomes 0012 before it goes into
                // the URI.
                val onestoreId = oneStoreAppId.replace("OA", "00")
                LogHelper.d(TAG, "appId:$oneStoreAppId --storeId:$onestoreId")

                val uri = Uri.parse("onestore://common/product/$onestoreId")
                activeRateProcessor = DefaultRateProcessor()
                activeRateProcessor?.handler(activity, uri, "")
            }
            else -> {
                // Any other platform uses the same details URI as the suffix branch, but with an
                // empty target package.
                val uri = Uri.parse("market://details?id=$packageName")
                activeRateProcessor = DefaultRateProcessor()
                activeRateProcessor?.handler(activity, uri, "")
            }
        }
    }

    /**
     * Forwards the result only to the last processor set by openMarket, and does nothing if there
     * is none yet.
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        activeRateProcessor?.onActivityResult(activity, requestCode, resultCode, data)
    }
}
