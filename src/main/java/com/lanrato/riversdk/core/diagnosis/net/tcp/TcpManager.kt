/*
 * Resolves the www host under the second-level domain from HostDRManager, logs the addresses and
 * lookup time, then hands the addresses to NetSocket to run TCP pings. Every log line, from this
 * object and from NetSocket callbacks, goes to the one registered OnTcpListener. detect is the
 * entry point, and the listener must be set before it is called or the output is dropped. State
 * lives in this singleton, so each run overwrites resolvedAddresses and remoteIpList.
 */
package com.lanrato.riversdk.core.diagnosis.net.tcp

import android.content.Context
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * TcpPing任务
 */
object TcpManager : NetSocket.LDNetSocketListener, DiagnosisTask {
    private var netSocket: NetSocket? = null

    /**
     * 域名解析得到的远程地址
     */
    private var resolvedAddresses: Array<InetAddress>? = null

    /**
     * 要TCP的远程IP
     */
    private val remoteIpList: MutableList<String> = ArrayList()

    /**
     * Single receiver of all log text; while it is null, output is discarded.
     */
    private var tcpListener: OnTcpListener? = null

    /**
     * 解析域名
     *
     * @return 是否解析成功
     */
    private fun resolveDomain(context: Context, domain: String): Boolean {
        // Yields the elapsed-time text plus the addresses, or null addresses when the lookup threw
        // UnknownHostException.
        val pair = resolveAndFormat(domain)
        val (passTimeTip, remoteInet) = pair
        resolvedAddresses = remoteInet
        if (remoteInet != null) {
            // Cleared here and refilled by logResolvedAddresses, so it holds only this run's IPs.
            remoteIpList.clear()
            logResolvedAddresses(context, passTimeTip)
            return true
        } else {
            sendLog(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_result") + ":\t" + ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_fail"))
            sendLog(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_time") + ":\t" + passTimeTip)
            return false
        }
    }

    /**
     * Adds each non-null host address to remoteIpList, joins the addresses with newlines and drops
     * the final newline before logging.
     */
    private fun logResolvedAddresses(context: Context, passTimeTip: String) {
        val sb = StringBuilder()
        for (i in 0 until (resolvedAddresses?.size ?: 0)) {
            val curIp = resolvedAddresses?.get(i)?.hostAddress
            resolvedAddresses?.get(i)?.hostAddress?.let {
                remoteIpList.add(it)
            }
            sb.append(curIp).append("\n")
        }
        sb.deleteCharAt(sb.length - 1)
        sendLog(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_result") + ":\n" + sb)
        sendLog(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_time") + ":" + passTimeTip)
        sendLog("")
    }

    /**
     * Appends a newline, while the NetSocket callbacks forward their text unchanged.
     */
    private fun sendLog(message: String) {
        tcpListener?.onTcpLog("${message}\n")
    }

    override fun OnNetSocketFinished(log: String?) {
        log?.let {
            tcpListener?.onTcpLog(it)
        }
    }

    override fun OnNetSocketUpdated(log: String?) {
        log?.let {
            tcpListener?.onTcpLog(it)
        }
    }

    override fun getTaskTag(): String {
        return "---------- TCPing Task -----------"
    }

    override fun detect(context: Context) {
        // With no network, nothing is logged, not even the task tag.
        if (!NetUtil.hasNetwork(context)) {
            return
        }
        sendLog(getTaskTag())
        // 1.解析域名
        val sld = HostDRManager.getInstance().sld
        // With no second-level domain, detection stops after logging the tag.
        if (null == sld) {
            return
        }
        val domain = "www.$sld"
        sendLog(ResourceUtils.getString(context, "ri_sdk_diagnosis_domain_parse_text") + "\n" + domain)
        // Pinging runs only when resolution succeeded; NetSocket gets the addresses, the IP list
        // and this listener before exec.
        if (resolveDomain(context, domain)) {
            netSocket = NetSocket.getInstance()
            netSocket?._remoteInet = resolvedAddresses
            netSocket?._remoteIpList = remoteIpList
            netSocket?.initListener(this)
            netSocket?.exec()
        }
    }

    fun setOnTcpListener(onTcpListener: OnTcpListener?) {
        tcpListener = onTcpListener
    }

    interface OnTcpListener {
        fun onTcpLog(log: String)
    }

    /**
     * 解析域名
     *
     * @param domain 域名
     * @return remoteInet 远程IP地址     <br></br>
     * useTime 解析域名耗时时间
     */
    private fun resolveTimed(domain: String): Map<String, Any?> {
        var remoteInet: Array<InetAddress>? = null
        val map: MutableMap<String, Any?> = HashMap()
        var useTime: Long = 0
        // Elapsed time is recorded both on success and on UnknownHostException; other exceptions
        // propagate.
        val start = System.currentTimeMillis()
        try {
            remoteInet = InetAddress.getAllByName(domain)
            if (remoteInet != null) {
                useTime = System.currentTimeMillis() - start
            }
        } catch (e: UnknownHostException) {
            useTime = System.currentTimeMillis() - start
            e.printStackTrace()
        }
        map["remoteInet"] = remoteInet
        map["useTime"] = useTime
        return map
    }

    private fun resolveAndFormat(domain: String): Pair<String, Array<InetAddress>?> {
        val dnsResolveResult  = resolveTimed(domain)
        // The casts match the keys set by resolveTimed. Above 1000 ms the time is shown in whole
        // seconds, so 1500 gives "1s" and 1000 gives "1000ms".
        val resolveDomainUseTime = dnsResolveResult["useTime"] as Long
        val remoteInet  = dnsResolveResult["remoteInet"] as Array<InetAddress>?
        val passTimeTip = if (resolveDomainUseTime > 1000) (resolveDomainUseTime / 1000).toString() + "s" else resolveDomainUseTime.toString() + "ms"
        return Pair(passTimeTip, remoteInet)
    }
}
