/*
 * Bridges a callback-style request that returns a Map into a suspended coroutine by resuming the
 * continuation with a MapServerResponse. A continuation can be resumed only once, so exactly one
 * callback should fire per request.
 */
package com.lanrato.riversdk.global.coroutine

import com.lanrato.riversdk.core.callback.ResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 参数为 Map<String, String> 的请求回调
 *
 * @param cont 挂起协程
 */
class MapResultCallback(cont: Continuation<MapServerResponse>) : ResultCallback<Map<String, String>> {

    private val continuation = cont

    override fun onError(statusCode: Int, errorMsg: String) {
        // Sets netError to true, so callers can tell network errors apart from failures the server
        // reports.
        continuation.resume(MapServerResponse(statusCode, errorMsg, true))
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        // Keeps the server's status code and sets netError to false.
        continuation.resume(MapServerResponse(statusCode, errorMsg, false))
    }

    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        // Ignores the incoming statusCode and uses 1, so isSuccess on the result returns true.
        continuation.resume(MapServerResponse(1, "SUCCESS", params))
    }

}
