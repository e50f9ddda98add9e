/*
 * Source-only annotation whose companion holds the string codes for account, anonymous and DMM
 * modes.
 */
package com.lanrato.riversdk.global.login.model

/**
 * 模式
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UserMode {
    companion object {
        const val ACCOUNT_MODE = "1"
        const val ANYNOMOUS_MODE = "2"
        const val DMM_MODE = "3"
    }
}
