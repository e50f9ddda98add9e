/*
 * TCP "ping": opens a connection to port 80 of each resolved address a few times and reports the
 * connect times through the listener, one update per address and a summary at the end.
 */
package com.lanrato.riversdk.core.diagnosis.net.tcp

import com.lanrato.riversdk.core.net.utils.SocketUtil
import java.net.InetAddress

class NetSocket private constructor() {

    interface LDNetSocketListener {
        fun OnNetSocketFinished(log: String?)

        fun OnNetSocketUpdated(log: String?)
    }

    var _remoteInet: Array<InetAddress>? = null
    var _remoteIpList: List<String>? = null
    private var listener: LDNetSocketListener? = null

    fun initListener(listener: LDNetSocketListener?) {
        this.listener = listener
    }

    /**
     * Blocks until every address was tried; call it off the main thread.
     */
    fun exec() {
        val ips = _remoteIpList ?: _remoteInet?.mapNotNull { it.hostAddress } ?: emptyList()
        var connected = 0
        for (ip in ips) {
            val times = IntArray(CONNECT_TIMES) { SocketUtil.connectHost(ip, PORT, TIMEOUT) }
            val ok = times.filter { it >= 0 }
            val line = StringBuilder("connect to host $ip:$PORT ...\n")
            times.forEachIndexed { index, time ->
                line.append(index + 1).append("'s time=")
                    .append(if (time >= 0) "${time}ms" else "TimeOut").append(", ")
            }
            if (ok.isNotEmpty()) {
                connected++
                line.append("average=").append(ok.average().toInt()).append("ms")
            }
            listener?.OnNetSocketUpdated(line.append('\n').toString())
        }
        listener?.OnNetSocketFinished(
            if (connected > 0) "TCP connect success\n\n" else "TCP connect failed\n\n"
        )
    }

    companion object {
        private const val PORT = 80
        private const val TIMEOUT = 6000
        private const val CONNECT_TIMES = 4

        private val sharedSocket by lazy { NetSocket() }

        fun getInstance(): NetSocket = sharedSocket
    }
}
