/*
 * Pings one host with the system ping command (count packets) and hands the command's output,
 * or the reason it failed, to the listener.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import java.io.BufferedReader
import java.io.InputStreamReader

class NetPing(private val listener: LDNetPingListener, private val count: Int) {

    interface LDNetPingListener {
        fun OnNetPingFinished(log: String)
    }

    /**
     * Blocks until the ping command ends. [isNeedL] adds "-s 1024" (large packets).
     */
    fun exec(host: String?, isNeedL: Boolean) {
        if (host.isNullOrEmpty()) {
            listener.OnNetPingFinished("ping: unknown host")
            return
        }
        val command = StringBuilder("ping -c ").append(count)
        if (isNeedL) {
            command.append(" -s 1024")
        }
        command.append(' ').append(host)
        val output = StringBuilder()
        try {
            val process = Runtime.getRuntime().exec(command.toString())
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                reader.lineSequence().forEach { output.append(it).append('\n') }
            }
            BufferedReader(InputStreamReader(process.errorStream)).use { reader ->
                reader.lineSequence().forEach { output.append(it).append('\n') }
            }
            process.waitFor()
        } catch (e: Exception) {
            output.append("ping failed: ").append(e.message)
        }
        listener.OnNetPingFinished(output.toString().trimEnd('\n'))
    }
}
