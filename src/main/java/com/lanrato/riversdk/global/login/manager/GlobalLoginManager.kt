/*
 * Routes every login-related call through one lazily created login handler and caches it for the
 * life of the process. getLoginManager picks that handler from the configured or remembered user
 * mode, and almost every public method forwards to it, wrapping callback-style work in
 * suspendCoroutine where a suspend result is needed. A subscription set up when the object is
 * first touched reacts to successful LOGIN events with the welcome toast and a follow-up page.
 * logout and switchPlatAccount post LOGOUT and SWITCH_ACCOUNT events on success. buildGameParams
 * turns server fields and SDK singletons into the map handed back to the game, and a shared
 * counter triggers a reset-password dialog after repeated failures.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.callback.BaseCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.privacy.PrivacyCallback
import com.lanrato.riversdk.core.privacy.PrivacyEvent
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.DMMLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.DirectLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.KoreaPrivacyLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.LeisureLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.NormalLoginImpl
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.model.toBool
import com.lanrato.riversdk.global.pgs.AutoLoginDecorator
import com.lanrato.riversdk.global.privacy.AgePrivacyProcesser
import com.lanrato.riversdk.global.privacy.GamePrivacyProcesser
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.view.Callback
import com.lanrato.riversdk.global.view.TransFullScreenDialog
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.json.JSONException
import org.json.JSONObject

/**
 * 统一的登录管理类
 * */
@RiverLogger
object GlobalLoginManager {

    const val TAG = "GlobalLoginManager"
    /**
     * With a value of 4, the dialog in showDialogWhenLoginFailTooMany appears on every fourth
     * call, because the counter is reset each time it fires.
     */
    private const val MAX_LOGIN_FAIL_COUNT = 4
    /**
     * Shared across all callers and only reset inside showDialogWhenLoginFailTooMany after its
     * dialog is shown. Nothing else here clears it.
     */
    private var loginFailCount = 0
    /**
     * Stays null until the first getLoginManager call and is never reassigned afterwards in this
     * object. A later change of user mode therefore does not swap the handler.
     */
    private var loginManager: BaseLoginImpl? = null

    /**
     * Runs once, when the object is first accessed, so the LOGIN subscription exists only from
     * that moment on.
     */
    init {
        LogHelper.d(TAG,"<clinit>")
        RiverEventBus.subscribe(object : ISubscriber<SDKEvent>(ThreadMode.MAIN, "LOGIN", false, false, 100L) {
            override fun onReceive(t: SDKEvent) {
                // Only event code 1 is acted on. Any other code is ignored.
                if (t.code == 1) {
                    // The current activity may already be finishing or null, so nothing is shown
                    // unless isValidActivity accepts it.
                    RiverSDKApplicationProxy.getCurrentActivity().apply {
                        LogHelper.i(RiverSDKApplicationProxy.TAG, "getCurrentActivity:$this")
                        if (CommonUtils.isValidActivity(this)) {
                            showWelcomeToast(this, null)
                            // The welcome toast always comes first. After it, a NEED_COMPLETE of
                            // "1" shows the user-info dialog and skips the custom dialog, so the
                            // two never appear together.
                            if ("1" == t.params["NEED_COMPLETE"] as String?) {
                                showWriteUserInfoPage(this)
                            } else if (CustomDialogManager.showAfterLogin(this)) {
                                CustomDialogManager.getInstance().showDialog(this)
                            }
                        }
                    }
                }
            }
        })
    }


    /**
     * 检查韩国隐私声明模式设置
     * */
    private fun isKoreaPrivacyMode(): Boolean {
        LogHelper.d(TAG,"isKoreaPrivacyMode")
        // If showPreLoginView is null, the safe call yields null, which is not true, so the method
        // returns false.
        val isShowPreloginView = GlobalUserInformation.getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).showPreLoginView
        // Both conditions must hold. The setting has to convert to true and the locale has to
        // equal 6, otherwise the normal handler is used.
        return isShowPreloginView?.toBool() == true && UserInformation.getInstance().appLocale == 6
    }

    /**
     * 获取SDK方式登录管理类
     * */
    @Synchronized
    fun getLoginManager() : BaseLoginImpl {
        // @Synchronized makes concurrent first calls build a single handler instead of racing to
        // assign loginManager.
        LogHelper.d(TAG,"getLoginManager")
        if (loginManager == null) {
            // A mode from the SDK settings takes priority. Only when it is empty does the value
            // persisted by an earlier run apply.
            var userMode = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).userMode
            if (StringVerifyUtil.isEmpty(userMode)) { // 本地不存在SDK方式配置,获取上次的登录方式
                userMode = GlobalLoginDao.getUserMode(RiverSDKApplicationProxy.getContext())
            } else {
                // Persisting the configured mode lets a later start without that setting fall back
                // to the same handler type.
                GlobalLoginDao.setUserMode(RiverSDKApplicationProxy.getContext(),userMode) // 存在SDK方式配置,记录此次SDK登录方式
            }
            // At least one source must give a non-null mode, since !! throws otherwise. An empty
            // persisted string still reaches the factory and ends in its leisure or direct branch.
            loginManager = LoginManagerFactory().getLoginManager(userMode!!)
        }
        return loginManager as BaseLoginImpl
    }

    /**
     * 获取登录方式对应的管理类
     * */
    class LoginManagerFactory {
        /**
         * 根据不同的登录方式,获取对应的登录管理类
         * */
        fun getLoginManager (userMode: String) : BaseLoginImpl {
            // Branches are tried in order, so the leisure flag matters only for modes other than
            // "1" and "3". For example, mode "2" with isOpenLeisureMode true yields
            // LeisureLoginImpl, while mode "1" ignores that flag entirely.
            return when {
                userMode == "1" -> {
                    if (isKoreaPrivacyMode()) {
                        KoreaPrivacyLoginImpl() // 韩国隐私式登录
                    } else {
                        NormalLoginImpl() // 通用登录
                    }
                }
                userMode == "3" -> {
                    DMMLoginImpl()
                }
                LoginCacheManager.isOpenLeisureMode() -> {
                    LeisureLoginImpl()
                }
                else -> {
                    DirectLoginImpl() // 直接登录
                }
            }
        }
    }


    /**
     * 自动登录
     * */
    suspend fun autoLogin(activity: Activity): MapServerResponse {
        LogHelper.d(TAG, "autoLogin activity=$activity")
        // Suspends until MapResultCallback resumes the continuation. The auto-login flow must
        // report exactly once, because a second resume throws IllegalStateException and no report
        // leaves the caller suspended.
        return suspendCoroutine {
            RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
            // A new AutoLoginDecorator wraps the cached handler on every call, so no decorator
            // state survives between auto-login attempts.
            AutoLoginDecorator(getLoginManager()).autoLogin(activity, MapResultCallback(it))
        }
    }

    /**
     * 执行登录动作
     **/
    suspend fun doLoginAction (activity: Activity, userType: UserType, bundle: DataBundle?): MapServerResponse {
        LogHelper.d(TAG,"doLoginAction activity=$activity userType=$userType bundle=$bundle")
        // Unlike autoLogin, the start event here carries the user type. The handler's own suspend
        // doLoginAction is awaited directly, with no callback bridge.
        RiverDataMonitor.getInstance().trackLoginStatus(
            "login_start",
            HashMap<String, Any>(4).apply {
                put("userType",userType.toString())
            }
        )
        return getLoginManager().doLoginAction(activity, userType, bundle)
    }

    /**
     * 回调通用参数给游戏
     * */
    fun callback2Game(serverParams: Map<String, String?>, callback: BaseCallback?) {
        LogHelper.d(TAG, "callback2Game serverParams=$serverParams callback=$callback")
        // Result code is always 1. With a null callback the safe call skips buildGameParams too,
        // so nothing is built or delivered.
        callback?.onResult(1, buildGameParams(serverParams))
    }

    /**
     * 构造登录成功回调给游戏的参数
     * */
    private fun buildGameParams(map : Map<String, String?>): Map<String, String?> {
        LogHelper.d(TAG, "constructCallback2GameMap \$this\$constructCallback2GameMap=$map")
        // The nested with blocks let bare names such as deviceType, gpid, sdkConfigMap and
        // isBindFacebook resolve against GlobalUserInformation first, then UserInformation, then
        // SDKInformation.
        val gameMap = HashMap<String, String?>(32)
        with(SDKInformation.getInstance()) {
            with(UserInformation.getInstance()) {
                with(GlobalUserInformation) {
                    // Server keys (USER_TYPE, UID, GAME_TOKEN) are renamed to the game-facing
                    // keys. A key missing from the server map becomes a null value, not an absent
                    // entry.
                    gameMap["userType"] = map["USER_TYPE"] // 用户类型
                    gameMap["msg"] = map["msg"] // 返回的消息内容
                    gameMap["userId"] = map["UID"] // UserId
                    gameMap["sign"] = map["GAME_TOKEN"]
                    gameMap["timeStamp"] = map["TIMESTAMP"]
                    gameMap["device"] = deviceType // 设备号
                    gameMap["gameCode"] = sdkConfigMap.getStringData("GAMECODE") // 游戏标识
                    // SID is the only server field defaulted to an empty string instead of null.
                    gameMap["SID"] = map["SID"] ?: ""
                    val pid = map["PID"]
                    // An empty or missing PID falls back to the RiverSDK.Pid metadata. For
                    // example, PID "" or no PID both use the metadata value, while "abc" is passed
                    // on unchanged.
                    gameMap["pid"] =
                        if (pid.isNullOrEmpty()) {
                            metaDataBundle.getStringData("RiverSDK.Pid") // 发行渠道
                        } else {
                            pid
                        }
                    gameMap["gid"] = sdkConfigMap.getStringData("PRODUCTID") // 游戏标识
                    gameMap["uniqueId"] = gpid
                    gameMap["afid"] = ADPlugin.getInstance().apps
                    gameMap["channelId"] = metaDataBundle.getStringData("RiverSDK.PublishPlatform") // 渠道ID

                    // Binding flags and names are read from the user-info singletons at call time,
                    // not from the server map, so they reflect whatever those objects currently
                    // hold.
                    gameMap["is_gp_bind"] = isBindGooglePlay()
                    gameMap["gp_name"] = getGpName()
                    gameMap["is_fb_bind"] = isBindFacebook()
                    gameMap["fb_name"] = getFbName()
                    gameMap["is_tw_bind"] = isBindTwitter()
                    gameMap["tw_name"] = getTwName()
                    gameMap["is_line_bind"] = isBindLine()
                    gameMap["line_name"] = getLineName()
                    gameMap["is_naver_bind"] = isBindNaver()
                    gameMap["naver_name"] = getNaverName()
                    gameMap["is_third_bind"] = isBindThird()

                    gameMap["is_upgrade"] = map["IS_UPGRADE"]
                    gameMap["upgrade_name"] = map["UPGRADE_NAME"]
                    gameMap["remark"] = map["REMARK"]
                    // The UID passed in may be null when the server map lacks it. The result is
                    // stringified, so the game receives text rather than a boolean.
                    gameMap["fromPreRegister"] =
                        getPreRegisterStatus(map["UID"]).toString()

                    gameMap["area"] = map["AREA"]
                    gameMap["NEED_COMPLETE"] = map["NEED_COMPLETE"]
                    gameMap["fbid"] = map["fbid"]

                    // Passed through under the same keys they had in the server map.
                    gameMap["isUidChanged"] = map["isUidChanged"]
                    gameMap["cachedLoginTypes"] = map["cachedLoginTypes"]
                }
            }
        }
        return gameMap
    }

    /**
     * 登录模块清理工具类
     * */
    fun clearLoginInfo(context: Context?) {
        LogHelper.d(TAG, "clearLoginInfo context=$context")
        // In-memory user state in both singletons is cleared before the persisted login data. The
        // persisted side also turns the auto-login flag off and stores NULL_TYPE as the user type.
        UserInformation.getInstance().resetUserInformation()
        GlobalUserInformation.resetUserInformation()
        GlobalLoginDao.run {
            clearRealtimeLoginData(context)
            setAutoLoginFlag(context, false)
            setUserType(context, UserType.NULL_TYPE)
        }
    }

    /**
     * 释放资源
     * */
    fun dispose(activity: Activity?) {
        LogHelper.d(TAG, "dispose activity=$activity")
        // Hands the handler the application context, or null when activity is null. If no handler
        // exists yet, getLoginManager creates one just to dispose it.
        getLoginManager().dispose(activity?.applicationContext)
    }

    /**
     * 退出当前用户登录
     * */
    suspend fun logout(context: Context?, userType: UserType?): MapServerResponse {
        LogHelper.d(TAG, "logout context=$context userType=$userType")
        // When no user is logged in, the call returns code 0 with a localized message and never
        // reaches the handler or posts any event.
        if (UserInformation.getInstance().loginStatus.not()) {
            return MapServerResponse(
                0,
                ResourceUtils.getString(context, "g1_toast_login_info")
            )
        }
        // A null userType means the current user's type is logged out.
        val logoutUserType = userType ?: UserInformation.getInstance().curUserType
        val response = getLoginManager().logout(context, logoutUserType)
        if (response.isSuccess()) {
            // On success the lifecycle callbacks run before the LOGOUT event is posted. A
            // successful response must carry a non-null payload, because data!! throws otherwise.
            RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDKLifecycleCallback.LOGOUT_STAGE)
            RiverEventBus.post(
                EventMessage(
                    "LOGOUT",
                    SDKEvent(
                        response.code,
                        "success",
                        response.data!!
                    )
                )
            )
        }
        return response
    }

    /**
     * 平台登出
     * */
    suspend fun platformLogout(context: Context?, userType: UserType): MapServerResponse {
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType")
        // Unlike logout, this performs no login-status check and posts no event. switchPlatAccount
        // relies on that when it logs out before logging in again.
        return getLoginManager().platformLogout(context, userType)
    }


    /**
     * 显示SDK页面入口
     * */
    fun presentLoginView(activity: Activity) {
        LogHelper.d(TAG, "presentLoginView activity=$activity")
        // Records the same login_start event as autoLogin, with empty parameters, before the
        // handler shows its entry view.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
        getLoginManager().presentLoginView(activity)
    }

    /**
     * 注册
     * */
    fun register(
        activity: Activity,
        account: String,
        pwd: String,
        callback: ResultCallback<Map<String, String>>
    ) {
        LogHelper.d(TAG, "register activity=$activity account=$account callback=$callback")
        // Account and password travel to the handler inside a DataBundle under LOGIN_USERNAME and
        // LOGIN_PWD. The log line above leaves pwd out.
        getLoginManager().register(
            activity, DataBundle(4).apply {
                putStringData("LOGIN_USERNAME", account)
                putStringData("LOGIN_PWD", pwd)
            }, callback
        )
    }

    /**
     * 验证码
     * */
    fun sendEmailVerifyCode(
        activity: Activity,
        account: String?,
        callback: ResultCallback<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "sendEmailVerifyCode activity=$activity account=$account callback=$callback"
        )
        getLoginManager().sendEmailVerifyCode(
            activity,
            DataBundle().apply {
                // A null account is still stored under LOGIN_PLATFORM_ACCOUNT. Handling it is up
                // to the handler.
                putStringData("LOGIN_PLATFORM_ACCOUNT", account)
            },
            callback
        )
    }

    /**
     * 发送手机验证码
     * */
    fun sendPhoneVerifyCode(
        activity: Activity,
        phone: String?,
        areaCode: String?,
        callback: ResultCallback<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "sendPhoneVerifyCode activity=$activity phone=$phone areaCode=$areaCode callback=$callback"
        )
        getLoginManager().sendPhoneVerifyCode(
            activity,
            DataBundle().apply {
                // The phone number reuses the LOGIN_PLATFORM_ACCOUNT key used for email, with the
                // area code added separately.
                putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
                putStringData("LOGIN_AREA_CODE", areaCode)
            },
            callback
        )
    }

    /**
     * 处理登录回调结果
     * */
    fun showLoginErrorDialog(
        activity: Activity, msg: String,
        successAction: (msg: String?) -> Unit,
        errorAction: (msg: String?) -> Unit
    ) {
        LogHelper.d(
            TAG,
            "showLoginErrorDialog activity=$activity msg=$msg successAction=$successAction errorAction=$errorAction"
        )
        // msg is expected to be JSON. Plain text throws JSONException, and errorAction then
        // receives the raw msg.
        try {
            val msgJson = JSONObject(msg)
            val realMsg = msgJson.optString("msg")
            // Falls back to the whole raw string when the msg field is missing or empty.
            val errorMsg = if (StringVerifyUtil.isNotEmpty(realMsg)) realMsg else msg
            // A missing NEED_POPUP reads as 0. For example, {"msg":"Blocked","NEED_POPUP":1} shows
            // the dialog and calls successAction("Blocked"), while {"msg":"Blocked"} calls
            // errorAction("Blocked").
            if (msgJson.optInt("NEED_POPUP") == 1) {
                val url = msgJson.optString("POPUP_BTN_URL")
                val buttonName = msgJson.optString("POPUP_BTN_TEXT")
                // The dialog receives realMsg, which may be empty, rather than the errorMsg
                // fallback passed to the actions.
                RouterUtils.getUIAdapter().showLoginErrorDialog(
                    activity,
                    realMsg,
                    buttonName,
                    url
                )
                successAction(errorMsg)
            } else {
                errorAction(errorMsg)
            }
        } catch (e: JSONException) {
            errorAction(msg)
        }
    }

    /**
     * 账号密码登录尝试失败次数异常弹窗
     * */
    fun showDialogWhenLoginFailTooMany(activity: Activity): Boolean {
        LogHelper.d(TAG, "showDialogWhenLoginFailTooMany activity=$activity")
        var bNeedShowDialog = false
        // The counter is increased before the check. So calls 1 to 3 return false, call 4 shows
        // the dialog and returns true, and call 8 shows it again.
        loginFailCount += 1
        if (loginFailCount >= MAX_LOGIN_FAIL_COUNT) {
            val msg = ResourceUtils.getString(
                activity,
                "g1_login_fail_too_many_tip"
            )
            val btnName = ResourceUtils.getString(
                activity,
                "g1_reset_password"
            )
            // The button leads to the find-password page, in line with the reset-password label.
            val btnUrl = GlobalWebViewUtil.getFindPwdUrl()
            RouterUtils.getUIAdapter().showLoginErrorDialog(
                activity,
                msg,
                btnName,
                btnUrl
            )
            loginFailCount = 0
            bNeedShowDialog = true
        }
        return bNeedShowDialog
    }

    /**
     * 平台切换账号登录
     * */
    suspend fun switchPlatAccount(activity: Activity, dataBundle: DataBundle?): MapServerResponse {
        LogHelper.d(TAG, "switchPlatAccount activity=$activity dataBundle=$dataBundle")
        // The target user type is read from the USERTYPE entry of the bundle. The same type is
        // used for the platform logout and the new login.
        val userType = UserType.toUserType(dataBundle?.getStringData("USERTYPE"))
        RiverDataMonitor.getInstance().trackLoginStatus(
            "login_start",
            HashMap<String, Any>(4).apply {
                put("userType",userType.toString())
            }
        )
        // When the platform logout fails, its result is returned as is and no login is attempted.
        val logoutResult = platformLogout(activity, userType)
        if (logoutResult.isSuccess().not()) {
            return logoutResult
        }
        // On success the SWITCH_ACCOUNT event carries the login result's code and payload. That
        // payload must be non-null, because data!! throws otherwise.
        return getLoginManager().doLoginAction(activity, userType, dataBundle).also {
            if (it.isSuccess()) {
                RiverEventBus.post(
                    EventMessage(
                        "SWITCH_ACCOUNT",
                        SDKEvent(
                            it.code,
                            "success",
                            it.data!!
                        )
                    )
                )
            }
        }
    }

    /**
     * 展示欢迎弹窗
     * */
    fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.FinishCallback?) {
        LogHelper.d(TAG, "showWelcomeToast activity=$activity callback=$callback")
        // Also called by the LOGIN subscriber with a null callback.
        getLoginManager().showWelcomeToast(activity, callback)
    }

    /**
     * 展示移动端游戏填写用户信息界面
     */
    fun openWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "openWriteUserInfoPage activity=$activity")
        // The page is opened for a result under request code 14137. Its outcome comes back through
        // the activity-result path, not through this method.
        GlobalWebViewUtil.openWebViewForResult(
            activity,
            WebViewUtil.WebType.WRITE_USER_INFO,
            null,
            14137
        )
    }

    /**
     * 展示移动端游戏填写用户信息界面
     */
    fun showWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "showWriteUserInfoPage activity=$activity")
        CommonDialogManager.showWriteUserInfoDialog(activity)
        // Logs the same event name as showTransFullScreenDialog. Only the key value tells the two
        // entry points apart.
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func",
            "complete_vn_user_info",
            HashMap<String, Any>(4).apply {
                put("key","show_userinfo_tip_dialog")
            }
        )
    }

    /**
     * 显示补充用户信息透明界面
     * */
    fun showTransFullScreenDialog(activity: Activity?) {
        LogHelper.d(TAG, "showTransFullScreenDialog activity=$activity")
        // A null activity means nothing is shown and no event is logged.
        activity?.let {
            // A touch on the transparent overlay opens the user-info dialog and then dismisses the
            // overlay. The tracking call below fires when the overlay is shown, not when it is
            // touched.
            TransFullScreenDialog(it, object : Callback {
                override fun onTouch(dialog: Dialog) {
                    showWriteUserInfoPage(it)
                    dialog.dismiss()
                }
            }).show()
            RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_func",
                "complete_vn_user_info",
                HashMap<String, Any>(4).apply {
                    put("key","show_transparent_view")
                }
            )
        }
    }

    /**
     * 隐私加工者处理器
     * */
    suspend fun startPrivacyProcessers(activity: Activity, triggerPosition: Int): Boolean {
        LogHelper.d(TAG, "startPrivacyProcessers activity=$activity triggerPosition=$triggerPosition")
        // The age processor wraps the game processor, which has no further processor after it, and
        // the event is delivered to that chain. The coroutine resumes true on accept and false on
        // refuse, and stays suspended if neither fires.
        return suspendCoroutine { cont ->
            val privacyProcesser = AgePrivacyProcesser(
                activity,
                GamePrivacyProcesser(activity, null)
            )
            privacyProcesser.deliver(
                PrivacyEvent(
                    PrivacyEvent.PrivacyParams(
                        triggerPosition,
                        object : PrivacyCallback {
                            override fun onAccepted() {
                                cont.resume(true)
                            }

                            override fun onRefused() {
                                cont.resume(false)
                            }
                        })
                )
            )
        }
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data")
        // Forwards the result to the cached handler, creating one first if none exists yet.
        getLoginManager().onActivityResult(activity, requestCode, resultCode, data)
    }
}
