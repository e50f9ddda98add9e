/*
 * Mutable code and message pair; instance() starts from code -1 and an empty message.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

data class TraceRouteResult(
    var code: Int,
    var message: String
) {
    companion object {
        fun instance(): TraceRouteResult = TraceRouteResult(-1, "")
    }
}
