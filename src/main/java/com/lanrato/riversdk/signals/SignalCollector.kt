/*
 * Builds risk signals for a fingerprint version. A signal is only built for versions that collect
 * signals (V_101); for any other version createSignalIfSupported gives null.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.DeviceInfoSnapshot
import com.lanrato.riversdk.riskdetect.RiskSignal

class SignalCollector {

    companion object {
        fun createSignalIfSupported(
            version: Fingerprinter.Version,
            key: String,
            provider: () -> () -> DeviceInfoSnapshot
        ): RiskSignal<DeviceInfoSnapshot>? {
            if (version != Fingerprinter.Version.V_101) {
                return null
            }
            return RiskSignal(key) { provider().invoke() }
        }
    }
}
