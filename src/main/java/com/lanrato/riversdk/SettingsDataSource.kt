/*
 * System settings values, each as text.
 */
package com.lanrato.riversdk

/**
 * Each method returns one system setting as text, whatever type the platform stores it as.
 * SettingsInfoSnapshot's first eighteen fields carry the same names in the same order, ending with
 * time12Or24.
 */
interface SettingsDataSource {
    fun adbEnabled(): String
    fun developmentSettingsEnabled(): String
    fun httpProxy(): String
    fun transitionAnimationScale(): String
    fun windowAnimationScale(): String
    fun dataRoamingEnabled(): String
    fun accessibilityEnabled(): String
    fun defaultInputMethod(): String
    fun rttCallingMode(): String
    fun touchExplorationEnabled(): String
    fun alarmAlertPath(): String
    fun dateFormat(): String
    fun endButtonBehaviour(): String
    fun fontScale(): String
    fun screenOffTimeout(): String
    fun textAutoReplaceEnabled(): String
    fun textAutoPunctuate(): String
    fun time12Or24(): String
}
