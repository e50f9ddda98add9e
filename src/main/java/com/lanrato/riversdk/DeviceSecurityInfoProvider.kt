/*
 * Lock-screen and security patch facts of the device.
 */
package com.lanrato.riversdk

interface DeviceSecurityInfoProvider {
    fun pinSecurityEnabled(): String
    fun securityPatch(): String
    fun properties(): String
}
