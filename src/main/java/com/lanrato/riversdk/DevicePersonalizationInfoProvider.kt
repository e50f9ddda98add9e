/*
 * Ringtone, locales, region, language and time zone settings.
 */
package com.lanrato.riversdk

interface DevicePersonalizationInfoProvider {
    fun ringtoneSource(): String
    fun availableLocales(): Array<String>
    fun regionCountry(): String
    fun defaultLanguage(): String
    fun timezone(): String
}
