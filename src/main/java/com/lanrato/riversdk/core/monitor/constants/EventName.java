/*
 * Collects the string names used to label reported monitoring events, grouped by flow: SDK init,
 * push, score dialog, app lifecycle, version update, login and purchase, networking, privacy and
 * age checks, store and payment variants, captcha and others. The values are the strings that get
 * reported, and several differ from their field names (REVIEW_DIALOG is "score_dialog",
 * GAME_FEEDBACK is "complain_log", HOST_UPGRADE is "reserveDomain"). Renaming a field leaves
 * reports unchanged, while editing a value changes what is reported.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
* 事件常量
**/
public class EventName {
    /**
     * Most values are lower snake case, but a few later ones use camelCase (HOST_UPGRADE,
     * ACTIVE_DAYS, BADWORD), so the values follow no single naming rule.
     */
    public static final String SDK_INIT		= "sdk_init";
    public static final String SDK_REGISTER	= "sdk_register";
    public static final String CHECK_VERSION = "check_version";
    public static final String CHECK_NETWORK = "check_network";
    public static final String DEVICE_INFO 	= "device_info";
    public static final String SDK_VERSION 	= "sdk_version";

    /**
     * INIT_END has the same value as ReportParams.PurchaseStage.INIT_END, so the two cannot be
     * told apart by the string alone.
     */
    public static final String INIT_END 	= "init_end";
    public static final String NETWORK 		= "network";

    public static final String PUSH_DIALOG  = "push_dialog";
    public static final String PUSH_CLICK   = "push_click";
    public static final String PUSH_STATE   = "push_state";

    public static final String REVIEW_DIALOG = "score_dialog";
    public static final String POPUP_SCORE_DIALOG = "score_log";
    /**
     * POPUP_SCORE_TCA_ACTION_ID and POPUP_SCORE_TCA_CREATE_ID hold camelCase keys rather than
     * snake_case event names, even though they sit with the score-dialog events.
     */
    public static final String POPUP_SCORE_TCA_ACTION_ID = "tcaActionId";
    public static final String POPUP_SCORE_TCA_CREATE_ID = "actionCreateId";
    public static final String APP_BACKGROUND   = "app_background";
    public static final String APP_FOREGROUND   = "app_foreground";
    public static final String APP_SCORE_CONFIG = "app_score_config";

    /*版本更新*/
    public static final String UPDATE_DIALOG	= "update_dialog";
    /**
     * THIRDPART is "third_part", with an underscore that the field name lacks.
     */
    public static final String CLOSE_WINDOW		= "close_window";
    public static final String SHOW_WINDOW		= "show_window";
    public static final String THIRDPART		= "third_part";
    public static final String GOOGLE			= "google";
    public static final String GIFT_REWARD    = "gift_reward";
    /*登录等过程控制相关日志*/
    public static final String CALL_LOGIN 		 = "call_login";
    public static final String CALL_BIND  		 = "call_bind";
    public static final String LOGIN_SUCCESS     = "login_success";
    public static final String LOGIN_FAILED      = "login_failed";
    public static final String PURCHASE_FAILED	 = "purchase_failed";
    public static final String PURCHASE_SUCCESS	 = "purchase_success";


    public static final String CUSTOM_NET_ERROR  	= "custom_net_error";
    public static final String CUSTOM_NET_DNS    	= "custom_net_dns";
    public static final String HOST_UPGRADE 		 = "reserveDomain";

    public static final String PLAY_LICENSING		= "play_licensing";
    public static final String VIDEO_COMPRESS		= "video_compress";
    public static final String SAFETYNET_ATTESTATION= "safetynet_attestation";

    public static final String GAME_FEEDBACK  = "complain_log";
    public static final String COMPLAIN_DIALOG = "complain_dialog";

    public static final String NET_ENCRYPT_FAILED = "net_encrypt_failed";
    public static final String NET_DECRYPT_FAILED = "net_decrypt_failed";

    /**
     * Only the values ("show_privacy", "privacy_kr_dialog", "pre_loginview") are reported, so the
     * field spellings can change without affecting reports.
     */
    public static final String SHOW_PPRIVACY  = "show_privacy";
    public static final String SHOW_KOREA_PPRIVACY  = "privacy_kr_dialog";
    public static final String SHOW_KOREA_PPRIVACY_LOGIN_DIALOG  = "pre_loginview";
    public static final String LOGINVIEW_OUTDSIDE_CLICK  = "loginview_outside_click";
    public static final String INVITE  = "invite";
    //首冲游戏事件
    public static final String FIRST_PURCHASE = "first_purchase";

    //预下载事件
    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String STORE = "store";
    /**
     * Success variants here and below end in "_succ" rather than "_success", unlike
     * PURCHASE_SUCCESS and LOGIN_SUCCESS above.
     */
    public static final String SHOW_IN_APP_PURCHASE_SUCC = "show_iap_msg_succ";

    public static final String FLOATVIEW = "floatview";

    //游戏分享
    public static final String SHARE = "share";

    /**
     * Five distinct age-check values, none of which repeats another event name in this class.
     */
    public static final String  ADULT_AGE = "adult_age";
    public static final String  UNDER_REQUIRED_AGE = "under_required_age";
    public static final String  WITH_PARENT_AGREEMENT = "with_parent_agreement";
    public static final String  WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";
    public static final String  NEED_PARENT_AGREEMENT_AGE = "need_parent_agreement_age";


    public static final String ONE_DOLLAR = "one_dollar";

    public static final String LOGIN_CACHE  = "login_cache";

    public static final String BIND_CALLBACK  = "bind_callback";

    public static final String LOGIN_CALLBACK  = "login_callback";

    public static final String WEB_LOAD_TIME    = "web_load_time";

    public static final String PRE_REGISTER = "pre_register";
    /**
     * PRE_REGISTER_SUCCESS follows the "_succ" suffix of the other success variants.
     */
    public static final String PRE_REGISTER_SUCCESS = "pre_register_succ";
    /**礼品卡购买流程*/
    public static final String GIFT_CARD_PURCHASE                   = "gift_card_purchase";
    public static final String GIFT_CARD_PURCHASE_SUCCESS           = "gift_card_purchase_succ";

    /**Play Points 购买流程*/
    public static final String PLAY_POINTS_PURCHASE = "play_points_purchase";
    public static final String PLAY_POINTS_PURCHASE_SUCCESS = "play_points_purchase_succ";

    /**
     * 反作弊验证失败
     */
    public static final String CAPTCHA_VERIFY_FAILED  = "captcha_verify_failed";
    /**
     * CAPTCHA_HTML_FAILED sits apart from CAPTCHA_VERIFY_FAILED and CAPTCHA_VERIFY_CANCEL but
     * shares their "captcha_" prefix.
     */
    public static final String CAPTCHA_HTML_FAILED  = "captcha_html_failed";

    /**
     *  用户取消点击反作弊
     */
    public static final String CAPTCHA_VERIFY_CANCEL  = "captcha_verify_cancel";
    public static final String ADD_SERVER  = "add_server";

    public static final String FINISH_ADD_SERVER = "finish_add_server";

    public static final String TAG	    = "tag";
    /**
     * MSG equals ReportParams.MSG, and HOST and BUTTON below equal their ReportParams namesakes,
     * so the same string can appear both as an event name and as a parameter key.
     */
    public static final String MSG      = "msg";

    public static final String VISIT    = "visit";

    public static final String HOST 			= "host";
    public static final String CONVERSION 		= "conversion";
    public static final String PLAY_TIME  		= "play_time";

    /**
     * ACTIVE_DAYS and BADWORD use camelCase values, like the ReportParams keys.
     */
    public static final String ACTIVE_DAYS 		= "activeDays";
    public static final String BADWORD 		= "badWord";

    public static final String WITHIN_DAYS_HIDE = "within_days_hide";
    /**
     * PURCHASE, LOGIN and REGISTER are bare words, distinct from PURCHASE_SUCCESS, LOGIN_SUCCESS
     * and SDK_REGISTER above.
     */
    public static final String PURCHASE		    = "purchase";
    public static final String CREATE_CHARACTER	= "create_character";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";

    public static final String WEBVIEW = "webview";
    /**
     * WEBVIEW_RETRY is WEBVIEW's value with a "_retry" suffix.
     */
    public static final String	WEBVIEW_RETRY = "webview_retry";
    public static final String BUTTON = "button";
    public static final String USER_CENTER   = "user_center";


}
