/*
 * Traceroute to www.<sld> with the system ping command: one packet per TTL from 1 up to 30; each
 * hop that answers is reported through the callback, and the run ends when the host itself
 * answers or the TTL limit is reached.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

import android.content.Context
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import java.io.BufferedReader
import java.io.InputStreamReader

object TraceRoute {

    private const val MAX_TTL = 30
    private val fromRegex = Regex("[Ff]rom ([^\\s:]+)")

    private var callback: TraceRouteCallback? = null

    fun setCallback(callback: TraceRouteCallback?) {
        this.callback = callback
    }

    /**
     * Blocks until the trace ends; call it off the main thread.
     */
    fun detect(context: Context) {
        val sld = HostDRManager.getInstance().sld
        if (sld.isNullOrEmpty()) {
            callback?.onFailed(-1, "no host to trace")
            return
        }
        val host = "www.$sld"
        val result = TraceRouteResult.instance()
        val trace = StringBuilder()
        callback?.onUpdate("traceroute to $host\n")
        try {
            for (ttl in 1..MAX_TTL) {
                val output = ping(host, ttl)
                val hop = fromRegex.find(output)?.groupValues?.get(1)
                val line = "$ttl\t${hop ?: "*"}\n"
                trace.append(line)
                callback?.onUpdate(line)
                // A reply from the host itself ("bytes from") ends the trace
                if (output.contains("bytes from")) {
                    break
                }
            }
        } catch (e: Exception) {
            callback?.onFailed(-1, e.message ?: "")
            return
        }
        result.code = 0
        result.message = trace.toString()
        callback?.onSuccess(result)
    }

    private fun ping(host: String, ttl: Int): String {
        val process = Runtime.getRuntime().exec("ping -c 1 -W 1 -t $ttl $host")
        val output = BufferedReader(InputStreamReader(process.inputStream)).use { it.readText() }
        process.waitFor()
        return output
    }
}
