/*
 * Bind state of one platform for the user-center page: the platform code (gp, fb, tw, ...), the
 * bound flag ("1" bound) and the bound account's name.
 */
package com.lanrato.riversdk.global.login.model

data class PlatBindInfo(val type: String, val isBind: String?, val name: String?)
