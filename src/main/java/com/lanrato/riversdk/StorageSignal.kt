/*
 * Storage signal: the internal storage path check. Invoking it gives the check's snapshot.
 */
package com.lanrato.riversdk

data class StorageSignal(
    val pathValidity: DeviceInfoSnapshot
) : () -> DeviceInfoSnapshot {

    override fun invoke(): DeviceInfoSnapshot = pathValidity

    object Key {
        fun info(): String = "internal_storage_path"
    }
}
