/*
 * Wraps the callback-based NetRequestManager queue in suspend functions for POST and GET calls.
 * Each public function suspends through suspendCoroutine and passes its continuation to the
 * private request builder. That builder fills a pooled NetRequestMessage and enqueues it. The
 * message's NetCallback then resumes the caller with the raw response cast to the expected type,
 * or throws CoroutineNetException with the error text. Only the Activity overload sets a context
 * and asks for a progress display.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.callback.NetCallback
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 网络请求的协程方法
 */
internal class CoroutineNetRequestUtils {

    companion object {

        suspend fun postRequestServer(url: String, params: Map<String, String>, headers: Map<String, String>? = null): JSONObject? {
            return suspendCoroutine { request(url = url, params = params, headers = headers, continuation = it) }
        }

        suspend fun postRequestServer(activity: Activity, url: String, params: Map<String, String>, headers: Map<String, String>? = null): JSONObject? {
            // Passes the activity as context and turns showProgress on, so only this overload
            // requests a progress display.
            return suspendCoroutine { request(activity, url, params = params, headers = headers, showProgress = true, continuation = it) }
        }

        suspend fun getRequestServer(url: String, params: Map<String, String>): JSONObject? {
            // Uses requestMethod 2, while both POST overloads fall back to request's default of 4;
            // no headers are sent for GET.
            return suspendCoroutine { request(url = url, requestMethod = 2, params = params, continuation = it) }
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> request(context: Context? = null, url: String, requestMethod: Int = 4,
                                params: Map<String, String>, headers: Map<String, String>? = null, showProgress: Boolean = false,
                                continuation: Continuation<T>) {
            NetRequestManager.getInstance().enqueue(NetRequestMessage.obtain().apply {
                this.context = context
                this.isShowProgress = showProgress
                this.url = url
                this.requestMethod = requestMethod
                this.requestParams = params
                this.requestHeaders = headers
                this.callback = object : NetCallback<Any?> {
                    override fun callbackSuccess(res: Any?) {
                        // The cast to T is unchecked, so a response of a different runtime type is
                        // not caught here and fails later where the caller uses it.
                        continuation.resume(res as T)
                    }

                    override fun callbackError(error: String) {
                        // The error string becomes the exception message, which the suspended
                        // caller sees thrown at its await point.
                        continuation.resumeWithException(CoroutineNetException(error))
                    }
                }
            })
        }

    }

    open class CoroutineNetException(msg: String) : Exception(msg)

}
