/*
 * Language strategy of a variant: turns the language number the game passed at init into the
 * SDK's locale number.
 */
package com.lanrato.riversdk.global.resources

abstract class LanguageAdapter : ResourceStrategy() {
    abstract fun convertSDKLocale(language: Int): Int
}
