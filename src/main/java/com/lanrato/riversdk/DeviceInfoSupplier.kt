/*
 * Builds a device snapshot on each call from OS build values, the codec list and security info.
 * board() fills chipInfo, release() fills androidVersion and properties() fills releaseKeys.
 */
package com.lanrato.riversdk

internal class DeviceInfoSupplier(
    private val osBuildInfoProvider: OsBuildInfoProvider,
    private val codecInfoProvider: CodecInfoProvider?,
    private val deviceSecurityInfoProvider: DeviceSecurityInfoProvider,
) : () -> DeviceInfoSnapshot {

    override fun invoke(): DeviceInfoSnapshot {
        return DeviceInfoSnapshot(
            brand = osBuildInfoProvider.brand(),
            deviceModel = osBuildInfoProvider.model(),
            chipInfo = osBuildInfoProvider.board(),
            androidVersion = osBuildInfoProvider.release(),
            codecList = codecInfoProvider?.codecs() ?: emptyList(),
            securityPatch = deviceSecurityInfoProvider.securityPatch(),
            releaseKeys = deviceSecurityInfoProvider.properties(),
        )
    }
}
