/*
 * Repacking risk signal for a fingerprint version (null when the version collects none).
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.riskdetect.RiskSignal

interface RepackingSignalsProvider {
    fun detect(version: Fingerprinter.Version): RiskSignal<DeviceInfoSnapshot>?
}
