/*
 * Checks for clone / dual-app environments; each gives a snapshot with flag "1" (found) or "0".
 */
package com.lanrato.riversdk

interface AppSandboxChecks {
    fun checkPrivateFilePath(): DeviceInfoSnapshot
    fun checkSameUidPackages(): DeviceInfoSnapshot
    fun checkInternalStoragePath(): DeviceInfoSnapshot
    fun checkOriginPackageName(): DeviceInfoSnapshot
}
