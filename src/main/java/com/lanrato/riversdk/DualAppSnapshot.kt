/*
 * Dual-app signal: the private file path check. Invoking it gives the check's snapshot.
 */
package com.lanrato.riversdk

data class DualAppSnapshot(
    val privatePathCheck: DeviceInfoSnapshot
) : () -> DeviceInfoSnapshot {

    override fun invoke(): DeviceInfoSnapshot = privatePathCheck

    object Key {
        fun info(): String = "dual_app_private_path"
    }
}
