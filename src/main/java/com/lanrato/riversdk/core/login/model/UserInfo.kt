/*
 * A saved login account and its password.
 */
package com.lanrato.riversdk.core.login.model

data class UserInfo(val account: String, val password: String?)
