/*
 * Collects the string keys of SDK configuration values, such as version, ids, domains, log and
 * debug switches, dialog visibility and layout options. Most keys share the "RiverSDK." prefix;
 * the rest follow third-party library naming. The class holds only constants.
 */
package com.lanrato.riversdk.core.model;

public final class MetaDataKey {

    public static final String SDK_VERSION = "RiverSDK.Version";

    public static final String PID = "RiverSDK.Pid";

    public static final String SLD = "RiverSDK.SLD";

    public static final String TLD = "RiverSDK.TLD";

    public static final String STORE = "RiverSDK.Store";

    public static final String LOG_MODE = "RiverSDK.LogMode";

    public static final String DEBUG_MODE = "RiverSDK.DebugMode";

    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";

    public static final String HIDE_NOTICE_DIALOG = "RiverSDK.HideNoticeDialog";

    public static final String FB_EXTEND_PERMISSIONS = "RiverSDK.FB.ExtendPermissions";

    /**
     * This key and the next two use library-defined names without the RiverSDK prefix, so a
     * spelling change would no longer match the library's own key.
     */
    public static final String COM_GOOGLE_ANDROID_GMS_GAMES_APP_ID = "com.google.android.gms.games.APP_ID";

    public static final String HUAWEI_APPID = "com.huawei.hms.client.appid";

    public static final String HUAWEI_CPID = "com.huawei.hms.client.cpid";


    public static final String DEEPLINK = "RiverSDK.DeepLink";

    public static final String CUSTOM_TAG = "RiverSDK.CustomTag";

    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";

    public static final String COLLECT_PPACTION = "RiverSDK.CollectPPAction";

    /**
     * The value is shortened to "ADCampaignCB", so searching configuration for the constant name
     * will not find it.
     */
    public static final String AD_SPECIFIC_CAMPAIGN_CALLBACK = "RiverSDK.ADCampaignCB";

    /**
     * Value is "RiverSDK.LoginClose", not the constant name.
     */
    public static final String CLOSEBTN_STATUS_LABEL = "RiverSDK.LoginClose";

    public static final String PUBLISH_PLATFORM= "RiverSDK.PublishPlatform";

    public static final String ADAPT_CUTOUT_MODE= "RiverSDK.AdaptCutout";

    /** 游戏开发运营预注册登记号**/
    public static final String PRE_REGISTER_ID= "RiverSDK.PreRegisterId";

    public static final String OPEN_SERVER_CACHE= "RiverSDK.OpenServerCache";

    public static final String SANDBOX_PURCHASE_MODE= "RiverSDK.Sandbox.Purchase";

    public static final String CLOSEUPDATE = "RiverSDK.CloseUpdate";

    public static final String PURCHASE_LOADING_VISIBLE = "RiverSDK.PurchaseLoadingVisible";

    /**
     * Separate from CLOSEBTN_STATUS_LABEL; the two keys have different values.
     */
    public static final String HIDE_SDK_LOGIN_CLOSE_BTN = "RiverSDK.HideLoginCloseBtn";

    /**
     * Value is "RiverSDK.ShowPreLoginView", unrelated in wording to the constant name, so look the
     * key up by value.
     */
    public static final String ADAPT_KOREA_PRIVACY = "RiverSDK.ShowPreLoginView";

    /**
     * Another library-named key without the RiverSDK prefix.
     */
    public static final String FACEBOOK_CLIENT_TOKEN = "com.facebook.sdk.ClientToken";

    public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenLoginCache";

    public static final String SDK_SECURITY_LEVEL = "RiverSDK.SecurityLevel";

    public static final String HIDE_SDKLOGO = "RiverSDK.HideSDKLogo";

    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";

    public static final String OPEN_LEISURE_MODE = "RiverSDK.OpenLeisureMode";

    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";

    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";

}
