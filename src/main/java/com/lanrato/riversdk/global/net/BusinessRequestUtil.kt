/*
 * Wraps the callback-based NetRequestManager queue in a suspending call. postRequestServer
 * suspends the coroutine, and request builds and enqueues a NetRequestMessage. A ProxyNetCallback
 * sits between the queue and the continuation. A success carrying the captcha error code goes to
 * CaptchaManager instead of resuming the caller. Other successes resume with the JSONObject, and
 * errors resume by throwing CoroutineNetException.
 */
package com.lanrato.riversdk.global.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.global.captcha.CaptchaManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class BusinessRequestUtil {

    companion object {
        suspend fun postRequestServer(
            activity: Activity,
            url: String,
            params: MutableMap<String, String>
        ): JSONObject {
            // The coroutine stays suspended until one of the callbacks resumes it, with
            // showProgress on and the Activity as context. A failure surfaces as a
            // CoroutineNetException thrown from this call.
            return suspendCoroutine { continuation ->
                request(
                    context = activity,
                    url = url,
                    params = params,
                    showProgress = true,
                    continuation = continuation
                )
            }
        }

        /**
         * Unless overridden, a request makes one attempt with no retry and no progress display,
         * using request method 4. The continuation must be resumed exactly once, because resuming
         * a suspendCoroutine continuation twice throws IllegalStateException.
         */
        private fun <T> request(
            context: Context? = null,
            url: String,
            requestMethod: Int = 4,
            params: MutableMap<String, String>,
            showProgress: Boolean = false,
            maxRetryTimes: Int = 0,
            continuation: Continuation<T>
        ) {
            val instance = NetRequestManager.getInstance()
            val message = NetRequestMessage.obtain()
            message.setContext(context)
            message.setShowProgress(showProgress)
            message.setMaxRetryTimes(maxRetryTimes)
            message.setUrl(url)
            message.setRequestMethod(requestMethod)
            message.setRequestParams(params)
            val netCallback = object : NetCallback<Any> {
                override fun callbackError(errorMsg: String) {
                    continuation.resumeWithException(CoroutineNetRequestUtils.CoroutineNetException(errorMsg))
                }

                @Suppress("UNCHECKED_CAST")
                override fun callbackSuccess(result: Any) {
                    // The cast is unchecked, so T must match what the proxy delivers. For
                    // postRequestServer, T is JSONObject, which is what ProxyNetCallback passes
                    // on.
                    continuation.resume(result as T)
                }
            }
            // Wrapping the callback in the proxy lets a success response be inspected before the
            // continuation sees it, and the proxy receives the same message instance that is
            // enqueued.
            message.setCallback(ProxyNetCallback(context, message, netCallback))
            instance.enqueue(message)
        }
    }


    class ProxyNetCallback(
        private val context: Context?,
        private val message: NetRequestMessage,
        private val callback: NetCallback<Any>
    ) : NetCallback<JSONObject> {

        override fun callbackError(errorMsg: String?) {
            callback.callbackError(errorMsg)
        }

        override fun callbackSuccess(result: JSONObject) {
            // This error code means the server asks for a captcha verification first
            if (result.optInt("error_code") == -900245) {
                // The inner callback is not called here, so the suspended caller waits on whatever
                // CaptchaManager does with the message and callback. The cast throws if context is
                // a non-null Context that is not an Activity.
                CaptchaManager.dealCaptchaVerify(context as Activity?, message, callback)
            } else {
                callback.callbackSuccess(result)
            }
        }

    }
}
