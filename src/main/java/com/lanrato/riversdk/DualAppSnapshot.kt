/*
 * Dual-app signal: the private file path check. Invoking it gives the check's snapshot.
 */
package com.lanrato.riversdk

data class DualAppSnapshot(
    val isDualAppSnapshot: DeviceInfoSnapshot
) : () -> DeviceInfoSnapshot {

    override fun invoke(): DeviceInfoSnapshot = isDualAppSnapshot

    object Key {
        fun info(): String = "dual_app_private_path"
    }
}
