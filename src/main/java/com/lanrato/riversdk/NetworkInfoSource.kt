/*
 * Carrier, network type, DNS servers and IP address of the device.
 */
package com.lanrato.riversdk

interface NetworkInfoSource {
    fun operatorName(): String
    fun networkType(): String
    fun dnsServers(): Array<String>
    fun ipAddress(): String
}
