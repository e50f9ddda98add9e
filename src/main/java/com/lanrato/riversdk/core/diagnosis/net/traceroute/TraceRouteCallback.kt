/*
 * Interface for traceroute progress text, a success result, or a failure code and reason.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

// 监听 traceroute 执行状态。
interface TraceRouteCallback {
    fun onUpdate(text: String)
    fun onSuccess(traceRouteResult: TraceRouteResult)
    fun onFailed(code: Int, reason: String)
}
