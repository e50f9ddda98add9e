/*
 * Implements the overseas SDK's public API on top of RiverSDKBaseApiImpl, turning each game-facing
 * call into work for the login, bind, web view, reporting, share and purchase managers, and
 * answering through SDKCallback or ShowViewCallback. Initialization is a dependency graph of tasks
 * handed to the shared igniter manager. onCreate and onResume add further tasks that wait on
 * ADPluginInitTask, so the graph built by sqSDKInit is what lets those lifecycle tasks run.
 * Login-type calls park a wrapped callback in SDKCallbackInstance under LOGIN and launch a
 * main-thread coroutine. On completion that slot is removed, so the stored callback answers once,
 * and the caller's own callback is used when the slot is already empty. Entering a server fans one
 * RoleData out to storage, the event bus, reporting and promotion modules.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AssetUtil
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.PackageUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.ad.ADPlatformManager
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl
import com.lanrato.riversdk.core.callback.CallbackUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.controler.IntentRequest
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager
import com.lanrato.riversdk.core.gametops.PPAction
import com.lanrato.riversdk.core.gift.AdviserGiftManager
import com.lanrato.riversdk.core.igniter.Task
import com.lanrato.riversdk.core.init.InitIgniterManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl
import com.lanrato.riversdk.core.purchase.manager.PurchaseBuinessHolder
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.SocialShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.share.award.AwardConfig
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.core.util.MarketManager
import com.lanrato.riversdk.core.util.SDKUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.dereflection.annotation.Instance
import com.lanrato.riversdk.global.enterserver.EnterServerManager
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager
import com.lanrato.riversdk.global.gamebtn.GameButtonManager
import com.lanrato.riversdk.global.init.ADPluginInitTask
import com.lanrato.riversdk.global.init.CallbackTask
import com.lanrato.riversdk.global.init.CloudSettingsInitTask
import com.lanrato.riversdk.global.init.FacebookInitTask
import com.lanrato.riversdk.global.init.FirebaseIdTask
import com.lanrato.riversdk.global.init.FpInitTask
import com.lanrato.riversdk.global.init.GameUpgradeTask
import com.lanrato.riversdk.global.init.InitSDKParamsTask
import com.lanrato.riversdk.global.init.NetReqEncryptedInitTask
import com.lanrato.riversdk.global.init.OtherInitTask
import com.lanrato.riversdk.global.init.PlayGamesAuthTask
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.penetrate.PenetrateThirdManager
import com.lanrato.riversdk.global.purchase.manager.async.AsyncPurchaseBusinessImpl
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseBusinessImpl
import com.lanrato.riversdk.global.share.GlobalAwardConfig
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager
import com.lanrato.riversdk.global.utils.GlobalSDKUtils
import com.lanrato.riversdk.global.utils.LanguageUtils
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView
import com.lanrato.riversdk.global.webview.view.DialogWebViewParams

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Instance
@RiverLogger
class GlobalSDKApi: RiverSDKBaseApiImpl() {

    /**
     * Log tag for the LogHelper calls in this class.
     */
    private val TAG = "GlobalSDKApi"

    /**
     * 初始化SDK
     */
    override fun sqSDKInit(activity: Activity, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKInit activity=$activity callback=$callback")
        // Tasks that may outlive the calling screen get the application context; only
        // PlayGamesAuthTask and FpInitTask receive the Activity itself.
        val appContext: Context = activity.applicationContext
        // A null callback leaves any INIT callback registered earlier in place, while a non-null
        // one replaces it before any init task is added.
        if (callback != null) {
            SDKCallbackInstance.getInstance()
                .setCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback)
        }
        val initSDKParamsTask = InitSDKParamsTask(appContext, this)
        val adPluginInitTask = ADPluginInitTask(appContext, this)
        val facebookInitTask = FacebookInitTask(appContext, this)
        val callbackTask = CallbackTask(appContext, this)
        val gameUpgradeTask = GameUpgradeTask(appContext, this)
        val otherInitTask = OtherInitTask(appContext, this)
        val firebaseIdTask = FirebaseIdTask(appContext, this)
        // RiverRouterInit is looked up by name rather than built here, so it must already be
        // registered with the igniter manager. Three tasks below depend on it.
        val riverRouterInitTask = InitIgniterManager.getInstance().igniterManager.findTaskByTaskName("RiverRouterInit")
        val playGamesAuthTask = PlayGamesAuthTask(activity, this)
        val fpInitTask = FpInitTask(activity, this)
        val cloudSettingsInitTask = CloudSettingsInitTask(appContext);
        val netReqEncryptedInitTask = NetReqEncryptedInitTask(appContext);

        // Lifecycle listeners are notified before any of the tasks below are added to the igniter
        // manager.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDKLifecycleCallback.INIT_STAGE)
        // Each addTask is followed by dependsOn naming its prerequisites, and refresh comes last,
        // after the whole graph is declared. The longest chain is router, then params, then AD
        // plugin, then network encryption, then other init, then the final init task. callbackTask
        // waits on both the AD plugin and play games auth, and firebaseIdTask waits only on the AD
        // plugin. Dropping a dependsOn lets that task be ordered before the work it relies on.
        InitIgniterManager.getInstance().igniterManager
            .addTask(initSDKParamsTask).dependsOn(riverRouterInitTask)
            .addTask(adPluginInitTask).dependsOn(initSDKParamsTask)
            .addTask(gameUpgradeTask).dependsOn(initSDKParamsTask)
            .addTask(playGamesAuthTask).dependsOn(initSDKParamsTask)
            .addTask(netReqEncryptedInitTask).dependsOn(adPluginInitTask,riverRouterInitTask)
            .addTask(cloudSettingsInitTask).dependsOn(netReqEncryptedInitTask)
            .addTask(otherInitTask).dependsOn(netReqEncryptedInitTask)
            .addTask(facebookInitTask).dependsOn(initSDKParamsTask,riverRouterInitTask)
            .addTask(callbackTask).dependsOn(adPluginInitTask, playGamesAuthTask)
            .addTask(firebaseIdTask).dependsOn(adPluginInitTask)
            .addTask(fpInitTask).dependsOn(otherInitTask)
            .refresh()
    }

    /**
     * 获取游戏内按钮列表
     */
    override fun sqSDKGetButtonList(activity: Activity?, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=$activity callback=$callback")
        // The base implementation runs first, even when the callback turns out to be null.
        super.sqSDKGetButtonList(activity,callback)
        // Without a callback there is nowhere to deliver the list, so the fetch is never started.
        if(callback == null) {
            LogHelper.e(TAG,"sqSDKGetButtonList the callback is null!")
            return
        }
        // GameButtonManager takes only the activity, so the list reaches the game through the
        // GAME_BUTTON slot stored here and not through a parameter.
        SDKCallbackInstance.getInstance()
            .setCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, callback)
        GameButtonManager.getGameBtnListDelayed(activity)
    }

    /**
     * 海外登录预留扩展接口
     * @param activity Activity
     * @param userType UserType
     * @param callback SDKCallback
     */
    override fun sqSDKPlatformLogin(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG,"sqSDKPlatformLogin activity=$activity userType=$userType callback=$callback")
        /**
         * 括号内为特殊处理的平台
         * ANYNOMOUS_TYPE 游客
         * (HUAWEI_TYPE) 华为游戏服务登录渠道
         * (TWITTER_TYPE) Twitter登录渠道
         * (LINE_TYPE)
         * (NAVER_TYPE)
         * (VK_TYPE)
         */
        when (userType) {
            // Guest login goes straight to the login manager and never passes through
            // switchAccount.
            UserType.ANYNOMOUS_TYPE -> {
                login(activity, userType, callback)
            }
            // For these types, support is checked against the activity first. An unsupported type
            // gets error code 0 with the type's name followed by " Login Unsupported!!!" and no
            // login is attempted.
            UserType.HUAWEI_TYPE,
            UserType.TWITTER_TYPE,
            UserType.LINE_TYPE,
            UserType.NAVER_TYPE,
            UserType.VK_TYPE -> {
                if(!LoginTypeUtils.containSupportLoginType(activity,userType))  {
                    val noticeMsg = userType.getName()+ " Login Unsupported!!!"
                    LogHelper.e(TAG,noticeMsg)
                    CallbackUtils.errorCallback2Game(0,noticeMsg,callback)
                } else {
                    switchAccount(activity,userType,callback)
                }
            }
            else -> {
                // Every other type takes the same switchAccount path as a supported type from the
                // list above.
                switchAccount(activity, userType, callback)
            }
        }
    }

    /**
     * 登录
     * @param activity Activity 类型
     * @param userType UserType 类型
     * @param callback SDKCallback 回调
     */
    private fun login(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "login activity=$activity userType=$userType callback=$callback")
        // The login manager's result is awaited inside a coroutine on the main dispatcher, so the
        // callbacks below fire on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            // The wrapped callback is stored inside the coroutine, so it is not yet set when this
            // method returns.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))
            val result = GlobalLoginManager.doLoginAction(activity,userType,null)
            // A success result must carry the params map, because the !! throws on a null value.
            if (result.isSuccess()) {
                handleLoginSuccess(result.code, result.data!!, callback)
            } else {
                LogHelper.e(TAG,"login error! userType=${userType.name} errorMsg=${result.msg}")
                // removeCallback returns what was stored under LOGIN and clears it. If the slot
                // was already emptied, the unwrapped caller callback receives the error.
                val loginCallback = SDKCallbackInstance.getInstance()
                    .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                errorCallback(result.code,result.msg,loginCallback ?: callback)
            }
        }
    }

    /**
     * 处理登录成功后情况
     * @param statusCode Int
     * @param params Map<String,String>
     * @param callback SDKCallback
     */
    fun handleLoginSuccess(statusCode: Int, params: Map<String,String>, callback: SDKCallback) {
        LogHelper.d(TAG, "handleLoginSuccess statusCode=$statusCode params=$params callback=$callback")
        LogHelper.i(TAG,"login success! statusCode=$statusCode params=$params")
        //回调游戏
        val loginCallback = SDKCallbackInstance.getInstance()
            .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        GlobalLoginManager.callback2Game(params, loginCallback ?: callback)
    }

    /**
     * 登出
     * @param context Context
     * @param callback SDKCallback
     */
    override fun sqSDKLogout(context: Context, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKLogout context=$context callback=$callback")
        // Passing null as the user type is the only difference from the typed overload below.
        logout(context,null,callback)
    }

    /**
     * 按登录类型登出
     * @param context Context
     * @param userType UserType
     * @param callback SDKCallback
     */
    override fun sqSDKLogout(context: Context, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKLogout context=$context userType=$userType callback=$callback")
        logout(context, userType, callback)
    }

    /**
     * 登出
     * @param context Context
     * @param userType UserType
     * @param callback SDKCallback
     */
    private fun logout(context: Context, userType: UserType?, callback: SDKCallback) {
        LogHelper.d(TAG, "logout context=$context userType=$userType callback=$callback")
        // Logout never touches the LOGIN slot. Success hands result.data to the callback unchanged,
        // and failure goes through errorCallback with the manager's code and message.
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalLoginManager.logout(context,userType)
            if (result.isSuccess()) {
                callback.onResult(result.code, result.data)
            } else {
                errorCallback(result.code,result.msg,callback)
            }
        }
    }

    /**
     * Receives the caller's raw callback and does not clear the LOGIN slot, so the wrapper stored
     * by sqSDKAutoLogin stays registered for the login manager's failure handling.
     */
    fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String?, callback: SDKCallback) {
        LogHelper.d(TAG, "handleAutoLoginFailed activity=$activity errorCode=$errorCode errorMsg=$errorMsg callback=$callback")
        LogHelper.w(TAG, "autoLogin failed! errorCode = $errorCode errorMsg=$errorMsg")
        GlobalLoginManager.getLoginManager().handleAutoLoginFailed(activity, errorCode, errorMsg ?: "",callback)
    }

    /**
     * 自动登录
     * @param activity Activity 类型
     * @param callback SDKCallback 回调
     */
    override fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=$activity callback=$callback")
        //防誤觸
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!")
            CallbackUtils.errorCallback2Game(
                0,
                "operation too frequent, retry later!",
                callback
            )
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            // The privacy step runs with argument 1 here and 2 in the user center. A false result
            // closes the app before the LOGIN callback is ever set.
            val privacyStatus = GlobalLoginManager.startPrivacyProcessers(activity,1)
            if(!privacyStatus) {
                CommonUtils.closeApp()
                return@launch
            }
            // The callback is stored only after the privacy step passes, unlike switchAccount,
            // which stores it before launching.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))
            val result = GlobalLoginManager.autoLogin(activity)
            if (result.isSuccess()) {
                handleLoginSuccess(result.code, result.data!!, callback)
            } else {
                // Failure is handed on without removing the LOGIN slot, unlike the failure paths
                // in login and switchAccount.
                handleAutoLoginFailed(activity, result.code, result.msg, callback)
            }
        }
    }

    override fun sqSDKSetSwitchAccountCallback(callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=$callback")
        if(callback != null) {
            // The wrapper, not the game's callback, is what goes into the SWITCH slot, so every
            // switch result passes through these steps before the game sees it.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH,object : SDKCallback() {
                override fun onResult(statusCode: Int, params: Map<String, String>) {
                    // Only status code 1 triggers the lifecycle dispatch; other codes skip it.
                    if(statusCode == 1) {
                        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDKLifecycleCallback.LOGIN_STAGE)
                    }

                    // A missing isLogout key reads as null, which is not "1", so the event is
                    // still posted. For example, params {"isLogout":"1"} post no LOGIN event, but
                    // the game is still called.
                    val isLogout = params["isLogout"]
                    if (isLogout != "1") {
                        RiverEventBus.post(EventMessage("LOGIN", SDKEvent(statusCode, "success", params)))
                    }
                    // The game callback always runs last, after any lifecycle dispatch and event
                    // post.
                    callback.onResult(statusCode, params)
                }
            })
        }
    }

    /**
     * 切换账号
     * @param activity Activity
     * @param type UserType
     * @param callback SDKCallback
     */
    private fun switchAccount(activity: Activity, type: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "switchAccount activity=$activity type=$type callback=$callback")
        // Stored synchronously before the coroutine launches, so the slot is already filled when
        // this method returns.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))
        GlobalScope.launch(Dispatchers.Main) {
            val param = DataBundle()
            // The user type travels to the login manager as its string form under the USERTYPE
            // key.
            param.putStringData("USERTYPE", type.toString())
            val result = GlobalLoginManager.switchPlatAccount(activity, param)
            if (result.isSuccess()) {
                val loginCallback = SDKCallbackInstance.getInstance()
                    .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                GlobalLoginManager.callback2Game(result.data!!, loginCallback ?: callback)
            } else {
                LogHelper.w(TAG,"login error! type=${type.name} statusCode=${result.code} errorMsg=${result.msg}")
                // On failure the game receives a map holding only "msg", together with the
                // manager's status code; 4 is just the map's initial capacity.
                val failParam = HashMap<String, String>(4)
                failParam.put("msg", result.msg)
                val loginCallback = SDKCallbackInstance.getInstance()
                    .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                (loginCallback ?: callback).onResult(result.code, failParam)
            }
        }
    }

    override fun sqSDKSetAccountBindCallback(callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=$callback")
        // A null callback leaves any previously registered bind-info callback untouched.
        if (callback != null) {
            SDKCallbackInstance.getInstance()
                .setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO, callback)
        }
    }

    /**
     * 显示登录界面: the login page reports to the LOGIN slot.
     */
    override fun sqSDKPresentLoginView(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=$activity callback=$callback")
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))
        GlobalLoginManager.presentLoginView(activity)
    }

    /**
     * 打开Facebook社交中心: the social screen signs its requests to the FB apps host like the award share.
     */
    override fun sqSDKPresentFacebookSocialCenter(activity: Activity, serverId: String?, roleId: String?, roleName: String?) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        val awardConfig: AwardConfig = GlobalAwardConfig()
        val requestBundle = Bundle()
        requestBundle.putString("FBSOCIAL_APP_HOST", awardConfig.awardHost)
        requestBundle.putString("SECRETKEY", awardConfig.secretKey)
        val paramsBundle = Bundle()
        paramsBundle.putString("appId", SDKInformation.getInstance().sdkConfigMap.getStringData("FACEBOOK_APP_ID"))
        paramsBundle.putString("serverId", serverId)
        paramsBundle.putString("roleId", roleId)
        paramsBundle.putString("roleName", roleName)
        val intent = Intent(activity, FacebookSocialActivity::class.java)
        intent.putExtra(FacebookSocialActivity.REQUEST_BUNDLE, requestBundle)
        intent.putExtra(FacebookSocialActivity.PARAMS_BUNDLE, paramsBundle)
        activity.startActivity(intent)
    }

    /**
     * 打开游戏助手
     */
    override fun sqSDKOpenGameHelper(activity: Activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=$activity")
        RouterUtils.getUIAdapter().sqSDKOpenGameHelper(activity, this)
    }

    /**
     * 打开用户中心
     * @param activity Activity
     * @param callback ShowViewCallback
     */
    override fun sqSDKPresentUserCenterView(
        activity: Activity,
        callback: ShowViewCallback?
    ) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=$activity callback=$callback")
        //防误触
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKPresentUserCenterView click too fast!")
            return
        }
        // When nobody is logged in, a toast is shown by resource name and the callback is never
        // stored.
        if(!UserInformation.getInstance().loginStatus) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            // The WEBVIEW callback is stored only when the privacy step passes and the user center
            // opens; otherwise the app is closed.
            if(GlobalLoginManager.startPrivacyProcessers(activity,2)) {
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
                RouterUtils.getUIAdapter().openUserCenter(activity)
            } else {
                CommonUtils.closeApp()
            }
        }
    }

    /**
     * 打开在线客服
     * @param activity Activity
     * @param callback ShowViewCallback
     */
    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=$activity callback=$callback")
        // The URL builder is chosen by login state: without login the URL is built by
        // getUrlWithoutLogin, and with login by getUrl.
        val faqUrl = if (!UserInformation.getInstance().loginStatus) {
            GlobalWebViewUtil.getUrlWithoutLogin(activity,WebViewUtil.WebType.FAQ,null)
        } else {
            GlobalWebViewUtil.getUrl(activity,WebViewUtil.WebType.FAQ,null)
        }
        GlobalWebViewUtil.openWebView(activity,faqUrl,null)
    }

    /**
     * 打开本地帮助页面
     * @param activity Activity
     * @param callback ShowViewCallback
     */
    override fun sqSDKPresentLocalFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(TAG,"sqSDKPresentLocalFAQView activity=$activity callback=$callback")
        val localFAQAssetPath = GlobalSDKUtils.getLocalFAQAssetPath(activity)
        if (AssetUtil.exists(activity, localFAQAssetPath)) {
            val finalUrl = "file:///android_asset/$localFAQAssetPath"
            GlobalWebViewUtil.openWebView(activity, finalUrl, null)
        } else {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!")
        }
    }

    /**
     * 打开SDK内置浏览器
     * @param activity Activity
     * @param url String
     * @param callback ShowViewCallback
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback?) {
        LogHelper.d(TAG,"sqSDKOpenLink activity=$activity url=$url callback=$callback")
        val extraParams = Bundle(2)
        // With a null callback, NEED_LOGIN_STATUS is false, so the URL opens without login
        // parameters. A null callback also makes the overload below pick the external browser. A
        // non-null callback passes an empty bundle, so the default of true applies.
        if (callback == null) {
            //true 登录后打开页面，默认true
            //false 不需要登录状态打开页面
            extraParams.putBoolean("NEED_LOGIN_STATUS", false)
        }
        sqSDKOpenLink(activity, url, extraParams, callback)
    }

    /**
     * 打开SDK内置浏览器(拓展参数)
     * @param activity Activity
     * @param url String
     * @param ext Bundle
     * @param callback ShowViewCallback
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, ext: Bundle?, callback: ShowViewCallback?) {
        LogHelper.d(TAG,"sqSDKOpenLink activity=$activity url=$url ext=$ext callback=$callback")
        // 1. 是否需要在浏览器中打开页面
        val needOpenArea =
            callback == null || (ext != null && ext.getBoolean(
                "OPEN_BROWSER",
                false
            ))
        // 2. 是否需要带公共参数
        var finalUrl =
            if (ext == null || ext.getBoolean(
                    "NEED_LOGIN_STATUS",
                    true
                )
            ) {
                GlobalWebViewUtil.getDirLoginURL(url)
            } else url
        //3. 回调出去
        if (needOpenArea) {
            // The browser path stores no callback, so nothing reports back to the game.
            WebViewUtil.openBrowser(activity, finalUrl)
        } else {
            // 回调游戏
            SDKCallbackInstance.getInstance()
                .setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
            // 打开 WebView 页
            openLinkByWebView(activity, finalUrl, ext, callback)
        }
    }

    /**
     * 通过Activity内置Webview打开Link
     * @param activity Activity
     * @param link String
     * @param extraParams Bundle?
     * @param callback ShowViewCallback?
     */
    private fun openLinkByWebView(activity: Activity, link: String, extraParams: Bundle?, callback: ShowViewCallback?) {
        LogHelper.d(TAG,"openLinkByWebView activity=$activity url=$link ext=$extraParams callback=$callback")
        // The style defaults to 1 when ext is null or lacks the key. Only 2 selects the dialog,
        // and any other value opens the full web view.
        val openWebViewStyle = extraParams?.getInt("OPEN_WEBVIEW_STYLE",1) ?: 1
        if(openWebViewStyle == 2) {
            //按照入参控制是否隐藏返回按钮、关闭按钮、Logo、标题栏
            val dialogParams = DialogWebViewParams.Builder()
                .setShowBackIcon(!extraParams!!.getBoolean("HIDE_BACK_ICON",false))
                .setShowCloseIcon(!extraParams.getBoolean("HIDE_CLOSE_ICON",false))
                .setShowLogo(!extraParams.getBoolean("HIDE_SDK_ICON",true))
                .setShowToolBar(!extraParams.getBoolean("HIDE_TOOL_BAR",false))
                .setZoomSizeForLandscape(extraParams.getFloat("ZOOM_SIZE_FOR_LANDSCAPE",0f))
                .setZoomSizeForPortrait(extraParams.getFloat("ZOOM_SIZE_FOR_PORTRAIT",0f))
                .build()
            CommonDialogWebView(activity,link,dialogParams).show()
        } else {
            // The extra bundle is not passed on, so options in ext beyond the style have no effect
            // on this path.
            GlobalWebViewUtil.openWebView(activity, link, null)
        }
    }

    /**
     * 绑定平台
     * @param activity Activity
     * @param userType UserType
     * @param callback SDKCallback
     */
    override fun sqSDKBindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG,"sqSDKBindPlatform activity=$activity userType=$userType callback=$callback")
        // Binding stores nothing in SDKCallbackInstance. The result goes straight to the given
        // callback: result.data on success, and errorCallback with the manager's code and message on
        // failure.
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.bindPlatform(activity, userType)
            if (result.isSuccess()) {
                LogHelper.i(TAG,"bind success! userType=${userType.name}")
                callback.onResult(result.code, result.data)
            } else {
                LogHelper.e(TAG,"bind error! userType = ${userType.toString()} errorMsg=${result.msg}")
                errorCallback(result.code,result.msg,callback)
            }
        }
    }

    /**
     * 解绑
     * @param activity Activity
     * @param userType UserType
     * @param callback SDKCallback
     */
    override fun sqSDKUnbindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=$activity userType=$userType callback=$callback")
        // Mirrors sqSDKBindPlatform, with the unbind call and unbind log messages.
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.unBindPlatform(activity, userType)
            if (result.isSuccess()) {
                LogHelper.i(TAG,"unbind success! userType=${userType.name}")
                callback.onResult(result.code, result.data)
            } else {
                LogHelper.e(TAG,"unbind error! userType = ${userType.toString()} errorMsg=${result.msg}")
                errorCallback(result.code,result.msg,callback)
            }
        }
    }

    override fun onNewIntent(activity: Activity?, intent: Intent?) {
        LogHelper.d(TAG, "onNewIntent activity=$activity intent=$intent")
        // The base handling runs before the Firebase manager sees the new intent.
        super.onNewIntent(activity, intent)
        GlobalFirebaseManager.onNewIntent(activity, intent)
    }

    override fun onCreate(activity: Activity) {
        LogHelper.d(TAG, "onCreate activity=$activity")
        // These values are read now, on the calling thread, and captured by the deferred task
        // below.
        val appContext = activity.applicationContext
        val application = activity.application
        val intent = activity.intent
        // The task runs only after the task registered as ADPluginInitTask, because its body calls
        // into ADPlugin. That dependency is named by string, so the name must match the registered
        // task.
        InitIgniterManager.getInstance().igniterManager.addTask(object : Task("GlobalSDKOnCreate", Task.TaskPriority.SUPER, false) {
            override fun execute() {
                LogHelper.i(TAG, "the app keyhash: ${PackageUtil.getKeyHash(appContext)}")
                GlobalFirebaseManager.onCreate(appContext, intent)
                IntentRequest.handleInboundIntent(appContext, intent)
                var currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                // 当前Activity尚不可用时，每隔500ms重试，最多3次
                var retryTime = 3
                while (!CommonUtils.isValidActivity(currentActivity) && retryTime > 0) {
                    try {
                        Thread.sleep(500)
                        currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    } finally {
                        retryTime--
                    }
                }
                ADPlugin.getInstance().onCreate(currentActivity)
                // The plugin is told that init finished only after its onCreate call.
                ADPlugin.getInstance().notifyInitFinished(application)
                // When remote config arrives, condition and prediction events are applied first,
                // then the host list is upgraded with the brand second- and third-level domains
                // from the SDK settings, and finally the purchase message config is loaded.
                FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity) { remoteConfig ->
                    val conditionEvent =
                        remoteConfig.getString(RemoteConfigManager.getConditionKey(appContext))
                    val predictionEvents =
                        remoteConfig.getString("predictionEvents")
                    RemoteConfigManager.getInstance().checkPredictionEvents(appContext, predictionEvents)
                    RemoteConfigManager.getInstance().setConditionEvent(appContext, conditionEvent)
                    val brandTLD =
                        SDKInformation.getInstance().getRiverSDKSettings(appContext).brandTLD
                    val brandSLD =
                        SDKInformation.getInstance().getRiverSDKSettings(appContext).brandSLD
                    HostDRManager.getInstance().hostUpgrade(remoteConfig, brandSLD, brandTLD)
                    ShowPurchaseMsgsAction.initFromRemoteConfig(remoteConfig)
                }
                // Runs right after the remote config request is registered, without waiting for
                // its callback.
                PenetrateThirdManager.penetrateData(activity)
            }
        }).dependsOn("ADPluginInitTask")
            .refresh()
    }

    override fun onActivityResult(activity: Activity?,requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data")
        // After the base handling, the same result goes to the login, bind and market managers in
        // that order; none is selected by requestCode here.
        super.onActivityResult(activity,requestCode, resultCode, data)
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)
        MarketManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onDestroy(activity: Activity) {
        LogHelper.d(TAG, "onDestroy activity=$activity")
        super.onDestroy(activity)
        // Teardown order is floating view, then cached user information, then the login manager.
        RouterUtils.getUIAdapter().getFloatViewManager().destroy()
        GlobalUserInformation.resetUserInformation()
        GlobalLoginManager.dispose(activity)
    }

    override fun onResume(activity: Activity) {
        LogHelper.d(TAG, "onResume activity=$activity")
        val appContext = activity.applicationContext
        // Re-reads SDK config and user information each time the activity resumes, after
        // ADPluginInitTask. setLanguage runs last, so the system language is applied after the
        // re-init calls have run.
        InitIgniterManager.getInstance().igniterManager.addTask(object :
            Task("GlobalSDKOnResume", Task.TaskPriority.MAX, false) {
            override fun execute() {
                ADPlugin.getInstance().onResume(appContext)
                SDKInformation.getInstance()
                    .reInitData(appContext, "com.lanrato.riversdk.core.config.SDKConfig")
                UserInformation.getInstance().init(appContext)
                GlobalUserInformation.reInit(appContext)
                SDKInformation.getInstance().setLanguage(LanguageUtils.getSystemLan())
            }
        }).dependsOn("ADPluginInitTask")
            .refresh()
        // The clipboard listener is registered immediately and does not wait for the task above.
        AdviserGiftManager.getInstance().registerClipboardFetchListener(activity)
    }

    /**
     * 上报游戏区服信息
     * @param activity Activity
     * @param paramsBundle Bundle
     */
    override fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=$activity paramsBundle=$paramsBundle")
        // A null bundle is only logged, and nothing is saved or reported.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!")
            return
        }
        // Missing keys become empty strings, so handleReportServerApi never receives null for any
        // field.
        val serverCode: String = paramsBundle.getString("serverCode", "")
        val roleId: String = paramsBundle.getString("roleId", "")
        val roleName: String = paramsBundle.getString("roleName", "")
        val roleLevel: String = paramsBundle.getString("roleLevel", "")
        val vipLevel: String = paramsBundle.getString("vipLevel", "")
        val diamonds: String = paramsBundle.getString("diamonds", "")
        val castleLevel: String = paramsBundle.getString("castleLevel", "")
        handleReportServerApi(activity,serverCode,roleId,roleName,roleLevel,vipLevel,diamonds, castleLevel)
    }

    /**
     * 上报游戏区服信息
     * @param activity Activity
     * @param serverCode String
     * @param roleId String
     * @param roleName String
     */
    override fun sqSDKReportServerCode(activity: Activity, serverCode: String, roleId: String, roleName: String) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName")
        // This overload carries only server and role identity, so the other four fields are sent
        // as empty strings.
        handleReportServerApi(activity,serverCode,roleId,roleName,"", "", "", "")
    }

    private fun handleReportServerApi(activity: Activity, serverCode: String, roleId: String, roleName: String,roleLevel: String, vipLevel: String, diamonds: String, castleLevel: String) {
        LogHelper.d(TAG, "handleReportServerApi activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName roleLevel=$roleLevel vipLevel=$vipLevel diamonds=$diamonds castleLevel=$castleLevel")
        // The server code is stored in RoleData and read back as roleData.serverId for saving and
        // reporting.
        val roleData = RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel)
        //保存区服信息
        GlobalLoginDao.saveRoleInfo(
            activity.applicationContext,
            roleData.serverId,
            roleData.roleId,
            roleData.roleName,
            roleData.roleLevel
        )
        //通知SDK进入区服API
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDKLifecycleCallback.ENTER_SERVER_STAGE)
        // The ENTER_SERVER event carries the same RoleData object that every step below receives.
        RiverEventBus.post(EventMessage("ENTER_SERVER", roleData))
        val appCtx: Context = activity.applicationContext
        //上报SDK区服数据
        EnterServerManager.reportServerCodeAndRoleInfo(appCtx, roleData)
        //领取补充活动
        ResupplyPlugin.getInstance().handleEnterServer(activity)
        //通知Firebase上报角色基本信息
        GlobalFirebaseManager.onReportServerCode(activity, roleData)
        //AdviserGiftManager通知用户角色变更
        AdviserGiftManager.getInstance().existGiftCodeNeedRequestReward(activity, roleData)
        //检查弹窗管理模块
        if (CustomDialogManager.showAfterAddServer(activity)) {
            // The dialog manager shows its queue only when showAfterAddServer allows it for this
            // activity.
            CustomDialogManager.getInstance().showDialog(activity)
        }
        //进入区服触发器检查
        GlobalTCACoreManager.updateTriggers(activity.applicationContext, 2, roleData, null)
        //开启PP行为收集
        if (GlobalUserInformation.getRiverSDKSettings(activity).collectPPAction == "1") {
            // Behavior collection starts only when the collectPPAction setting is exactly "1", and
            // it uses the current user id.
            PPAction.getInstance().initCollect(activity, UserInformation.getInstance().userId)
        }
        //第三方支付账号绑定检查，俄罗斯需要
        val area = GlobalUserInformation.area
        // The check ignores case, and a null area never matches. PurchaseInfo is filled from the
        // raw role arguments plus the current user's account and id rather than from RoleData.
        if ("RU".equals(area, ignoreCase = true)) {
            val purchaseInfo = PurchaseInfo()
            purchaseInfo.roleId = roleId
            purchaseInfo.roleName = roleName
            purchaseInfo.roleLevel = roleLevel
            purchaseInfo.serverId = serverCode
            purchaseInfo.loginAccount = UserInformation.getInstance().loginAccount
            purchaseInfo.userId = UserInformation.getInstance().userId
            PurchaseBuinessHolder.getBusiness().getThirdPaymentStatus(activity, purchaseInfo)
        }
    }

    /**
     * 上报创角
     * @param activity Activity
     * @param serverId String
     * @param roleId String
     * @param roleName String
     */
    override fun sqSDKReportCreateCharacterCode(activity: Activity, serverId: String?, roleId: String?, roleName: String?) {
        LogHelper.d(TAG,"sqSDKReportCreateCharacterCode activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        // The three nullable values are passed through unchecked; creating a character saves
        // nothing locally.
        val roleData = RoleData(serverId, roleId, roleName)
        EnterServerManager.reportCreateCharacter(roleData)
    }

    /**
     * 分享内容(图片链接等)至社交软件
     * @param activity Activity
     * @param socialType SocialType
     * @param awardId String
     * @param imgUri Uri
     * @param serverId String
     * @param roleId String
     * @param roleName String
     * @param callback SDKCallback
     */
    override fun sqSDKShareToSocialAPP(activity: Activity?, socialType: SocialType?, awardId: String?, imgUri: Uri?, serverId: String?, roleId: String?, roleName: String?, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=$activity socialType=$socialType awardId=$awardId imgUri=$imgUri serverId=$serverId roleId=$roleId roleName=$roleName callback=$callback")
        // The share always runs on the main thread, whatever thread the game calls from, and a new
        // GlobalAwardConfig is built for every share.
        SDKExecutorService.getInstance().executeInMainThread {
            LogHelper.d(TAG,"sqSDKShareToSocialAPP\$lambda\$3 \$serverId=$serverId \$roleId=$roleId \$roleName=$roleName \$awardId=$awardId \$activity=$activity \$socialType=$socialType \$imgUri=$imgUri \$callback=$callback")
            val shareAwardInfo = ShareAwardInfo(serverId, roleId, roleName, awardId)
            SocialShareManager.getInstance()
                .shareImageWithAward(
                    activity, GlobalAwardConfig(), shareAwardInfo, socialType,
                    imgUri, callback
                )
        }
    }

    /**
     * 数据上报
     * @param eventType String
     * @param eventName String
     * @param eventValue String
     */
    override fun sqSDKTrackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        LogHelper.d(TAG,"sqSDKTrackGameEvent eventType=$eventType eventName=$eventName eventValue=$eventValue")
        // The three values are passed through unchanged, nulls included.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
    }

    /**
     * 设置渠道安装归因数据回调
     * @param activity Activity
     * @param callback SDKCallback
     */
    override fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=$activity callback=$callback")
        // Both onError and onFailure go through errorCallback, so the game sees the same shape for
        // either, distinguished only by the status code.
        ADPlatformManager.getInstance().setInstallConversionResultCallback(object : ResultCallback<Map<String, String>> {
            override fun onError(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }

            override fun onSuccess(statusCode: Int, map: Map<String,String>) {
                callback.onResult(statusCode, map)
            }
        })
    }

    /**
     * 设置游戏本地语言
     * @param activity Activity
     * @param iso Int
     */
    override fun sqSDKSetLocalLanguage(activity: Activity, iso: Int) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=$activity iso=$iso")
        //配置SDK语言
        UserInformation.getInstance().setAppLocale(iso)
        val configuration = SDKUtil.configSDKLocale(activity.applicationContext,iso)
        val language = configuration.locale.language
        val area = configuration.locale.country
        LanguageUtils.configAppLanguage(language,area)
    }

    override fun createPurchaseBusiness(purchaseMode: String): BasePurchaseBusinessImpl {
        LogHelper.d(TAG,"createPurchaseBusiness purchaseMode=$purchaseMode")
        // Only modes that PurchaseUtils reports as async get the async business; every other mode
        // string falls back to the synchronous implementation.
        return if (PurchaseUtils.isAsyncPurchase(purchaseMode)) {
            AsyncPurchaseBusinessImpl()
        } else {
            GlobalPurchaseBusinessImpl()
        }
    }

    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=$context")
        // The color id is looked up by name through ResourceUtils and then resolved against the
        // context's resources, so the value returned is a color int, not a resource id.
        return context.resources.getColor(ResourceUtils.getColorId(context,"g1_sdk_purchase_error_dialog_theme_color"))
    }
}
