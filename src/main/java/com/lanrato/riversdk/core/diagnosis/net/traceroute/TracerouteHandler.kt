/*
 * A diagnosis chain step that runs traceroute in the background while later handlers proceed. It
 * collects the callback text in a buffer and appends it to the chain log once both have finished.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

class TracerouteHandler : IHandlerInterface, TraceRouteCallback {

    private val buffer = StringBuilder(256)

    private fun appendToBuffer(text: String) {
        buffer.append(text)
    }

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        // Started before proceed() so the traceroute overlaps later handlers; with no network the
        // job ends at once and nothing is buffered.
        val traceRouteJob = chain.scope.async {
            if (NetUtil.hasNetwork(chain.applicationContext)) {
                // Registered before detect so that every progress event reaches this handler's
                // buffer.
                TraceRoute.setCallback(this@TracerouteHandler)
                TraceRoute.detect(chain.applicationContext)
            }
        }
        chain.proceed()
        // Waiting here ensures the buffer holds the full traceroute output before it is copied.
        traceRouteJob.await()
        chain.logInfo.append(buffer)
        // Emptied so that output from this run does not carry into the next handle call.
        buffer.clear()
    }

    override fun onUpdate(text: String) {
        appendToBuffer(text)
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        appendToBuffer("traceroute finish \n\n")
    }

    override fun onFailed(code: Int, reason: String) {
        // The leading newline keeps the failure line apart from partial progress text.
        appendToBuffer("\ntraceroute failed.code:$code,reason:$reason\n")
    }
}
