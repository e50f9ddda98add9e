/*
 * System settings read-out built by SettingsSnapshotLambda; the fields are in the order it passes them.
 */
package com.lanrato.riversdk

/**
 * Holds one settings read-out as plain values. The first eighteen fields mirror
 * SettingsDataSource's methods in order. The other seven match names elsewhere: pinSecurityEnabled
 * in DeviceSecurityInfoProvider, fingerprintSensorStatus as a Status description's text, and
 * ringtoneSource through timezone in DevicePersonalizationInfoProvider, whose locale array is kept
 * here as a List.
 */
data class SettingsInfoSnapshot(
    val adbEnabled: String,
    val developmentSettingsEnabled: String,
    val httpProxy: String,
    val transitionAnimationScale: String,
    val windowAnimationScale: String,
    val dataRoamingEnabled: String,
    val accessibilityEnabled: String,
    val defaultInputMethod: String,
    val rttCallingMode: String,
    val touchExplorationEnabled: String,
    val alarmAlertPath: String,
    val dateFormat: String,
    val endButtonBehaviour: String,
    val fontScale: String,
    val screenOffTimeout: String,
    val textAutoReplaceEnabled: String,
    val textAutoPunctuate: String,
    val time12Or24: String,
    val pinSecurityEnabled: String,
    val fingerprintSensorStatus: String,
    val ringtoneSource: String,
    val availableLocales: List<String>,
    val regionCountry: String,
    val defaultLanguage: String,
    val timezone: String,
)
