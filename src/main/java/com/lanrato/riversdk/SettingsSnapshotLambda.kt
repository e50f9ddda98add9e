/*
 * Gathers system settings, security, fingerprint-sensor and personalization values into one
 * SettingsInfoSnapshot. The class is a no-argument function holding four injected sources. Every
 * call reads all of them again, in argument order, and nothing is cached or shared between calls.
 */
package com.lanrato.riversdk

/**
 * Settings values make up most of the snapshot, and the other three providers fill only the later
 * fields.
 */
internal class SettingsSnapshotLambda(
    private val settingsDataSource: SettingsDataSource,
    private val deviceSecurityInfoProvider: DeviceSecurityInfoProvider,
    private val fingerprintSensorInfoProvider: FingerprintSensorInfoProvider,
    private val devicePersonalizationInfoProvider: DevicePersonalizationInfoProvider
) : () -> SettingsInfoSnapshot {

    override fun invoke(): SettingsInfoSnapshot {
        // Arguments are positional, so reordering them here or in SettingsInfoSnapshot silently
        // swaps fields. The fingerprint status is reduced to its stringDescription, and the
        // available locales are turned into a List before being stored.
        return SettingsInfoSnapshot(
            settingsDataSource.adbEnabled(),
            settingsDataSource.developmentSettingsEnabled(),
            settingsDataSource.httpProxy(),
            settingsDataSource.transitionAnimationScale(),
            settingsDataSource.windowAnimationScale(),
            settingsDataSource.dataRoamingEnabled(),
            settingsDataSource.accessibilityEnabled(),
            settingsDataSource.defaultInputMethod(),
            settingsDataSource.rttCallingMode(),
            settingsDataSource.touchExplorationEnabled(),
            settingsDataSource.alarmAlertPath(),
            settingsDataSource.dateFormat(),
            settingsDataSource.endButtonBehaviour(),
            settingsDataSource.fontScale(),
            settingsDataSource.screenOffTimeout(),
            settingsDataSource.textAutoReplaceEnabled(),
            settingsDataSource.textAutoPunctuate(),
            settingsDataSource.time12Or24(),
            deviceSecurityInfoProvider.pinSecurityEnabled(),
            fingerprintSensorInfoProvider.getStatus().stringDescription,
            devicePersonalizationInfoProvider.ringtoneSource(),
            devicePersonalizationInfoProvider.availableLocales().toList(),
            devicePersonalizationInfoProvider.regionCountry(),
            devicePersonalizationInfoProvider.defaultLanguage(),
            devicePersonalizationInfoProvider.timezone()
        )
    }
}
