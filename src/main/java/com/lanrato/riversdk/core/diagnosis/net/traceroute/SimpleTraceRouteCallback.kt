/*
 * Adapts TraceRouteCallback to optional lambdas: callers register handlers through update, success
 * and failed, and each interface method forwards its arguments to the matching stored lambda.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

class SimpleTraceRouteCallback : TraceRouteCallback {
    /**
     * Each handler stays null until registered, so an event with no handler is dropped;
     * registering again replaces the earlier lambda.
     */
    private var updateCallback: ((String) -> Unit)? = null
    private var successCallback: ((TraceRouteResult) -> Unit)? = null
    private var failedCallback: ((Int, String) -> Unit)? = null

    fun update(update: (String) -> Unit) {
        updateCallback = update
    }


    fun success(success: (TraceRouteResult) -> Unit) {
        successCallback = success
    }

    fun failed(failed: (Int, String) -> Unit) {
        failedCallback = failed
    }

    override fun onUpdate(text: String) {
        updateCallback?.invoke(text)
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        successCallback?.invoke(traceRouteResult)
    }

    override fun onFailed(code: Int, reason: String) {
        failedCallback?.invoke(code, reason)
    }
}
