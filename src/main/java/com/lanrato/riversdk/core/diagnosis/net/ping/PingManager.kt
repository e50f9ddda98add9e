/*
 * Gathers the device's network details and pings a fixed sequence of targets, reporting every step
 * as text to one registered listener. detect reads connectivity, the local IP, the WIFI gateway
 * and up to two DNS servers into fields of this singleton and logs them. It then pings each
 * diagnosis domain, loopback, the local IP, the gateway on WIFI and each known DNS server. Results
 * from NetPing come back through OnNetPingFinished to the same listener, so nothing is reported
 * unless setOnPingListener was called first.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import android.content.Context
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * description：管理ping
 */
object PingManager : NetPing.LDNetPingListener, DiagnosisTask {
    /**
     * Receives every log line; while it is null, lines are silently dropped.
     */
    private var pingListener: OnPingListener? = null

    private var netType = ""
    private var localIp = ""
    private var gatewayIp: String? = null
    private var dns1: String? = null
    private var dns2: String? = null
    private var netAvailable = true
    private const val wifiType = "WIFI"
    private const val localIpAddress = "127.0.0.1"
    /**
     * Created only in pingDefaultDomains; the later pings reuse the instance left from the last
     * domain, and do nothing if no domain ever created one.
     */
    private var netPing: NetPing? = null
    /**
     * Refilled from DiagnosisHelperManager on each detect call before the pings start.
     */
    private var diagnoseDomains: List<String> = mutableListOf()

    /**
     * NetPing reports each ping result here, and it is forwarded unchanged to the listener.
     */
    override fun OnNetPingFinished(log: String) {
        listener(log)
    }

    /**
     * ping每个诊断域名
     */
    private fun pingDefaultDomains(context: Context) {
        for (domain in diagnoseDomains) {
            // A new NetPing is built for every domain, replacing the previous one.
            netPing = NetPing(this@PingManager, 3)
            logLineBreak()
            listener(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_host_text")) + domain)
            netPing?.exec(domain, false)
        }
    }

    /**
     * ping本地回环地址127.0.0.1
     */
    private fun ping127_0_0_1(context: Context) {
        logLineBreak()
        listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_tip")
            + localIpAddress)
        netPing?.exec(localIpAddress, false)
    }

    /**
     * ping当前的局域网IP
     */
    private fun pingCurrentLocalIp(context: Context) {
        logLineBreak()
        listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content",
            ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip_text")) + localIp)
        netPing?.exec(localIp, false)
    }

    /**
     * ping当前的局域网网关GateWay
     */
    private fun pingCurrentLocalGateWay(context: Context) {
        logLineBreak()
        listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content",
            ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gateway_text")) + gatewayIp)
        netPing?.exec(gatewayIp, false)
    }

    /**
     * ping手机本地DNS1
     */
    private fun pingLocalDNS1(context: Context) {
        logLineBreak()
        listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content",
            ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns1_text")) + dns1)
        netPing?.exec(dns1!!, false)
    }

    /**
     * ping手机本地DNS2
     */
    private fun pingLocalDNS2(context: Context) {
        logLineBreak()
        listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content",
            ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns2_text")) + dns2)
        netPing?.exec(dns2!!, false)
    }

    override fun detect(context: Context) {
        initNetDiagnosis(context)
    }

    override fun getTaskTag() = "---------- Ping Task ----------"

    /**
     * 初始化网络诊断
     */
    private fun initNetDiagnosis(context: Context) {
        // 打印log
        listener(getTaskTag())
        gatewayIp = null
        dns1 = null
        dns2 = null
        // 获取本地IP和网关
        netAvailable = NetUtil.hasNetwork(context)
        netType = SDKInformation.getInstance().netType
        if (netAvailable) {
            netAvailable = true
            // netType is compared exactly against WIFI; any other value, such as a mobile type,
            // takes the 3G branch and does not look up a gateway.
            if (netType == wifiType) {
                // WIFI环境下获取wifi地址
                localIp = NetUtil.getLocalIpByWifi(context)
                // WIFI环境下获取网关地址
                gatewayIp = NetUtil.getWifiGateway(context)
            } else {
                // 3G或GPRS环境下获取本地地址
                localIp = NetUtil.getLocalIpBy3G()
            }
            // 打印本地ip
            listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + localIp)
        } else {
            netAvailable = false
            // 打印本地ip
            listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + localIpAddress)
        }
        netType = SDKInformation.getInstance().netType
        //打印网关
        if (gatewayIp != null) {
            listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gate_wap")
                + "\t" + gatewayIp)
        }
        // 初始化dns
        if (netAvailable) {
            val dnsArray = NetUtil.getLocalDns(context)
            if (dnsArray.isNotEmpty()) {
                dns1 = dnsArray[0]
                if (dnsArray.size > 1) {
                    dns2 = dnsArray[1]
                }
            }
            listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" + dns1 + "," + dns2)
        } else {
            listener(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" + "0.0.0.0" + "," + "0.0.0.0")
        }
        // 获取域名
        diagnoseDomains = DiagnosisHelperManager.diagnoseDomains
        // Each step first logs a blank line and a label with its target, then hands the address to
        // netPing, so each target's result is grouped under its label.
        if (netAvailable) {
            // ping产品默认的域名
            pingDefaultDomains(context)
            ping127_0_0_1(context)
            pingCurrentLocalIp(context)
            if (netType == wifiType) {
                pingCurrentLocalGateWay(context)
            }
            if (dns1 != null)
                // These null checks keep the !! in the DNS ping methods from throwing.
                pingLocalDNS1(context)
            if (dns2 != null)
                pingLocalDNS2(context)
            logLineBreak()
        } else {
            // 如果当前手机无网络，则提示用户连接网络
            val message = "\n\n" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_network_text")
            listener(message)
        }
    }

    /**
     * 打印空行
     */
    private fun logLineBreak() {
        // An empty message becomes a blank line once PingHandler appends its newline.
        listener("")
    }

    private fun listener(log: String) {
        pingListener?.onPingLog(log)
    }

    /**
     * Replaces any earlier listener; PingHandler sets itself here just before calling detect.
     */
    fun setOnPingListener(listener: OnPingListener) {
        this.pingListener = listener
    }

    interface OnPingListener {
        fun onPingLog(log: String)
    }

}
