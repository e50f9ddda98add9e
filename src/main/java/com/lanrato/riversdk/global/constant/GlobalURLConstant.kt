/*
 * Collects the relative endpoint and page paths the SDK uses and builds a full URL from each one
 * on demand. Every URL property is a getter with no backing field, so each read calls
 * HostDRManager.getInstance().getURL with a DomainFunction selector and a path. The result follows
 * whatever state the manager holds at that moment, and nothing is cached here. Public const
 * strings hold bare names and some shared paths, and private vals hold the other paths. The one
 * mutable path, behind EMAIL_CODE, is shared by every caller of this singleton object.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.net.host.dr.model.DomainFunction

/**
 * Reading a const member does not initialize this object, because the compiler inlines the value
 * at the call site. Reading any getter does initialize it, and that runs the private path
 * initializers once.
 */
object GlobalURLConstant {
    const val BACKSTOP_DOMAIN = "203.0.113.1"
    /**
     * These are bare name strings, not paths. Within this object only VGM is read, by isVGM; the
     * rest are published as compile-time constants for other code.
     */
    const val GABRES = "gabres"
    const val SUPERFASTGAME = "superfastgame"
    const val METADATA = "metadata"
    const val SUPERGAMESKY = "supergamesky"
    const val OLGAMEVN = "olgamevn"
    const val XXZGLOBAL = "xxzglobal"
    /**
     * These are read by sDKFingerprintUrl, envRiskScoreUrl and sdkStartupUrl near the end of the
     * object. Because they are const, any module that used one keeps the old value until it is
     * recompiled.
     */
    const val DM_FP = "dm/fp"
    const val DM_RS = "dm/rs"
    const val SDK_STARTUP = "sdk/startup"
    const val GCOLLECT = "gcollect"
    const val GCOLLECTDATA = "gcollectdata"
    const val GPASSPORT = "gpassport"
    const val GEVENTS = "geventsapi"
    const val GFBAPPS = "gfbapps"
    const val GAMES37 = "37games"
    const val VGM = "vgm"
    const val MORROCSTUDIO = "morrocstudio"
    const val GSUPPORT = "gsupport"
    const val GSTORE = "gstore"
    /**
     * These feed reportServerUrl, guestLoginUrl, normalLoginUrl and dirLoginUrl, all of which pass
     * selector PASSPORT.
     */
    const val ADD_SERVER = "add_server"
    const val DIRECT_LOGIN = "direct_login"
    const val SDK_LOGIN = "login/sdk_login"
    const val DIRLOGIN = "login/dirLogin"

    /**
     * These are resolved with selector PASSPORT in servicesUrl and privacyUrl. The vGM-prefixed privacy
     * and service pages further down use selector WEB.
     */
    const val TERMS = "center/servicePrivicy/service"
    const val PRIVACY = "center/servicePrivicy/privicy"

    //用户补完
    const val COMPLETION_VN_USER_INFO = "/center/user_info/completion_url"

    //third Login
    const val WEB_FB_LOGIN = "web_facebook/sdk_login"
    /**
     * These paths differ from facebookLoginPath and twitterLoginPath only by the web_ prefix, so
     * the web and plain login routes stay separate endpoints with the same selector.
     */
    const val WEB_FB_BIND = "web_facebook/sdk_bind"
    const val WEB_TWITTER_LOGIN = "web_twitter/sdk_login"
    const val WEB_TWITTER_BIND = "web_twitter/sdk_bind"

    // faq
    private val faqPagePath = "platform/support.html#/mylist"
    /**
     * Every .html page path in this object is passed with selector WEB. The text after # is a URI
     * fragment, which per the URI standard stays on the client and is not sent in the HTTP
     * request.
     */
    val fAQUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.WEB, faqPagePath)

    // 悬浮窗数据采集
    private val floatViewCollectDataPath = "ps.gif"
    /**
     * Within this object, this is the only caller of selector COLLECTDATA. It has no declared type, so its
     * type is whatever getURL returns.
     */
    val floatViewCollectDataUrl
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.COLLECTDATA, floatViewCollectDataPath)

    // 版本检查
    private val appUpgradePath = "startup_login_cv"
    /**
     * Selector PASSPORT is shared by the login, registration, bind, unbind and report endpoints below.
     * Which host it yields is decided entirely inside getURL.
     */
    val appUpgradeUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, appUpgradePath)

    // install
    private val installInfoPath = "install_info"
    val installUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, installInfoPath)

    // 游戏验证
    private val gameVerifyPath = "game_verify"


    // 创建角色上报
    private val createCharacterPath = "create_character"
    /**
     * This is built fresh on each read, like every URL here, so a caller that keeps the returned
     * string will not see later host changes.
     */
    val reportCreateCharacterUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, createCharacterPath)

    // web用户中心
    private val userCenterPagePath = "platform/passport.html#/home"
    val userCenterUrl
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.WEB, userCenterPagePath)

    // 新版用户中心
    private val userCenterV2PagePath = "platform/officialPassport.html#/"
    /**
     * This differs from userCenterUrl only in the .html file, and its fragment is the bare root
     * "#/".
     */
    val userCenterUrlV2
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.WEB, userCenterV2PagePath)

    // 注册
    private val registerPath = "register/sdk_register"
    val registerUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, registerPath)

    // facebook第三方登录（传统）
    private val facebookLoginPath = "facebook/sdk_login"
    val fBLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, facebookLoginPath)

    // findPwd
    private val findPwdPagePath = "platform/passport.html#/findPwd"
    val findPwdUrl
        get() = HostDRManager.getInstance().getURL(DomainFunction.WEB, findPwdPagePath)

    // google第三方登录（传统）
    private val googleLoginPath = "google/sdk_login"
    val gPLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, googleLoginPath)

    // 第三方支付选择页面
    private val thirdPaySelectPagePath = "platform/store.html#/select"
    val thirdPaySelectUrl
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.WEB, thirdPaySelectPagePath)

    // 第三方支付页面
    private val thirdPayPagePath = "platform/store.html#/pay"
    val thirdPayPageUrl
        get() = HostDRManager.getInstance().getURL(DomainFunction.WEB, thirdPayPagePath)

    // 游客登录
    private val googleCasualLoginPath = "google/sdk_login_v2"
    /**
     * This and gPLoginUrl pass the same selector and differ only in the _v2 path suffix. The same
     * holds for fBCasualLoginUrl and fBLoginUrl.
     */
    val gPCasualLoginUrl: String
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.PASSPORT, googleCasualLoginPath)

    // 游客登录
    private val facebookCasualLoginPath = "facebook/sdk_login_v2"
    val fBCasualLoginUrl: String
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.PASSPORT, facebookCasualLoginPath)

    private val installServicePagePath = "platform/passport.html#/installService"
    val installServiceUrl
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.WEB, installServicePagePath)

    /**
     * This field is declared above its comment, but the comment describes migrateCodeLoginUrl, the
     * getter that reads the field.
     */
    private val migrateCodePath = "migrate_code"

    // 迁移码登录
    val migrateCodeLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, migrateCodePath)

    private val floatViewSdkExecutePath = "river_sdk/execute"
    /**
     * Selector EVENTS_API groups the sdkInit, game_message, gameButton, webview_op and river_sdk paths in
     * this object.
     */
    val floatViewSdkExecuteUrl
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, floatViewSdkExecutePath)

    // twitter第三方登录（传统）
    private val twitterLoginPath = "twitter/sdk_login"
    val tWLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, twitterLoginPath)

    //Naver第三方登录（传统）
    private val naverLoginPath = "naver/sdk_login"
    val naverLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, naverLoginPath)

    private val huaweiLoginPath = "hw_login/sdk_login"
    val hWLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, huaweiLoginPath)

    // 发送firebase token
    private val reportFirebaseTokenPath = "game_message/collect_token"
    /**
     * This and reportNotificationClickUrl share the game_message prefix and selector EVENTS_API, and differ
     * only in the last path segment.
     */
    val reportFirebaseTokenUrl: String
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.EVENTS_API, reportFirebaseTokenPath)

    // 上报Notification
    private val notificationClickPath = "game_message/open_times"
    val reportNotificationClickUrl: String
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.EVENTS_API, notificationClickPath)

    // line第三方登录（传统）
    private val lineLoginPath = "line/sdk_login"
    val lineLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, lineLoginPath)

    // gameButtonClick
    private val gameButtonClickPath = "gameButton/clickCallback"
    val gameButtonClickUrl: String
        get() = HostDRManager.getInstance()
            .getURL(DomainFunction.EVENTS_API, gameButtonClickPath)

    // vk第三方登录（传统）
    private val vkLoginPath = "vk/sdk_login"
    val vKLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, vkLoginPath)

    // gameButtonList
    private val gameButtonListPath = "gameButton/buttonList"
    val gameButtonListUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, gameButtonListPath)

    // dmm模拟器登录
    private val dmmLoginPath = "dmm_emulator_login/emulator_login"
    val dMMLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, dmmLoginPath)

    private val penetrateUploadPath = "td/upload"
    /**
     * Selector COLLECT is shared with hardwareReportUrl, uploadOfflineDataUrl, sDKFingerprintUrl and
     * envRiskScoreUrl. The name lacks the Url suffix, but it returns a URL string like the others.
     */
    val penetrateUpload: String
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.COLLECT, penetrateUploadPath)

    // auto login V2
    private val autoLoginV2Path = "auto_login_v2/sdk_login"
    val autoLoginV2Url: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, autoLoginV2Path)

    //webview download
    private val webViewPullPath = "webview_op/pull"
    val webViewPullUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, webViewPullPath)

    //Google Play Games
    private val pgsLoginPath = "pgs/sdk_login"
    val pGSLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, pgsLoginPath)

    // 获取验证码
    private var sendEmailCodePath = "email_login/send_ebl"

    /**
     * This reads sendEmailCodePath on every call, so a value assigned through EMAIL_CODE is used
     * from the next read on.
     */
    val sendEmailCodeUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, sendEmailCodePath)

    /**
     * This exposes the mutable email code path. Java callers see it as getEMAIL_CODE and
     * setEMAIL_CODE. For example, after EMAIL_CODE = "a/b", sendEmailCodeUrl returns getURL(DomainFunction.PASSPORT,
     * "a/b") until the path is set again.
     */
    var EMAIL_CODE: String
        get() = sendEmailCodePath
        set(value) {
            // The value is stored with no checks, and this setter is the only place in the object
            // that writes the field.
            sendEmailCodePath = value
        }

    private val vgmPrivacyPath = "privicy/vn.html"
    val vGMPrivacyUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.WEB, vgmPrivacyPath)

    private val emailLoginPath = "email_login/sdk_login"
    val emailLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, emailLoginPath)

    private val vgmServicesPath = "service/vn.html"
    val vGMServicesUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.WEB, vgmServicesPath)

    /**
     * Kotlin's == is null-safe equals, so this is false when brandSLD is null or differs in case,
     * for example "VGM" versus "vgm". It is evaluated again on every read. Because the name starts
     * with "is", Java sees the getter as isVGM().
     */
    val isVGM: Boolean
        get() = VGM == HostDRManager.getInstance().brandSLD

    //write info
    private val writeInfoPagePath = "platform/passport.html#/registProfile"
    val writeInfoUrl: String
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.WEB, writeInfoPagePath)

    // 手机登录
    private val phoneLoginPath = "phone_login/sdk_login"
    val phoneLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, phoneLoginPath)
    // 发送手机验证码
    private val sendPhoneCodePath = "phone_login/send_ebl"
    /**
     * This shares the send_ebl suffix with the email code path, but the path is a fixed val, so
     * EMAIL_CODE never changes it.
     */
    val sendPhoneCodeUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, sendPhoneCodePath)

    //韩国隐私条款URL
    private val koreaPrivacyPagePath = "platform/terms.html#/"
    val koreaPrivacyUrl: String
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.WEB, koreaPrivacyPagePath)

    //checkTca api
    private val tcaInterceptedPath = "sdkInit/checkTca"
    /**
     * This uses selector EVENTS_API, like the other sdkInit paths read further down.
     */
    val tCAInterceptedUrl: String
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, tcaInterceptedPath)

    /**
     * Each sign-in provider has sdk_login, sdk_bind and sdk_unbind paths under one prefix, for
     * example google/sdk_login, google/sdk_bind and google/sdk_unbind. All of them pass selector
     * PASSPORT, so only the final segment tells them apart.
     */
    private val googleBindPath = "google/sdk_bind"
    val bindGPUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, googleBindPath)

    private val hardwareReportPath = "hardware/report"
    val hardwareReportUrl: String
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.COLLECT, hardwareReportPath)

    private val facebookBindPath = "facebook/sdk_bind"
    val bindFBUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, facebookBindPath)

    private val phoneLoginConfigPath = "sdk/phone_login/check"
    /**
     * Within this object, selector METADATA is shared only with sdkStartupUrl.
     */
    val phoneLoginConfig: String
        get() =
            HostDRManager.getInstance()
                .getURL(DomainFunction.METADATA, phoneLoginConfigPath)

    private val twitterBindPath = "twitter/sdk_bind"
    val bindTWUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, twitterBindPath)

    private val uploadOfflineDataPath = "offline/upload"
    val uploadOfflineDataUrl: String
        get() =
            HostDRManager.getInstance().getURL(DomainFunction.COLLECT, uploadOfflineDataPath)

    private val lineBindPath = "line/sdk_bind"
    val bindLineUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, lineBindPath)

    private val dmaServicesPath = "platform/dma.html"
    val dMAServicesUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.WEB, dmaServicesPath)

    private val naverBindPath = "naver/sdk_bind"
    val bindNaverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, naverBindPath)

    private val huaweiBindPath = "hw_login/sdk_bind"
    val bindHWUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, huaweiBindPath)

    private val vkBindPath = "vk/sdk_bind"
    val bindVKUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, vkBindPath)

    private val pgsBindPath = "pgs/sdk_bind"
    val bindPGSUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, pgsBindPath)

    private val googleUnbindPath = "google/sdk_unbind"
    val unBindGPUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, googleUnbindPath)

    private val facebookUnbindPath = "facebook/sdk_unbind"
    val unBindFBUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, facebookUnbindPath)

    private val twitterUnbindPath = "twitter/sdk_unbind"
    val unBindTWUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, twitterUnbindPath)

    private val lineUnbindPath = "line/sdk_unbind"
    val unBindLineUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, lineUnbindPath)

    private val naverUnbindPath = "naver/sdk_unbind"
    val unBindNaverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, naverUnbindPath)

    private val huaweiUnbindPath = "hw_login/sdk_unbind"
    val unBindHWUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, huaweiUnbindPath)

    private val vkUnbindPath = "vk/sdk_unbind"
    val unBindVKUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, vkUnbindPath)

    private val isMobileOpenPath = "isMobileOpen2"
    /**
     * A Kotlin property whose name starts with "is" otherwise gets a JVM getter with the same
     * name, isMobileOpenUrl(). This annotation makes Java callers use getIsMobileOpenUrl()
     * instead.
     */
    @get:JvmName("getIsMobileOpenUrl")
    val isMobileOpenUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, isMobileOpenPath)

    /**
     * Every store purchase path passes selector STORE, as does isMobileOpenUrl. The Async variants
     * differ from their plain pairs only by the Async suffix on the path.
     */
    private val googlePlaySubmitPath = "google_play/submit"
    val gPSubmitUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, googlePlaySubmitPath)

    private val googlePlaySubmitAsyncPath = "google_play/submitAsync"
    val gPSubmitAsyncUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, googlePlaySubmitAsyncPath)

    private val googlePlayCallbackPath = "google_play/callback"
    /**
     * The Deliver getters for each store are built from that store's callback path, not from a
     * path named deliver.
     */
    val gPDeliverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, googlePlayCallbackPath)

    private val googlePlayCallbackAsyncPath = "google_play/callbackAsync"
    val gPDeliverAsyncUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, googlePlayCallbackAsyncPath)

    private val oneStoreSubmitPath = "one_store/submit"
    val oneSubmitUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, oneStoreSubmitPath)

    /**
     * This one store's callback path ends in _v5, while its submit path carries no version.
     */
    private val oneStoreCallbackPath = "one_store/callback_v5"
    val oneDeliverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, oneStoreCallbackPath)

    private val amazonSubmitPath = "amazon/submit"
    /**
     * Despite its name, this resolves the amazon/submit path. amazonDeliverUrl covers the
     * callback.
     */
    val amazonUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, amazonSubmitPath)

    private val amazonDeliverPath = "amazon/callback"
    val amazonDeliverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, amazonDeliverPath)

    private val huaweiSubmitPath = "hms/submit"
    val huaweiSubmitUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, huaweiSubmitPath)

    private val huaweiCallbackPath = "hms/callback"
    val huaweiDeliverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, huaweiCallbackPath)

    private val samsungSubmitPath = "samsung/submit"
    val samsungSubmitUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, samsungSubmitPath)

    private val samsungCallbackPath = "samsung/callback"
    val samsungDeliverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, samsungCallbackPath)

    private val dmmSubmitPath = "dmm_recibo/submit"
    val dMMSubmitUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, dmmSubmitPath)

    private val dmmCallbackPath = "dmm_recibo/callback"
    val dMMDeliverUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.STORE, dmmCallbackPath)

    /**
     * The sdkInit root and its enterServer and reserveDomain sub-paths are written inline here
     * rather than held in named fields. All of them pass selector EVENTS_API.
     */
    val apiUnionInitUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, "sdkInit")

    val apiUnionEnterServerUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, "sdkInit/enterServer")

    val hostUpdatedUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.EVENTS_API, "sdkInit/reserveDomain")

    val dirLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, DIRLOGIN)

    val normalLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, SDK_LOGIN)

    val guestLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, DIRECT_LOGIN)

    val reportServerUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, ADD_SERVER)

    val privacyUrl
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, PRIVACY)

    val servicesUrl
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, TERMS)

    /**
     * COMPLETION_VN_USER_INFO is passed exactly as written, leading slash included, so how it
     * joins the host depends on getURL.
     */
    val userCompletionUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, COMPLETION_VN_USER_INFO)

    val webFBLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, WEB_FB_LOGIN)

    val webFBBindUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, WEB_FB_BIND)

    val webTWLoginUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, WEB_TWITTER_LOGIN)

    val webTWBindUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.PASSPORT, WEB_TWITTER_BIND)

    /**
     * This and envRiskScoreUrl share the dm/ prefix and selector COLLECT, and differ only in the final
     * segment.
     */
    val sDKFingerprintUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.COLLECT, DM_FP)

    val envRiskScoreUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.COLLECT, DM_RS)

    /**
     * This pairs selector METADATA with SDK_STARTUP, the same selector phoneLoginConfig uses for its
     * path.
     */
    val sdkStartupUrl: String
        get() = HostDRManager.getInstance().getURL(DomainFunction.METADATA, SDK_STARTUP)

}
