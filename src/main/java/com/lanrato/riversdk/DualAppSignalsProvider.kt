/*
 * Turns two sandbox checks from an AppSandboxChecks implementation into risk signals. Each check
 * runs at most once per provider instance through a lazy property, and the public getters return
 * the cached snapshot. The signals method pairs each getter with its key and lets SignalCollector
 * build the signal for the requested fingerprint version.
 */
package com.lanrato.riversdk

import androidx.annotation.WorkerThread
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.riskdetect.RiskSignal
import com.lanrato.riversdk.signals.SignalCollector

class DualAppSignalsProvider(
    private val dualAppDetector: AppSandboxChecks
) {

    /**
     * Because of lazy delegation, checkPrivateFilePath runs on first access only, and later calls
     * see the same snapshot.
     */
    private val dualAppSnapshot: DualAppSnapshot by lazy {
        DualAppSnapshot(
            privatePathCheck = dualAppDetector.checkPrivateFilePath()
        )
    }

    @WorkerThread
    fun dualAppSignal(): DualAppSnapshot {
        return dualAppSnapshot
    }

    private val storageSignal: StorageSignal by lazy {
        StorageSignal(
            pathValidity = dualAppDetector.checkInternalStoragePath()
        )
    }

    @WorkerThread
    fun storagePathSignal(): StorageSignal {
        return storageSignal
    }

    @WorkerThread
    fun signals(version: Fingerprinter.Version): List<RiskSignal<DeviceInfoSnapshot>> {
        val list = listOf(
            DualAppSnapshot.Key.info() to { dualAppSignal() },
            StorageSignal.Key.info() to { storagePathSignal() }
        )
        return when (version) {
            // Only V_101 yields signals and any other version gets an empty list; a pair for which
            // createSignalIfSupported returns null is dropped.
            Fingerprinter.Version.V_101 -> ArrayList<RiskSignal<DeviceInfoSnapshot>>().apply {
                list.forEach {
                    val signal = SignalCollector.createSignalIfSupported(version, it.first, it.second)
                    if (signal != null) {
                        add(signal)
                    }
                }
            }

            else -> emptyList()
        }
    }
}
