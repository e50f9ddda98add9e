/*
 * Source-retained annotation grouping the integer login behavior constants 0, 1 and 2.
 */
package com.lanrato.riversdk.core.login.model

@Retention(AnnotationRetention.SOURCE)
annotation class LoginBehavior {
    companion object {
        const val WEBVIEW = 0
        const val APP = 1
        const val WEB_LINK = 2
    }
}
