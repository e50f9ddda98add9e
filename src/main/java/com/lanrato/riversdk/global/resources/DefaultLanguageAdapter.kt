/*
 * Default language strategy: the game's language number is already the SDK's locale number.
 */
package com.lanrato.riversdk.global.resources

open class DefaultLanguageAdapter : LanguageAdapter() {
    override fun convertSDKLocale(language: Int): Int = language
}
