/*
 * Defines the parameter keys placed in event data maps alongside the EventName values, plus two
 * nested classes of stage values. Most keys are camelCase and some are snake_case (event_reason,
 * data_version, device_brand), so a key must be copied exactly. PurchaseStage lists a start and
 * end pair for each purchase step, and LoginStage lists single markers for the login flow.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 参数常量
 *
 */
public final class ReportParams {


    public static final String STAGE_ID     =  "stageId";
    public static final String STAGE        =  "stage";

    /**
     * EVENT_NAME is "eventName", the key AdjustForGameAnalytics reads from data to get the game
     * event, so data sent to that target needs this key set to a String.
     */
    public static final String EVENT_NAME					= "eventName";
    public static final String NAME      	  = "name";
    /**
     * EVENT_REASON keeps snake_case, while ERRORCODE and STATUSCODE use camelCase values that the
     * field names flatten.
     */
    public static final String EVENT_REASON    = "event_reason";
    public static final String ERRORCODE = "errorCode";

    public static final String DATA_VERSION				 		= "data_version";
    public static final String KEY 		= "key";
    public static final String STATUSCODE = "statusCode";

    public static final String OTHER_CODE = "otherCode";

    public static final String RESULT = "result";
    public static final String IS_ASYNC = "isAsync";
    public static final String DEVICE_BRAND = "device_brand";
    /**
     * ADBENABLED is "adbEnabled"; the field names here drop the word breaks that the camelCase
     * values keep.
     */
    public static final String ADBENABLED		  = "adbEnabled";



    public static final String STATUS  				= "status";

    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    /**
     * BUTTON has the same value as EventName.BUTTON, as do HOST and MSG below with their EventName
     * namesakes.
     */
    public static final String BUTTON = "button";


    /*支付上报事件时特殊参数*/
    public static final String FLOW_ID          = "flowId";
    /**
     * CO_PURCHASE_STATE is "purchaseState" without the "co" prefix its field has, while
     * CO_ORDER_ID and CO_PURCHASE_TOKEN keep it.
     */
    public static final String CO_ORDER_ID      = "coOrderId";
    public static final String PRODUCTID        = "productId";
    public static final String CO_PURCHASE_STATE= "purchaseState";
    public static final String CO_PURCHASE_TOKEN= "coPurchaseToken";



    public static final String EMULATOR				    = "emulator";
    public static final String GMSVERSION 				= "gmsVersion";
    public static final String GAMEVERSION 				= "gameVersion";
    public static final String DIAMONDS                 = "diamonds";
    /**
     * OPEATIONS holds "operations"; the value, not the field spelling, is what gets reported.
     */
    public static final String OPEATIONS                = "operations";
    public static final String HOST 					= "host";
    public static final String HOST_HEADER 				= "hostHeader";

    public static final String IS_ALLOW 				= "isAllow";
    public static final String ACTION_TYPE = "action_type";

    /**
     * HIDE_DAYS and SHOW_TIMES_IN_A_DAY are snake_case, like ACTION_TYPE above.
     */
    public static final String HIDE_DAYS    = "hide_days";
    public static final String SHOW_TIMES_IN_A_DAY    = "show_times_in_a_day";


    public static final String VIPLEVEL				 = "vipLevel";
    public static final String DIALOG_TAG            = "dialogTag";
    public static final String EVENT_KEY 					  = "eventKey";

    public static final String URL						     = "url";
    public static final String USER_TYPE			           = "userType";

    public static final String SEND_ID						   = "sendId";
    public static final String EVENT_ID						   = "eventId";
    public static final String EVENT_CODE						   = "eventCode";
    public static final String EVENT_VALUE				   = "eventValue";
    public static final String POINTS						   = "points";


    /*登录缓存*/
    public static final String CACHE_UID 					  = "uid";
    public static final String CACHE_LOGIN_TYPE 			  = "loginType";
    public static final String CACHE_OFFLINE_LOGIN            = "offlineLogin";
    public static final String CACHE_LOGIN_TOKEN 			  = "loginToken";
    public static final String CACHE_TIME 					  = "cacheTime";
    public static final String USE_CACHE_REASON			        = "reason";
    public static final String MAIN			        = "main";
    public static final String ROOT			        = "root";
    public static final String SPARE			        = "spare";

    /**
     * CAPTCHA_APP_ID is the all-lowercase "appid", unlike the camelCase keys around it.
     */
    public static final String CAPTCHA_APP_ID	     = "appid";



    public static final String MSG   						= "msg";



    public static final String PRIVACY_DIALOG_TYPE		= "privacyDialogType";

    public static final String FAILED_COUNT             = "failedCount";

    /**
     * SDK_BTN_ID is snake_case, while its neighbours SDK_TRANS_ID and SDK_ORDER_ID are camelCase.
     */
    public static final String SDK_BTN_ID 	= "sdk_btn_id";
    public static final String SDK_TRANS_ID = "sdkTransId";
    public static final String SDK_ORDER_ID = "sdkOrderId";

    public static final String POPUP_EVENT 					  = "popupEvent";
    /**
     * POPUP_TCA_ACTION_ID is "popupTcaActionId", a different string from
     * EventName.POPUP_SCORE_TCA_ACTION_ID ("tcaActionId").
     */
    public static final String POPUP_TCA_ACTION_ID 				  = "popupTcaActionId";
    public static final String POPUP_EVENT_VALUE 			  = "popupEventValue";
    public static final String POPUPIDS			        = "popupIds";

    /**
     * Each purchase step has both a "_start" and an "_end" value, and every value in this class is
     * distinct.
     */
    public static final class PurchaseStage{
        /* 初始化 */
        public static final String INIT_START = "init_start";
        /**
         * INIT_END matches EventName.INIT_END exactly.
         */
        public static final String INIT_END = "init_end";

        /* 查询商品 */
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String QUERY_PRODUCT_END = "query_product_end";

        /* 购买行为 */
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";

        /* 订单ID获取 */
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String GET_ORDERID_END = "get_orderid_end";

        /* 查询订单 */
        public static final String QUERY_PURCHASE_START = "query_purchase_start";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";


        public static final String DELIVER_START = "deliver_start";
        public static final String DELIVER_END = "deliver_end";

        public static final String ACKNOWLEDGE_START = "acknowledge_start";
        public static final String ACKNOWLEDGE_END = "acknowledge_end";


        public static final String CONSUME_START = "consume_start";
        public static final String CONSUME_END = "consume_end";


        public static final String RESUPPLY_START = "resupply_start";
        public static final String RESUPPLY_END = "resupply_end";

    }

    /**
     * Login stages are single markers: LOGIN_START has no matching end value, and the others carry
     * no start or end suffix.
     */
    public static final class LoginStage{
        public static final String LOGIN_START = "login_start";
        public static final String SHOW_PRIVACY_DIALOG = "show_privacy_dialog";
        public static final String REQUEST_LOGIN_API = "request_login_api";
        public static final String THIRD_AUTH = "third_auth";
        public static final String LOGIN_VIEW = "login_view";
    }

}
