/*
 * Holds a captcha verification outcome: 1 success, 2 failure, 0 cancel. The mutable fields are
 * filled depending on the outcome. Data-class equality compares only code.
 */
package com.lanrato.riversdk.global.model

/**
 * 验证码验证返回结果对象
 */
data class CaptchaVerifyResult(val code: Int){
    // 验证码验证成功时使用
    var captchaTicket: String = ""
    var captchaRandstr: String = ""
    var appId: String = ""

    // 验证码验证失败时使用
    var errorCode: String = ""
    var errorMessage: String = ""

    companion object {
        val SUCCESS = CaptchaVerifyResult(1)
        val FAIL = CaptchaVerifyResult(2)
        val CANCEL = CaptchaVerifyResult(0)
    }
}
