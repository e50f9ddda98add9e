/*
 * Inspects the app's own process and storage for signs of clone or dual-app environments,
 * implementing AppSandboxChecks. Each check reads the Context, the package manager or ShellUtils
 * output, and reports a DeviceInfoSnapshot with a description and a "1" or "0" flag. Each check
 * body runs inside TimedRunner, and when that yields no value the shared failureValue is returned.
 */
package com.lanrato.riversdk

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.lanrato.riversdk.common.utils.ShellUtils
import com.lanrato.riversdk.paths.SuspiciousPaths
import java.io.File
import java.util.Locale

class AppSandboxDetector(private val context: Context) : AppSandboxChecks {

    // Derives the Linux user name (u0_a<n>) of this process from its cgroup uid
    private fun appUserName(): String? {
        // An absent or empty shell result means no uid can be read, so null is returned and the
        // caller reports "No uid".
        val successMsg = ShellUtils.execCmd("cat /proc/self/cgroup", false).successMsg
        if (successMsg == null || successMsg.isEmpty()) {
            return null
        }
        var uidIndex: Int = successMsg.lastIndexOf("uid")
        var pidIndex: Int = successMsg.lastIndexOf("/pid")
        if (uidIndex < 0) {
            return null
        }
        // With no /pid marker after position zero, the uid text runs to the end of the output.
        if (pidIndex <= 0) {
            pidIndex = successMsg.length
        }
        try {
            // Skipping four characters passes over "uid" and one separator, so for text ending in
            // uid_10123/pid_4567 this yields 10123.
            val s = successMsg.substring(uidIndex + 4, pidIndex).replace("\n".toRegex(), "")
            if (isNumeric(s)) {
                val uid = s.toInt()
                // Android app uids start at 10000, so 10123 becomes u0_a123. A decimal string
                // passes isNumeric but fails in toInt, and the catch then returns null.
                return String.format("u0_a%d", uid - 10000)
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun checkPrivateFilePath(): DeviceInfoSnapshot {
        return TimedRunner.runSafely {
            val fileDirPath = context.filesDir.path
            val dualAppKeys = SuspiciousPaths.Defaults.privatePathKeywords()
            // The first SuspiciousPaths keyword found in the files directory path returns the flag
            // "1" at once and names that keyword.
            dualAppKeys.forEach { key ->
                if (fileDirPath.contains(key)) {
                    return@runSafely DeviceInfoSnapshot("Private file path contains $key", "1")
                }
            }
            DeviceInfoSnapshot("Private file path is normal", "0")
        }.getOrDefault(DefaultSignalValues.failureValue())
    }

    override fun checkSameUidPackages(): DeviceInfoSnapshot {
        return TimedRunner.runSafely {
            val name = appUserName()
            if (TextUtils.isEmpty(name)) {
                return@runSafely DeviceInfoSnapshot("No uid", "0")
            }
            val successMsg: String = ShellUtils.execCmd("ps", false).successMsg
            if (TextUtils.isEmpty(successMsg)) {
                return@runSafely DeviceInfoSnapshot("No uid", "0")
            }
            val rows = successMsg.split("\n".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            if (rows.isEmpty()) {
                return@runSafely DeviceInfoSnapshot("No uid", "0")
            }
            var sameUidCount = 0
            rows.forEach { s ->
                if (name?.let { s.contains(it) } == true) {
                    // The package name is taken as the text after the last space in a matching
                    // row. It counts only if a matching /data/data directory exists.
                    val index = s.lastIndexOf(" ")
                    val packageName = if (index > 0) s.substring(index + 1, s.length) else s
                    val path = String.format("/data/data/%s", packageName, Locale.ROOT)
                    val toFile = File(path)
                    if (toFile.exists()) {
                        sameUidCount++
                    }
                }
            }
            // One matching package, which can be the app itself, gives "0"; two or more packages
            // under the same user name give "1".
            if (sameUidCount <= 1) {
                return@runSafely DeviceInfoSnapshot("No same uid with other package", "0")
            }
            DeviceInfoSnapshot("Has same uid with other package", "1")
        }.getOrDefault(DefaultSignalValues.failureValue())
    }

    override fun checkInternalStoragePath(): DeviceInfoSnapshot {
        return TimedRunner.runWithTimeout {
            val path = context.filesDir.absolutePath
            val packageName = context.packageName
            val pathA = "/data/data/$packageName/files"
            val pathB = "/data/user/0/$packageName/files"
            // Any files directory other than the two standard locations, for example one under
            // /data/user/10, sets the flag to "1".
            val hasDualAppStorage = !(pathA == path || pathB == path)
            DeviceInfoSnapshot(
                "$pathA internal storage path invalid!",
                if (hasDualAppStorage) "1" else "0"
            )
        }.getOrDefault(DefaultSignalValues.failureValue())
    }

    override fun checkOriginPackageName(): DeviceInfoSnapshot {
        return TimedRunner.runSafely {
            val packageName = context.packageName
            val installedPackages = context.packageManager.getInstalledPackages(0)
            val list = mutableListOf<PackageInfo>()
            // Counts installed packages whose name equals this app's own. More than one match
            // returns "1", otherwise "0".
            for (packageInfo in installedPackages) {
                if (packageInfo.packageName == packageName) {
                    list.add(packageInfo)
                }
            }
            if (list.size > 1) {
                DeviceInfoSnapshot("Origin package name is over 1", "1")
            } else DeviceInfoSnapshot("Origin package name is normal", "0")
        }.getOrDefault(DefaultSignalValues.failureValue())
    }

    private fun isNumeric(str: String?): Boolean {
        if (str == null || str.isEmpty()) {
            return false
        }
        // Accepts an optional minus sign, digits and an optional fractional part, so "10123" and
        // "-5" match while "12a" does not.
        return "-?\\d+(\\.\\d+)?".toRegex().matches(str)
    }
}
