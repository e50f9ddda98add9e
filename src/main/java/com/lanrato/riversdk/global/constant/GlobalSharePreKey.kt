/*
 * Lists the preference key strings for the global SDK on top of the core SharePreferenceKey set.
 * They cover per-platform bind flags, bound account and name keys, the display name, privacy,
 * agreement and age-dialog state, first migrate-code login, and float view settings. Only the key
 * names are fixed here. The stored value types are left to the code that reads and writes them.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.core.model.SharePreferenceKey

interface GlobalSharePreKey : SharePreferenceKey {
    companion object {
        /**
         * This is a var, not a const, so it can be reassigned at runtime. Values written before
         * and after a reassignment end up under different keys.
         */
        var PREF_IS_BIND_THIRD = "PREF_IS_BIND_THIRD"

        /** Google 绑定状态  */
        const val PREF_IS_BIND_GP = "PREF_IS_BIND_GP"

        /** Facebook 绑定状态  */
        const val PREF_IS_BIND_FB = "PREF_IS_BIND_FB"

        /** VK 绑定状态  */
        const val PREF_IS_BIND_VK = "PREF_IS_BIND_VK"

        /** Line 绑定状态  */
        const val PREF_IS_BIND_LINE = "PREF_IS_BIND_LINE"

        /** Naver 绑定状态  */
        const val PREF_IS_BIND_NAVER = "PREF_IS_BIND_NAVER"

        /** Mail 绑定状态  */
        const val PREF_IS_BIND_EMAIL = "PREF_IS_BIND_EMAIL"

        /** HuaWei 绑定状态  */
        const val PREF_IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI"

        /** TW 绑定状态  */
        const val PREF_IS_BIND_TW = "PREF_IS_BIND_TW"

        /** PlayGamesService 绑定状态  */
        const val PREF_IS_BIND_PGS = "PREF_IS_BIND_PGS"

        /** Google 绑定账号  */
        const val PREF_GP_ACCOUNT = "PREF_GP_ACCOUNT"

        /** Google 绑定name  */
        const val PREF_GP_NAME = "PREF_GP_NAME"

        /** Facebook 绑定账号  */
        const val PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT"

        /** Facebook 绑定name  */
        const val PREF_FB_NAME = "PREF_FB_NAME"

        /** VK 绑定账号  */
        const val PREF_VK_ACCOUNT = "PREF_VK_ACCOUNT"

        /** VK 绑定name  */
        const val PREF_VK_NAME = "PREF_VK_NAME"

        /** Line 绑定账号  */
        const val PREF_LINE_ACCOUNT = "PREF_LINE_ACCOUNT"

        /** Line 绑定name  */
        const val PREF_LINE_NAME = "PREF_LINE_NAME"

        /** Naver 绑定账号  */
        const val PREF_NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT"

        /** Naver 绑定name  */
        const val PREF_NAVER_NAME = "PREF_NAVER_NAME"

        /** HUAWEI 绑定账号  */
        const val PREF_HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT"

        /** HUAWEI 绑定name  */
        const val PREF_HUAWEI_NAME = "PREF_HUAWEI_NAME"

        /** 邮箱 绑定email  */
        const val PREF_EMAIL_NAME = "PREF_EMAIL_NAME"

        /** TW 绑定账号  */
        const val PREF_TW_ACCOUNT = "PREF_TW_ACCOUNT"

        /** TW 绑定name  */
        const val PREF_TW_NAME = "PREF_TW_NAME"

        /** 展示用的name  */
        const val PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME"

        /** 是否展示了隐私规则  */
        const val PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE"
        /**
         * These are plain keys with no bound platform; what is stored under them is set by their
         * callers.
         */
        const val PREF_USER_MODE = "PREF_USER_MODE"
        const val PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE"

        /** 首次迁移设备登录  */
        const val PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN"

        /**
         * Like PREF_IS_BIND_THIRD and PREF_DMA_AGREEMENT_STATE, this key is mutable. Every reader
         * and writer must see the same current value, or they will miss each other's data.
         */
        var PREF_IS_BIND_PHONE = "PREF_IS_BIND_PHONE"

        /** 是否展示了年龄分类提示 */
        const val PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG"
        /** DMA模式用户同意状态Key */
        var PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE"

        /**
         * These three keys store the float view's URL, its function info, and a never-show flag.
         */
        const val PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL"
        const val PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO"
        const val PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW"


    }
}
