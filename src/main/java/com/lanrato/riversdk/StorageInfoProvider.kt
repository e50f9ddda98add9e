/*
 * Reports total RAM, internal and external storage sizes and the root filesystem id for
 * MemInfoProvider. Each constructor dependency may be null. The !! dereference then throws inside
 * runTimed, and the numeric getters fall back to 0, so a zero can mean either missing or failed.
 */
package com.lanrato.riversdk

import android.app.ActivityManager
import android.os.StatFs
import android.system.Os
import com.lanrato.riversdk.runner.runTimed

/**
 * Memory and storage provider that queries platform APIs.
 */
class StorageInfoProvider(
    private val activityManager: ActivityManager?,
    private val internalStorageStats: StatFs?,
    private val externalStorageStats: StatFs?
) : MemInfoProvider {

    override fun totalMemory(): Long = runTimed {
        ActivityManager.MemoryInfo().also { activityManager!!.getMemoryInfo(it) }.totalMem
    }
        .getOrElse { 0 }

    override fun externalTotalBytes(): Long = runTimed {
        externalStorageStats!!.totalBytes
    }
        .getOrElse { 0 }

    /**
     * Gives the id of the filesystem mounted at "/" as the text of statvfs's f_fsid, or "unknown"
     * when it cannot be read.
     */
    override fun fileSystemId(): String = runTimed {
        val statvfs = Os.statvfs("/")
        statvfs?.f_fsid?.toString() ?: "unknown"
    }.getOrElse { "unknown" }

    override fun internalTotalBytes(): Long = runTimed {
        internalStorageStats!!.totalBytes
    }.getOrElse { 0 }

    override fun externalAvailableBytes(): Long = runTimed {
        externalStorageStats!!.availableBytes
    }
        .getOrElse { 0 }
}
