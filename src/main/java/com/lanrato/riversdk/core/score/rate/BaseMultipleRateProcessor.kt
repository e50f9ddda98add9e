/*
 * Builds an ordered list of rating handlers from a RateProcess choice and runs them as a chain.
 * Each handler gets a chain that points at the next index, and it either passes control on with
 * forward or stops everything with finish. Subclasses supply the in-app and store handlers. The
 * shared trackEvent helper reports outcomes to RiverDataMonitor under the score_log event.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.score.view.EventData

abstract class BaseMultipleRateProcessor : RateProcessor() {
    companion object {
        const val TAG = "BaseMultipleRateProcessor"

        /**
         * A null eventData or any null field becomes an empty string, so the map always holds all
         * six keys; result is passed through unchanged.
         */
        fun trackEvent(
            eventData: EventData?, result: String
        ) {
            val paramMap = HashMap<String, Any>().apply {
                put("button", "in_app_score")
                put("eventName", eventData?.eventName ?: "")
                put("eventValue", eventData?.eventValue ?: "")
                put("tcaActionId", eventData?.tcaActionId ?: "")
                put("actionCreateId", eventData?.actionCreateId ?: "")
                put("result", result)
            }
            RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_ui",
                "score_log", paramMap
            )
        }
    }

    abstract fun getRateInApp(): IRateHandlerInterface
    abstract fun getRateInStore(): IRateHandlerInterface
    /**
     * With APP_RATE_WITH_STORE_RATE the list is [in-app, store], so the store handler runs only if
     * the in-app handler forwards the chain. An unmatched RateProcess leaves the list empty, so
     * forward returns at once and this still reports true. False comes only when getting the
     * handlers or starting the chain throws.
     */
    override fun handler(
        activity: Activity,
        packageName: String,
        rateProcess: RateProcess
    ): Boolean {
        try {
            val list = ArrayList<IRateHandlerInterface>()
            when (rateProcess) {
                RateProcess.APP_RATE_WITH_STORE_RATE -> {
                    list.add(getRateInApp())
                    list.add(getRateInStore())
                }

                RateProcess.IN_APP_RATE_ONLY -> list.add(getRateInApp())
                RateProcess.IN_STORE_RATE_ONLY -> list.add(getRateInStore())
                else -> {}
            }
            RealRateChain(activity, list, 0, packageName).forward()
            return true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error opening App Rating, ${e.message}")
            return false
        }
    }

    class RealRateChain(
        private val activity: Activity,
        private val handlers: MutableList<IRateHandlerInterface>,
        private val index: Int,
        private val packageName: String
    ) : IRateHandlerInterface.Chain {

        override fun forward() {
            if (index >= handlers.size) {
                // 链已经结束
                return
            }
            val nextHandler = handlers[index]
            val nextChain = RealRateChain(
                activity,
                handlers,
                index + 1,
                packageName
            )
            nextHandler.handle(activity, this.packageName, nextChain)
        }

        /**
         * Every link built by forward shares this one list, so clearing it makes any later forward
         * on any link see size 0 and return.
         */
        override fun finish() {
            handlers.clear() // 清空handlers列表，结束调用链
        }
    }

    interface IRateHandlerInterface {
        fun handle(activity: Activity, packageName: String, chain: Chain)
        interface Chain {
            fun forward()
            fun finish()
        }
    }
}
