/*
 * User and role info handed to the user-center page. The DMA consent type and mode are added only
 * when the privacy rule is the DMA one.
 */
package com.lanrato.riversdk.global.login.model

data class JsUserInfo(
    val roleId: String?,
    val serverId: String?,
    val roleLevel: String?,
    val roleName: String?,
    val userId: String?,
    val loginAccount: String?,
) {
    var consentType: String? = null
    var consentMode: String? = null
}
