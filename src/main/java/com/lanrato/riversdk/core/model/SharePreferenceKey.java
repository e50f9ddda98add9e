/*
 * Constant keys under which the SDK's stored settings are read and written. They cover login and
 * account state, role details, language and locale, deep links, purchase and pre-registration
 * flags, upload progress, popup and permission-dialog bookkeeping, DMA consent and host settings.
 * Data-layer code passes these strings as keys, so the string value, not the constant name,
 * identifies each stored entry. Changing a value makes entries saved under the old value
 * unreachable.
 */
package com.lanrato.riversdk.core.model;

/**
 * Interface fields are implicitly public static final, so these String constants are compile-time
 * constants copied into every class that uses them; changing a value means those classes must be
 * rebuilt too.
 */
public interface SharePreferenceKey {
    String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";//一天之内所有弹框的总显示次数
    String PREF_HIDE_DAYS  = "PREF_HIDE_DAYS";//隐藏天数记录
    String PREF_LAST_POPUP_TIME  = "PREF_LAST_POPUP_TIME";//弹框 最后一次显示的时间记录

    /**
     * Its value starts with PRE_ rather than PREF_. Keep it exactly as written so it still matches
     * entries already stored.
     */
    String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";
    String PREF_FIRST_USERID = "PREF_FIRST_USERID";
    String PREF_USERTYPE = "PREF_USERTYPE";
    String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    String PREF_ISBIND = "PREF_ISBIND";
    String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";
    String PREF_USERID = "PREF_USERID";
    String PREF_USERNAME = "PREF_USERNAME";
    String PREF_PWD = "PREF_PWD";
    String PREF_GPID = "PREF_GPID";
    String PREF_DMM_GAMESID = "PREF_DMM_GAMESID";
    String PREF_DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    String PREF_AUTH_LOGIN = "PREF_AUTH_LOGIN";
    String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    String PREF_ROLE_ID = "PREF_ROLE_ID";
    String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    String PREF_CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";
    String PREF_ACCOUNTS = "PREF_ACCOUNTS";
    String PREF_AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    String PREF_REMARK = "PREF_REMARK";
    String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    String PREF_APP_LOCALE = "PREF_APP_LOCALE";
    String PREF_APPS = "PREF_APPS";
    String PREF_HTML_LIST = "PREF_HTML_LIST";
    /**
     * The stored string spells THRID while the constant name says THIRD. Always go through the
     * constant so readers and writers hit the same entry.
     */
    String PREF_THIRD_PLATFORM = "PREF_THRID_PLATFORM";
    String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    /**
     * The constant is named LOG_MODE but its key string ends in LOG_STATUS. Search by the value
     * when tracing where this setting is stored.
     */
    String PREF_LOG_MODE = "PREF_LOG_STATUS";
    String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    String PREF_POPUP_SCORE_CONFIG = "PREF_POPUP_SCORE_CONFIG";
    String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";
    String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";//自定义弹窗变化值记录
    /**
     * Deprecated but still defined, so entries already stored under this key stay addressable.
     */
    @Deprecated
    String PREF_API_HOSTS = "PREF_API_HOSTS";
    String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    /**
     * This key has no PREF_ prefix in either its name or its value.
     */
    String LAST_TIME_REPORT_DEVICE_INFORMATION = "LAST_TIME_REPORT_DEVICE_INFORMATION";
    String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    // 上传功能需要的参数
    String PREF_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    String PREF_UPLOAD_ID = "PREF_UPLOAD_ID";
    String PREF_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
    String PREF_FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
    String PREF_PRODUCTID = "PREF_PRODUCTID";
    String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    String PREF_ORDERID = "PREF_ORDERID";
    String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * The same THRID spelling as the platform key appears here in the value only, so the value and
     * the constant name differ.
     */
    String PREF_THIRDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    String PREF_IS_GET_PRE_REGISTER_REWEARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    String PREF_PRE_UID = "PREF_PRE_UID";
    String PREF_BACKSTOP_HOST = "PREF_BACKSTOP_HOST";
    String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    String PREF_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";//上次弹通知权限对话框时的间隔次数
    String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";//上次弹通知权限对话框时的时间
    String PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";// 保存 DMA agreement 授权状态
    String PREF_DMA_TYPE_STATE = "PREF_DMA_TYPE_STATE";//保存 DMA agreement 授权类型
    String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    //-------------------------------------
    String PREF_MAIN_HOST = "PREF_MAIN_HOST"; //主域名:即动态域名
    /**
     * Deprecated like the API hosts key. The brand TLD and SLD keys below are stored as separate
     * entries.
     */
    @Deprecated
    String PREF_BRAND_HOST = "PREF_BRAND_HOST"; //游戏品牌域名
    String PREF_BRAND_TLD = "PREF_BRAND_TLD"; //游戏品牌的域名  例如 COM/JP/NA(其他国家)
    String PREF_BRAND_SLD = "PREF_BRAND_SLD"; //品牌ID  例如 Ru1/Fp1/Me1
    //-------------------------------------
}
