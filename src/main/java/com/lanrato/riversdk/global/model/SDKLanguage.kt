/*
 * Lists the supported SDK languages, each with a language tag and a country code. fromLanguage
 * finds the entry for a given language and country, and the country takes priority.
 */
package com.lanrato.riversdk.global.model

enum class SDKLanguage(val language: String, val country: String) {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),
    ENGLISH("en-US", "US"),
    TRADITIONAL_CHINESE("zh-TW", "TW"),
    HK("zh-TW", "HK"),
    MO("zh-TW", "MO"),
    VIETNAMESE("vi-VN", "VN"),
    THAI("th-TH", "TH"),
    KOREAN("ko-KR", "KR"),
    JAPANESE("ja-JP", "JP"),
    FRENCH("fr-FR", "FR"),
    GERMAN("de-DE", "DE"),
    PORTUGUESE("pt-PT", "PT"),
    SPANISH("es-ES", "ES"),
    RUSSIAN("ru-RU", "RU"),
    TURKISH("tr-TR", "TR"),
    ITALY("it-IT", "IT"),
    ARABIC("ar-SA", "SA"),
    INDONESIA("in-ID", "ID"),
    MALAY("ms-MY", "MY"),
    DUTCH("nl-NL", "NL"),
    POLAND("pl-PL", "PL");

    /**
     * Joins both fields, so ENGLISH prints as en-US-US.
     */
    override fun toString(): String {
        return language + "-" + country
    }

    companion object {
        fun fromLanguage(language: String?, country: String?): SDKLanguage? {
            for (sdkLanguage in values()) {
                // Country is checked first and case-insensitively, so fromLanguage("zh", "HK")
                // returns HK, not SIMPLIFIED_CHINESE; a null country matches nothing.
                if (sdkLanguage.country.equals(country, ignoreCase = true)) {
                    return sdkLanguage
                }
            }

            if (language != null) {
                for (sdkLanguage in values()) {
                    // This is a case-sensitive substring test in declaration order, so "zh" yields
                    // SIMPLIFIED_CHINESE and "zh-TW" yields TRADITIONAL_CHINESE.
                    if (sdkLanguage.language.contains(language)) {
                        return sdkLanguage
                    }
                }
            }

            return null
        }
    }
}
