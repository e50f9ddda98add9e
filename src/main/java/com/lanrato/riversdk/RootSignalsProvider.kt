/*
 * Root risk signals for a fingerprint version (empty list when the version collects none).
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.riskdetect.RiskSignal

interface RootSignalsProvider {
    fun detect(version: Fingerprinter.Version): List<RiskSignal<DeviceInfoSnapshot>>
}
