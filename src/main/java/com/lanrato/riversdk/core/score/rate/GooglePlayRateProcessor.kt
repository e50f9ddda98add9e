/*
 * Supplies the Google Play handlers for the base rating chain: an in-app review through the Play
 * review API, then, if that fails, the store page. RateInApp runs on the main coroutine scope and
 * suspends until the review flow reports success or failure through RateInAppResult. It then
 * either finishes the chain or forwards it to the next handler, and logs the outcome with
 * trackEvent. Success is decided before the review flow completes, from the isNoOp value found in
 * the ReviewInfo text.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.EventData
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.regex.Pattern
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GooglePlayRateProcessor(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    companion object {
        const val TAG = "GooglePlayRateHandler"
    }

    override fun getRateInApp(): IRateHandlerInterface {
        return RateInApp(eventData)
    }

    override fun getRateInStore(): IRateHandlerInterface {
        return RateInStore()
    }

    interface RateInAppResult {
        fun onSuccess()
        fun onFail()
        fun onFinish()
    }

    class RateInApp(private val eventData: EventData?) : IRateHandlerInterface {


        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            val scope = MainScope()
            // The launch is not awaited: handle returns at once, and the chain moves on from
            // inside the coroutine once rateInApp resumes.
            scope.launch {
                try {
                    val isSuccess = rateInApp(activity)
                    if (isSuccess) {
                        chain.finish()
                    } else {
                        chain.forward()
                    }
                    // Tracking runs after the chain call, so on failure it happens only after the
                    // forwarded handler's handle call has returned.
                    trackEvent(eventData, if (isSuccess) "success" else "fail")
                } catch (e: Exception) {
                    LogHelper.e(TAG, "rateInApp exception", e)
                }
            }
        }

        private suspend fun rateInApp(activity: Activity): Boolean {
            // Turns the callback API into a suspend call. Only onSuccess and onFail resume the
            // continuation; onFinish only logs, so the result is known as soon as matchPopupResult
            // decides.
            return suspendCoroutine { continuation ->
                requestReview(activity, object : RateInAppResult {
                    override fun onSuccess() {
                        continuation.resume(true)
                        LogHelper.d(TAG, "rateInApp onSuccess")
                    }

                    override fun onFail() {
                        LogHelper.d(TAG, "rateInApp onFail")
                        continuation.resume(false)
                    }

                    override fun onFinish() {
                        LogHelper.d(TAG, "rateInApp onFinish")
                    }
                })
            }
        }

        private fun requestReview(activity: Activity, rateInAppResult: RateInAppResult?) {
            try {
                val reviewManager = ReviewManagerFactory.create(activity)
                val manager = reviewManager.requestReviewFlow()
                // The request is asynchronous, and a complete listener fires on both success and
                // failure; handleReviewFlowResult tells the two apart with isSuccessful.
                manager.addOnCompleteListener { taskRequest ->
                    handleReviewFlowResult(reviewManager, activity, rateInAppResult, taskRequest)

                }
            } catch (e: Exception) {
                LogHelper.e(TAG, "requestReviewFlow exception", e)
            }
        }

        private fun handleReviewFlowResult(
            reviewManager: ReviewManager,
            activity: Activity, rateInAppResult: RateInAppResult?,
            task: Task<ReviewInfo>
        ) {
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                // This runs right after launchReviewFlow, not in its completion listener, so the
                // success or failure callback fires before the review flow finishes.
                matchPopupResult(reviewInfo, rateInAppResult)
                flow.addOnCompleteListener { task ->
                    onReviewFlowLaunched(
                        rateInAppResult, task
                    )
                }
            } else {
                // There was some problem, continue regardless of the result.
                LogHelper.e(
                    TAG,
                    "Error opening Google Play App Rating, error:" + (task.exception?.message ?: "")
                )
                // Failure here resumes rateInApp with false, which forwards the chain to the store
                // handler when one follows.
                rateInAppResult?.onFail()
            }
        }

        private fun onReviewFlowLaunched(
            rateInAppResult: RateInAppResult?,
            task: Task<Void>
        ) {
            rateInAppResult?.onFinish()
        }

        private fun matchPopupResult(
            reviewInfo: ReviewInfo,
            rateInAppResult: RateInAppResult?
        ) {
            // Depends on the ReviewInfo string holding isNoOp=<word>. For example, text containing
            // isNoOp=false counts as success, while isNoOp=true or no match at all counts as
            // failure.
            val reviewInfoStr = reviewInfo.toString()
            val pattern = Pattern.compile("isNoOp=(\\w+)") // 使用正则表达式查找 isNoOp 的值
            val matcher = pattern.matcher(reviewInfoStr)
            if (matcher.find()) {
                val isNoOpValue = matcher.group(1) // 获取 isNoOp 的值
                if ("false" == isNoOpValue) {
                    //调用的地方才算成功，其他都算失败
                    rateInAppResult?.onSuccess()
                } else {
                    rateInAppResult?.onFail()
                }
                LogHelper.d(TAG, "matchPopupResult isNoOp:" + isNoOpValue)
            } else {
                rateInAppResult?.onFail()
                LogHelper.d(TAG, "matchPopupResult 未找到 isNoOp 的值")
            }
        }
    }

    class RateInStore : IRateHandlerInterface {
        /**
         * Never calls forward or finish, so the chain ends with this handler; the URL embeds the
         * packageName passed down the chain.
         */
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
                // The intent has no package restriction, so any app that handles these store links
                // may open it; a failure to start is only logged.
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG, "RateInStore,error:" + e.message)
            }
        }
    }

}
