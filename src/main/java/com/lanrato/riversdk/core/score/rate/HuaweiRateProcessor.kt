/*
 * Drives app rating through the Huawei app market: the in-app handler opens the market's comment
 * guide for a result and suspends until that result arrives, while the store handler just opens
 * the app's market details page. The two sides meet in rateInAppResultListener. RateInApp installs
 * a listener that resumes its coroutine, and the processor's onActivityResult, which the host
 * activity has to pass its results on to, invokes that listener. Any result code in the failure
 * list counts as a failed rating, and every other code for the request counts as success. The
 * outcome then decides whether the rating chain finishes or moves on to its next handler.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.EventData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HuaweiRateProcessor(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    companion object {
        const val TAG = "HuaweiRateHandler"

        /**
         * Request code given to startActivityForResult; onActivityResult ignores any result
         * carrying a different request code.
         */
        const val REQUEST_IN_APP_RATE_CODE = 1001

        /**
         * Result codes from the market's comment guide that are all treated as failure; any code
         * not listed here counts as success.
         */
        const val RESULT_UNKNOWN_ERROR = 0
        const val RESULT_NOT_RELEASED = 101
        const val RESULT_SIGN_IN_INVALID = 104
        const val RESULT_NOT_POP_UP = 105
        const val RESULT_NOT_COMMENTING = 106
        const val RESULT_NOT_SUPPORTED_COMMENTING = 107
    }

    override fun getRateInApp(): IRateHandlerInterface {
        return RateInApp(this, eventData)
    }

    override fun getRateInStore(): IRateHandlerInterface {
        return RateInStore()
    }

    /**
     * Replaced by RateInApp on each launch and never cleared here, so a matching result always
     * reaches the most recently installed listener.
     */
    var rateInAppResultListener: RateInAppResultListener? = null

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode")
        if (requestCode == REQUEST_IN_APP_RATE_CODE) {
            // For example, resultCode 0 or 105 calls onFail, while a code such as -1 falls to else
            // and calls onSuccess.
            when (resultCode) {
                RESULT_SIGN_IN_INVALID,
                RESULT_NOT_RELEASED,
                RESULT_NOT_SUPPORTED_COMMENTING,
                RESULT_NOT_POP_UP,
                RESULT_NOT_COMMENTING,
                RESULT_UNKNOWN_ERROR ->
                    rateInAppResultListener?.onFail()

                else ->
                    rateInAppResultListener?.onSuccess()
            }
        }
    }

    /**
     * 华为 InApp评分处理类
     */
    class RateInApp(
        private val processor: HuaweiRateProcessor,
        private val eventData: EventData?
    ) : IRateHandlerInterface {

        /**
         * Turns the activity-result callback into a suspend call: it returns true only when
         * onActivityResult reports a code outside the failure list, and false on a launch
         * exception.
         */
        private suspend fun rateInApp(context: Context): Boolean = suspendCoroutine { continuation ->
            if (context !is Activity) {
                continuation.resume(false)
            }

            val resultListener = object : RateInAppResultListener {
                override fun onFail() {
                    continuation.resume(false)
                }

                override fun onSuccess() {
                    continuation.resume(true)
                }
            }

            try {
                val intent = Intent("com.huawei.appmarket.intent.action.guidecomment")
                intent.setPackage("com.huawei.appmarket") //华为应用市场包名
                (context as Activity).startActivityForResult(intent, REQUEST_IN_APP_RATE_CODE)

                // Stored on the shared processor so that its onActivityResult can resume this
                // suspended coroutine.
                processor.rateInAppResultListener = resultListener
            } catch (e: Exception) {
                LogHelper.e(TAG, "rateInApp exception", e)
                
                // A launch failure, such as ActivityNotFoundException when no app market handles
                // the intent, resumes with false straight away.
                continuation.resume(false)
            }
        }

        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            //具体点击InApp的处理逻辑
            MainScope().launch {
                val success = rateInApp(activity)
                // A successful rating ends the chain; a failed one forwards control to the chain's
                // next handler.
                if (success) {
                    chain.finish()
                } else {
                    chain.forward()
                }
                // The outcome is tracked only after the chain has been told to finish or forward.
                trackEvent(eventData, if (success) "success" else "fail")
            }
        }
    }

    /**
     * 华为 InStore评分处理类
     */
    class RateInStore : IRateHandlerInterface {

        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse("appmarket://details?id=$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                // A launch failure is only logged; the chain still finishes below.
                LogHelper.e(TAG, "Error opening Huawei App Market, " + e.message)
            }

            //InStore没有结果，直接finish
            chain.finish()
        }
    }

    /**
     * Contract between the processor's onActivityResult and the suspended RateInApp coroutine,
     * which is resumed once through one of these methods.
     */
    interface RateInAppResultListener {
        fun onFail()

        fun onSuccess()
    }
}
