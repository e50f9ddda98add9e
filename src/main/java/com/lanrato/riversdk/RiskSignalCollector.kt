/*
 * Turns device risk detections into a SignalReport of six string fields for a requested
 * fingerprint version. Only V_101 runs the providers; every other version gets the default report
 * unchanged. Root, emulator, dual-app and Magisk results are reduced to key-to-payload maps and
 * passed to the native layer. Repacking and Frida use one detection's payload directly. Any null
 * result falls back to the matching field of the default report.
 */
package com.lanrato.riversdk

import android.content.Context
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.PenInkSDKNative

internal class RiskSignalCollector(
    private val context: Context,
    private val rootDetectedSignalsProvider: RootSignalsProvider,
    private val emulatorDetectedSignalsProvider: EmulatorSignalsProvider,
    private val dualAppDetectedSignalsProvider: DualAppSignalsProvider,
    private val repackingDetectedSignalsProvider: RepackingSignalsProvider,
    private val magiskDetectedSignalsProvider: MagiskSignalsProvider,
    private val fridaDetectedSignalsProvider: FridaSignalsProvider,
) {

    fun collect(version: Fingerprinter.Version): SignalReport = when (version) {
        // Each field is filled by its own provider in the order listed, and the names cr, ce, cda,
        // cgs, cm and cf match the DefaultSignalValues fallbacks.
        Fingerprinter.Version.V_101 -> SignalReport(
            cr = rootSignal(version),
            ce = emulatorSignal(version),
            cda = dualAppSignal(version),
            cgs = repackingSignal(version),
            cm = magiskSignal(version),
            cf = fridaSignal(version),
        )

        else -> DefaultSignalValues.report()
    }

    // The detected signals go to the native layer; a null result falls back to the default report's value
    private fun rootSignal(apiVersion: Fingerprinter.Version): String {
        val signals = rootDetectedSignalsProvider.detect(apiVersion)
            .associate { it.key() to it.value().toPayload() }
        return PenInkSDKNative.cr(context, signals) ?: DefaultSignalValues.report().cr
    }

    private fun emulatorSignal(apiVersion: Fingerprinter.Version): String {
        val signals = emulatorDetectedSignalsProvider.detect(apiVersion)
            .associate { it.key() to it.value().toPayload() }
        return PenInkSDKNative.ce(context, signals) ?: DefaultSignalValues.report().ce
    }

    private fun dualAppSignal(apiVersion: Fingerprinter.Version): String {
        val signals = dualAppDetectedSignalsProvider.signals(apiVersion)
            .associate { it.key() to it.value().toPayload() }
        return PenInkSDKNative.cda(context, signals) ?: DefaultSignalValues.report().cda
    }

    private fun repackingSignal(apiVersion: Fingerprinter.Version): String {
        // Here detect returns a single nullable result rather than a list, so no native call is
        // made; a null result or value uses the default cgs.
        return repackingDetectedSignalsProvider.detect(apiVersion)?.value()?.toPayload()
            ?: DefaultSignalValues.report().cgs
    }

    private fun magiskSignal(apiVersion: Fingerprinter.Version): String {
        val signals = magiskDetectedSignalsProvider.detect(apiVersion)
            .associate { it.key() to it.value().toPayload() }
        return PenInkSDKNative.cm(context, signals) ?: DefaultSignalValues.report().cm
    }

    private fun fridaSignal(apiVersion: Fingerprinter.Version): String {
        // Follows the same single-result path as repackingSignal, defaulting to cf.
        return fridaDetectedSignalsProvider.detect(apiVersion)?.value()?.toPayload()
            ?: DefaultSignalValues.report().cf
    }
}
