/*
 * Holds an account, area code, optional verification code and sub-email flag together.
 */
package com.lanrato.riversdk.global.model

data class VerifyCodeData(
    val account: String,
    val areaCode: String,
    val verifyCode: String?,
    val isSubEmail: Boolean
)
