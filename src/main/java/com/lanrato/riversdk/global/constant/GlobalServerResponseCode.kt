/*
 * Extends the core server response codes with global-only negative codes for sign verification,
 * app info and GUESS_LOGIN exceptions.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.core.constant.ServerResponseCode

interface GlobalServerResponseCode : ServerResponseCode {
    companion object {
        const val SIGN_VERIFY_EXCEPTION = -900101

        /** 应用基本信息异常 */
        const val APP_INFO_EXCEPTION = -900111
        const val GUESS_LOGIN_EXCEPTION = -900200
    }
}
