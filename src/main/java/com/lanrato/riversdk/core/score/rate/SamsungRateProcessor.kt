/*
 * Rates through the Samsung store. The in-app handler opens the samsungapps AppRating deep link
 * for the package, and the store handler opens the package's ProductDetail page. Neither waits for
 * an activity result. The in-app step counts as success once startActivity returns without
 * throwing, then finishes or forwards the chain and tracks the outcome.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.EventData

class SamsungRateProcessor(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    companion object {
        const val TAG = "SamsungRateHandler"
    }

    override fun getRateInApp(): IRateHandlerInterface {
        return RateInApp(eventData)
    }

    override fun getRateInStore(): IRateHandlerInterface {
        return RateInStore()
    }

    class RateInApp(private val eventData: EventData?) : IRateHandlerInterface {

        /**
         * Returns true when the launch does not throw; whether the user actually rates is never
         * observed.
         */
        private fun openAppRating(activity: Activity, packageName: String) : Boolean {
            return try {
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse("samsungapps://AppRating/$packageName")
                activity.startActivity(intent)
                true
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error opening Samsung App Rating, " + e.message)
                false
            }
        }

        /**
         * For example, when nothing handles the samsungapps link, startActivity throws, success is
         * false, the chain is forwarded to its next handler and "fail" is tracked.
         */
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            val success = openAppRating(activity, packageName)
            if (success) {
                chain.finish()
            } else {
                chain.forward()
            }
            trackEvent(eventData, if (success) "success" else "fail")
        }
    }


    class RateInStore : IRateHandlerInterface {

        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            try {
                // Only the data URI and the flags are set, with no action; any launch exception is
                // logged and swallowed.
                val intent = Intent()
                intent.data = Uri.parse("samsungapps://ProductDetail/$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error opening Samsung RateInStore, " + e.message)
            }
        }
    }
}
