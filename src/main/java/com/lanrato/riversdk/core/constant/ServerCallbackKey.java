/*
 * Holds the string keys that code uses to read server responses and build request maps across
 * several interfaces, each a public static final String constant. Each value is a compile-time
 * constant, so Java inlines it into every class that uses it, and changing a value means
 * rebuilding all of them. Several keys differ from another only in letter case or a leading
 * underscore, such as ERROR_CODE and error_code or TIMESTAMP and _TIMESTAMP. Two constants also
 * share the value "ID". Choose a constant by its value, not by its name.
 */
package com.lanrato.riversdk.core.constant;

/**
 * 接口返回值 Key（多个接口）
 */
public class ServerCallbackKey {

    /**
     * 请求返回的错误码
     */
    public static final String ERROR_CODE = "ERROR_CODE";

    /**
     * V2 升级请求错误码
     */
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";

    /**
     * 更新版本名称
     */
    public static final String UPDATE_VERSION = "VERSION";

    /**
     * 更新提示信息
     */
    public static final String UPDATE = "UPDATE";

    /**
     * 渠道建议弹框标题
     */
    public static final String UPGRADE_NAME = "UPGRADE_NAME";

    /**
     * 是否升级
     */
    public static final String IS_UPGRADE = "IS_UPGRADE";

    /**
     * 新版本下载链接
     */
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

    /**
     * apk包内第一次启动是否自动跳转google play
     */
    public static final String FIRST_PLAY = "FIRST_PLAY";

    /**
     * Has no doc comment; like most upper-case keys here, its value is spelled exactly as the
     * constant name.
     */
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";

    /**
     * 显示的红点次数
     */
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";

    /**
     * GP商店链接
     */
    public static final String FORWARD_LINK = "FORWARD_LINK";

    /**
     * RULE_STYLE ("RULE_STYLE") and KEY_RULE_STYLE ("ruleStyle") are two separate keys, because
     * Java string comparison is case-sensitive, so an entry stored under one is never found
     * through the other.
     */
    public static final String RULE_STYLE = "RULE_STYLE";

    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    public static final String HAS_RED_POINT = "HAS_RED_POINT";

    public static final String SHOW_TOAST = "SHOW_TOAST";

    /**
     * Lower camel-case counterpart of RULE_STYLE; use whichever spelling the response actually
     * carries.
     */
    public static final String KEY_RULE_STYLE = "ruleStyle";

    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";

    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";

    public static final String KEY_IS_CONTINUE = "isContinue";

    public static final String KEY_TCA = "tca";

    /**
     * The constant name ends in TCA_LIST, but the value is "taList", which is not derived from the
     * name; look up this key by its value.
     */
    public static final String KEY_TCA_LIST = "taList";

    /**
     * Holds the same value "ID" as the ID constant further down, so both constants address one and
     * the same entry.
     */
    public static final String FUN_ID = "ID";

    /*游戏悬浮按钮*/
    public static final String UNION_IN_GAME_BTN = "gameButton";
    /*SDK 日志*/
    public static final String UNION_SDK_LOG = "SDK_LOG";

    /**
     * TIMESTAMP ("TIMESTAMP") and _TIMESTAMP ("_timestamp") differ in case and by a leading
     * underscore, which makes them two distinct keys.
     */
    public static final String TIMESTAMP = "TIMESTAMP";

    public static final String _TIMESTAMP = "_timestamp";

    public static final String TOKEN = "token";

    /**
     * SIGN ("sign") and _SIGN ("_sign") never match each other because of the underscore.
     */
    public static final String SIGN = "sign";

    public static final String _SIGN = "_sign";

    public static final String APP_OWNER = "appOwner";

    public static final String AREA = "AREA";

    /**
     * The names and values cross here: VERSION holds lower-case "version", while UPDATE_VERSION
     * above holds upper-case "VERSION".
     */
    public static final String VERSION = "version";

    public static final String LOG_ID = "logId";

    public static final String COLLECT_PPACTION = "collectPPAction";

    public static final String PARTS = "parts";

    public static final String URL = "url";

    public static final String UPLOAD_ID = "uploadId";

    public static final String PART = "part";

    /**
     * Lower-case name and value, separate from ERROR_CODE ("ERROR_CODE") at the top of the class;
     * a lookup with one does not find a value stored under the other.
     */
    public static final String error_code = "error_code";

    public static final String REQUESTID = "requestId";

    public static final String NEED_COMPLETE = "NEED_COMPLETE";

    /**
     * The four token keys below differ only in their final letter, so a one-character slip
     * silently reads a different entry.
     */
    public static final String TOKEN_U = "token_u";

    public static final String TOKEN_V = "token_v";

    public static final String TOKEN_D = "token_d";

    public static final String TOKEN_Z = "token_z";

    /**
     * The value "riverSdk" does not follow from the constant name, so search by the value when
     * tracing this key.
     */
    public static final String UNION_FLOAT_VIEW = "riverSdk";

    public static final String NEED_POPUP = "NEED_POPUP";

    /**
     * RESULT holds lower-case "result", while BINDING_RESULT holds upper-case "RESULT"; the two
     * address different entries.
     */
    public static final String RESULT = "result";

    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";

    public static final String CO_ORDER_ID = "coOrderId";

    public static final String CP_ORDER_ID = "cpOrderId";

    public static final String MESSAGE = "msg";

    public static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";

    public static final String SHOW_NOTIFICATION_DIALOG = "showNotificationDialog";

    public static final String SHOW_BILLING_ERROR_DIALOG = "showBillingErrorDialog";

    public static final String CODE = "code";

    public static final String DATA = "data";

    public static final String USER_MODE = "userMode";

    public static final String DEVICE_LEGALITY = "deviceLegality";

    public static final String KOREAN_AGE_LEVEL = "koreanAgeLevel";

    public static final String USER_TYPE = "USER_TYPE";

    public static final String GAME_ID = "GAME_ID";

    public static final String SID = "SID";

    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";

    public static final String IS_BINDING = "IS_BINDING";

    public static final String EXTRESERVED = "extReserved";

    public static final String BINDING_USER = "BINDING_USER";

    public static final String SHOW_KOREAN_PRE_LOGIN_VIEW = "showKoreanPreLoginView";

    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";

    public static final String SERVER_TOKEN = "serverToken";

    public static final String PLAY_POINTS_PRODUCT_IDS = "playPointsProductIds";

    public static final String PRE_REGISTER_PRODUCT_ID = "preRegisterProductId";

    public static final String GIFT_CARD_PRODUCT_IDS = "giftCardProductIds";

    public static final String USER_CENTER_TAG = "userCenterTag";

    public static final String PRODUCTID = "productId";
    public static final String PURCHASE_MODE = "purchaseMode";

    public static final String SDK_ORDER_ID = "sdkOrderId";

    public static final String EMAIL = "EMAIL";

    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";

    public static final String GP_ACCOUNT = "GP_ACCOUNT";

    public static final String FB_ACCOUNT = "FB_ACCOUNT";

    public static final String VK_ACCOUNT = "VK_ACCOUNT";

    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";

    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";

    public static final String IS_BIND_FB = "IS_BIND_FB";

    public static final String IS_BIND_GP = "IS_BIND_GP";

    public static final String IS_BIND_VK = "IS_BIND_VK";

    /**
     * The constant name differs from RESULT, but the value is the upper-case spelling of RESULT's
     * value.
     */
    public static final String BINDING_RESULT = "RESULT";

    public static final String FB_LOGIN_TYPE = "fbLoginType";

    public static final String TW_LOGIN_TYPE = "twLoginType";

    public static final String TW_CONSUMER_KEY = "twConsumerKey";

    public static final String TW_CONSUMER_SECRET = "twConsumerSecret";

    public static final String THIRD_LOGIN_LIST = "thirdLoginList";

    /**
     * Snake case, unlike the upper-case and camel-case keys around it, so the exact spelling
     * "function_lists" must be kept.
     */
    public static final String FUNCTION_LISTS = "function_lists";

    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";

    public static final String REMARK = "REMARK";

    public static final String MONEY = "money";

    public static final String MERCHANTNAME = "merchantName";

    public static final String IP = "ip";

    public static final String SDK_ICON = "sdk_icon";

    public static final String ACTIVITY_ID = "ACTIVITY_ID";

    public static final String IS_BIND_PHONE = "IS_BIND_PHONE";

    public static final String IS_BIND_TW = "IS_BIND_TW";

    public static final String TW_ACCOUNT = "TW_ACCOUNT";

    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";

    public static final String IS_BIND_LINE = "IS_BIND_LINE";

    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";

    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    /**
     * The value "IS_BIND_HW" is shorter than the constant name, unlike the other IS_BIND_ keys,
     * whose values repeat their names.
     */
    public static final String IS_BIND_HUAWEI = "IS_BIND_HW";

    public static final String HUAWEI_NAME = "HUAWEI_NAME";

    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";

    public static final String IS_BIND_PGS = "IS_BIND_PGS";

    public static final String FB_NAME = "FB_NAME";

    public static final String TW_NAME = "TW_NAME";

    public static final String LINE_NAME = "LINE_NAME";

    public static final String VK_NAME = "VK_NAME";

    public static final String GP_NAME = "GP_NAME";

    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";

    public static final String NAVER_NAME = "NAVER_NAME";

    public static final String REGISTER_TIME = "REGISTER_TIME";

    public static final String ORDERID = "orderId";

    /**
     * Same value as FUN_ID; both read the same entry.
     */
    public static final String ID = "ID";

    public static final String PID = "PID";

    public static final String UID = "UID";

    public static final String ISLOGOUT = "ISLOGOUT";

    public static final String PACKAGE_INTEGRITY = "packageIntegrity";

    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";

    public static final String BAN_START_DATE = "BAN_START_DATE";

    public static final String BAN_REASON = "BAN_REASON";

    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";

    public static final String FUNCTION_NAME = "FUNCTION_NAME";

    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";

    public static final String FUNCTION_ICON = "FUNCTION_ICON";

    /**
     * This key and PRODUCT_FILE_CACHE_EXPIRED_TIME differ only in "Memo" versus "File".
     */
    public static final String PRODUCT_MEMO_CACHE_EXPIRED_TIME = "productMemoCacheExpiredTime";

    public static final String DOMAIN = "domain";

    public static final String BRAND_SLD = "brandSLD";

    public static final String BRAND_TLD = "brandTLD";

    /**
     * The value "innerDomain" does not match the constant name; likewise IP_DOMAIN maps to
     * "innerIP".
     */
    public static final String API_DOMAIN = "innerDomain";

    public static final String IP_DOMAIN = "innerIP";

    public static final String RESERVE_DOMAIN = "reserveDomain";

    public static final String RESERVE_IP = "reserveIP";

    public static final String PRODUCT_FILE_CACHE_EXPIRED_TIME = "productFileCacheExpiredTime";

    public static final String APP_LANGUAGE = "appLanguage";

    public static final String ALLOW_NET_REPORT_URL_PATH_LIST = "allowNetReportUrlPathList";

    public static final String BLOCK_NET_REPORT_URL_PATH_LIST = "blockNetReportUrlPathList";

    public static final String PHONE_AREA_CODE_LIST = "phoneAreaCodeList";

    /**
     * The V2 suffix exists only in the constant name; the value itself is plain "isShow".
     */
    public static final String IS_SHOW_V2 = "isShow";

    public static final String DEVICE = "device";

    public static final String ANDROID_STATE = "ANDROID_STATE";

    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";

    public static final String ISLAST = "ISLAST";

    public static final String UPLOAD_RELATE_ID = "uploadRelateId";

    public static final String ISALLOWED = "isAllowed";

    public static final String SDK_SECURITY_LEVEL = "sdkSecurityLevel";

    public static final String GAME_TOKEN = "GAME_TOKEN";

    public static final String REQUEST_IP = "requestIP";

    public static final String FR_IS_INVALID_IN_NEW_VERSION = "isInvalidInNewVersion";

    public static final String UNION_APP_SCORE = "appScore";

    public static final String UNION_APP_SCORE_POPUP = "popupScore";

    public static final String UNION_SDK_POPUP = "sdkPopup";

    /**
     * Named as the V2 of UNION_SDK_POPUP ("sdkPopup"), yet its value "floatLayer" shares no text
     * with that key.
     */
    public static final String UNION_SDK_POPUP_V2 = "floatLayer";

    /**
     * Snake-case value, like "sdk_icon" above, unlike the camel-case keys around it.
     */
    public static final String SDK_STATE = "sdk_state";

    public static final String SDK_USE_PARAMS_ENCRYPT = "sdkUseParamsEncrypt";

    public static final String ALLOW_CLOSE_LOGIN_VIEW = "allowCloseLoginView";

    public static final String SHOW_SDK_LOGIN_CLOSE_BTN = "showSDKLoginCloseBtn";

    public static final String SHOW_SDK_LOGO = "showSDKLogo";

    public static final String OPEN_LOGIN_CACHE = "openLoginCache";

    public static final String OPEN_SDK_UPDATE = "openSDKUpdate";

    public static final String OPEN_PRODUCT_CACHE = "openProductCache";

    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";

    public static final String ZA_STATE = "ZA_STATE";

    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";

    public static final String CONFIG = "config";

    public static final String IAA_CONFIG = "iaaConfig";

    /**
     * config, iaaConfig and sdkFpConfig are three separate keys, so each configuration is read on
     * its own.
     */
    public static final String SDK_FP_CONFIG = "sdkFpConfig";

}
