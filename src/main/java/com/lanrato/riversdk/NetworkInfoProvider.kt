/*
 * Reports carrier name, network type, DNS servers and IP address for NetworkInfoSource by
 * delegating to DevicesUtil and NetUtil. The string lookups go through runTimed and fall back to
 * "unknown". The DNS lookup alone goes through runSafely and falls back to an empty array.
 */
package com.lanrato.riversdk

import android.content.Context
import com.lanrato.riversdk.common.utils.DevicesUtil
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.runner.runSafely
import com.lanrato.riversdk.runner.runTimed

/**
 * Network information provider built on Android connectivity APIs.
 */
class NetworkInfoProvider(private val context: Context?) : NetworkInfoSource {

    override fun operatorName(): String = runTimed { DevicesUtil.getOperator(context) }
        .getOrElse { "unknown" }

    override fun networkType(): String = runTimed { NetUtil.getNetWorkType(context) }
        .getOrElse { "unknown" }

    override fun dnsServers(): Array<String> = runSafely { NetUtil.getDnsServer(context) }
        .getOrElse { emptyArray() }

    override fun ipAddress(): String = runTimed { NetUtil.getIPAddress(false) }
        .getOrElse { "unknown" }
}
