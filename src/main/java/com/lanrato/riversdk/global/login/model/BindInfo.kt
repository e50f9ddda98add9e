/*
 * Data holder for account binding state: the platforms already bound, login path, user info, the
 * platforms the current role may still bind, an error code and a popup flag. Every field has a
 * default, so an instance can be built with no arguments.
 */
package com.lanrato.riversdk.global.login.model

data class BindInfo(
    val bind_info: List<PlatBindInfo>?=null, //平台绑定信息
    val loginPath: String?=null, //用户登录类型
    val userInfo: JsUserInfo?=null, //用户信息
    val bind_support: List<String>?=null, //当前角色，可绑定平台
    val error_code: String?="",      //错误码
    val sdk_need_popup: String? ="",
) {
    /**
     * Short platform codes that values in bind_support and bind_info are compared against; each
     * code is two lowercase letters.
     */
    companion object{
        // fb facebook
        const val FACEBOOK = "fb"
        // ph 手机
        const val PHONE = "ph"
        // vk vk
        const val VK = "vk"
        // tw twitter
        const val TWITTER = "tw"
        // gc gameCenter
        const val GAMECENTER = "gc"
        // gp googlePlay
        const val GOOGLEPLAY = "gp"
//        am 匿名
        const val ANYNOMOUS = "am"
        // ln line
        const val LINE = "ln"
        // em 邮箱
        const val EMAIL = "em"
        // mg 迁移码
        const val MIGRATE_CODE = "mg"
        // hw 华为
        const val HUAWEI = "hw"
//      nv  naver
        const val NAVER = "nv"
    }
}
