/*
 * Opens the given URI with an ACTION_VIEW intent in a new task, limited to the market package when
 * one is given, and returns false only if building or starting the intent throws.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil

class DefaultRateProcessor : RateProcessor() {
    companion object {
        private const val TAG = "DefaultRateProcessor"
    }

    override fun handler(activity: Activity, uri: Uri, marketPackageName: String): Boolean {
        try {
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // An empty package leaves the intent unrestricted, so any app that can view the URI
            // may handle it.
            if (StringVerifyUtil.isNotEmpty(marketPackageName)) {
                goToMarket.setPackage(marketPackageName)
            }
            goToMarket.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(goToMarket)
            return true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error opening default rate, ${e.message}")
            return false
        }
    }
}
