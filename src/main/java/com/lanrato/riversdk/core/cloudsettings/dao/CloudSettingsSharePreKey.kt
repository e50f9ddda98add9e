/*
 * Collects the string keys under which cloud-control settings are saved, as constants in the
 * interface's companion object, so code can refer to them as CloudSettingsSharePreKey.NAME instead
 * of repeating literals. The interface declares no methods, and CloudSettingsPrefUtils implements
 * it alongside its storage methods. Each constant's value is the stored key itself, so changing a
 * value leaves entries already saved under the old string unread.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

interface CloudSettingsSharePreKey {
    companion object {
        const val RIVERSDK_APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"
        const val RIVERSDK_SDK_FP_CONFIG = "RIVERSDK_SDK_FP_CONFIG"
        const val RIVERSDK_USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"
        /**
         * The constant name and its value differ: the stored key is RIVERSDK_AREA_CODE_LIST, and
         * saved data is found only under that string.
         */
        const val RIVERSDK_PHONE_AREA_CODE_LIST = "RIVERSDK_AREA_CODE_LIST"
        /**
         * The two product-cache expiry keys are separate entries, so each value can be set and
         * read on its own.
         */
        const val RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"
        const val RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"
        const val RIVERSDK_GIFTCARD_PRODUCTIDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"
        const val RIVERSDK_PLAYPOINTS_PRODUCTIDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"
        const val RIVERSDK_BRAND = "RIVERSDK_BRAND"
        const val RIVERSDK_BRAND_SLD = "RIVERSDK_BRAND_SLD"
        const val RIVERSDK_BRAND_TLD = "RIVERSDK_BRAND_TLD"
        const val RIVERSDK_SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"
        const val RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"
        const val RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"
        const val RIVERSDK_USER_MODE = "RIVERSDK_USER_MODE"
        const val RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"
        const val RIVERSDK_SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"
        const val RIVERSDK_OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"
        const val RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN = "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"
        const val RIVERSDK_COLLECT_PPACTION = "RIVERSDK_COLLECT_PPACTION"
        const val RIVERSDK_OPEN_PRODUCT_CACHE = "RIVERSDK_OPEN_PRODUCT_CACHE"
        const val RIVERSDK_OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"
        const val RIVERSDK_THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"
        const val RIVERSDK_SECURITY_LEVEL = "RIVERSDK_SECURITY_LEVEL"
        const val RIVERSDK_SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"
        const val RIVERSDK_SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"
        const val RIVERSDK_KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"
        const val RIVERSDK_PURCHASE_MODE = "RIVERSDK_PURCHASE_MODE"
        const val RIVERSDK_SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"
        const val RIVERSDK_PREREGISTER_PRODUCTID = "RIVERSDK_PREREGISTER_PRODUCTID"

        //参数加密
        const val RIVERSDK_SDK_USE_PARAMS_ENCRYPT = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"
        //IAA云控
        const val RIVERSDK_SDK_IAA_CONFIG = "RIVERSDK_SDK_IAA_CONFIG"

        //KEY
        const val TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY"
        /**
         * Holds only the key name; the value stored under it is not in this code.
         */
        const val TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET"
        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"
        /**
         * The login-type keys for each provider are separate strings, so one provider's setting
         * never overwrites another's.
         */
        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"
    }
}
