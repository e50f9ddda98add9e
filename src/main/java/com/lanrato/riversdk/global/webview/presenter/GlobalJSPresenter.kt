/*
 * Connects calls from H5 pages in the SDK's WebView to native features: account bind, unbind and
 * switch, captcha results, clipboard, opening links and recharge, push-permission checks and popup
 * settings, log upload, network diagnosis, consent mode, video-compression settings, sharing and
 * event tracking. Most entry points parse a JSON string from the page and read fields by the key
 * constants in the companion object. They then call a manager and, where the page named a
 * callback, answer through BusinessCallback.onFinished with that method name and a JSON string.
 * Account operations run in coroutines on the main dispatcher and reply with the JSON from
 * buildPlatBindInfo, which reads the shared GlobalUserInformation and UserInformation state. After
 * the page has its answer, bind, unbind and switch results also go to callbacks the game
 * registered in SDKCallbackInstance.
 */
package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.facebook.AccessToken
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.manager.PushDetectManager
import com.lanrato.riversdk.core.firebase.manager.PushDetectManager.PushDetectCallback
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter.BusinessCallback
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.SocialShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.dereflection.annotation.Instance
import com.lanrato.riversdk.global.captcha.CaptchaManager
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.model.BindInfo
import com.lanrato.riversdk.global.login.model.JsUserInfo
import com.lanrato.riversdk.global.login.model.PlatBindInfo
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.popup.GlobalPopupManager
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.video.VideoManager
import com.lanrato.riversdk.video.model.CompressVideoConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Declares no mutable fields of its own. Each handler takes what it needs as arguments and reads
 * or writes shared state only through the managers and singletons it calls, plus the
 * purchaseBusiness it inherits.
 */
@Instance
@RiverLogger
class GlobalJSPresenter : IJSBusinessPresenter() {

    internal val logTag: String = "GlobalJSPresenter"

    /**
     * 解绑帐号
     */
    fun unbindAccount(activity: Activity, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "unbindAccount activity=$activity jsonParams=$jsonParams callback=$callback")

        // A body that cannot be parsed is logged and the method returns without calling the H5
        // callback, so the page gets no answer for malformed input; most handlers below repeat
        // this pattern.
        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "unbindAccount Exception = " + e)
            return
        }

        // 回调方法名称
        val callbackMethod = jsonObject.optString(CALLBACK)
        // 解绑类型
        val unbindType = jsonObject.optString(TYPE)
        // optString returns an empty string for a missing key, so an absent type reaches
        // toUserType as "" and becomes UserType.NULL_TYPE.
        requestUnbindAccount(activity, unbindType, callbackMethod, callback)
    }

    private fun requestUnbindAccount(
        activity: Activity,
        unbindType: String,
        callbackMethod: String,
        callback: BusinessCallback
    ) {
        LogHelper.d(
            logTag,
            "requestUnbindAccount activity=$activity unbindType=$unbindType callbackMethod=$callbackMethod callback=$callback"
        )
        val userType = toUserType(unbindType)
        // The unbind request runs inside a coroutine on the main dispatcher, so the code after it,
        // including both page callbacks, resumes on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val response = GlobalBindManager.unBindPlatform(activity, userType)
            if (response.isSuccess()) {
                // A successful response must carry a data map here, or the !! throws inside the
                // coroutine. The server's "msg" value becomes the message shown to the page and is
                // also forwarded to the game.
                val msg = response.data!!["msg"]
                // Result 1 makes buildPlatBindInfo report status "1" together with the refreshed
                // bind list and user info.
                val jsParams = buildPlatBindInfo(activity, 1, msg)
                LogHelper.d(logTag, "bindPlat jsParams = " + jsParams)
                callback.onFinished(callbackMethod, jsParams)
                // The game is notified only after the page has been answered; unbind reports
                // through the same ACCOUNT_BINDINFO callback that binding uses.
                callbackAccountUnbindInfo2Game(userType, msg)
            } else {
                // On failure the server code and message pass through unchanged. Any code other
                // than 1 yields status "0", and only -901201 or -901301 also appear as errorCode.
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, response.code, response.msg))
            }
        }
    }

    /**
     * 绑定帐号
     */
    fun bindAccount(activity: Activity, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "bindAccount activity=$activity jsonParams=$jsonParams callback=$callback")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "bindAccount Exception = " + e)
            return
        }

        // 回调方法名称
        val callbackMethod = jsonObject.optString(CALLBACK)
        // 绑定类型
        val bindType = jsonObject.optString(TYPE)
        requestBindAccount(activity, bindType, callbackMethod, callback)
    }

    private fun requestBindAccount(
        activity: Activity,
        bindType: String,
        callbackMethod: String,
        callback: BusinessCallback
    ) {
        LogHelper.d(
            logTag,
            "requestBindAccount activity=$activity bindType=$bindType callbackMethod=$callbackMethod callback=$callback"
        )
        val userType = toUserType(bindType)
        // The bind attempt is tracked before the request starts, labelled by the login type
        // derived from the same UserType.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType))
        GlobalScope.launch(Dispatchers.Main) {
            val response = GlobalBindManager.bindPlatform(activity, userType)
            if (response.isSuccess()) {
                val msg = response.data!!["msg"]
                // Unlike unbind, the page gets the localized bind-success string. The server's msg
                // is kept only for the game callback below.
                val jsParams = buildPlatBindInfo(
                    activity,
                    1,
                    ResourceUtils.getString(activity, "r1_sdk_bind_success")
                )
                LogHelper.i(logTag, "bindPlat jsParams = " + jsParams)
                callback.onFinished(callbackMethod, jsParams)
                callbackAccountBindInfo2Game(userType, msg)
            } else {
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, response.code, response.msg))
            }
        }
    }

    /**
     * 验证码校验取消
     */
    fun captchaVerifyCancel(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "captchaVerifyCancel activity=$activity jsonParams=$jsonParams")
        try {
            // Only appid is read. If it is missing, getString throws, the catch logs the error,
            // and CaptchaManager never learns of the cancel.
            val appid = JSONObject(jsonParams).getString("appid")
            val verifyResult = CaptchaVerifyResult(CaptchaVerifyResult.CANCEL.code)
            verifyResult.appId = appid
            CaptchaManager.dealCaptchaVerifyResult(activity!!, verifyResult)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "captchaVerifyCancel Exception = " + e)
        }
    }

    /**
     * 验证码校验失败
     */
    fun captchaVerifyFailed(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "captchaVerifyFailed activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            // appid, errorCode and errorMessage are all required. getString throws on any missing
            // key, so a partial failure report never reaches CaptchaManager.
            val appid = jsonObject.getString("appid")
            val errorCode = jsonObject.getString("errorCode")
            val errorMessage = jsonObject.getString("errorMessage")
            val verifyResult = CaptchaVerifyResult(CaptchaVerifyResult.FAIL.code)
            verifyResult.appId = appid
            verifyResult.errorCode = errorCode
            verifyResult.errorMessage = errorMessage
            CaptchaManager.dealCaptchaVerifyResult(activity!!, verifyResult)
            LogHelper.i(
                logTag,
                "captchaVerifyFailed,appid:" + appid + "，errorCode：" + errorCode + "，errorMessage：" + errorMessage
            )
        } catch (e: Exception) {
            LogHelper.e(logTag, "captchaVerifyFailed Exception = " + e)
        }
    }

    /**
     * 验证码校验成功
     */
    fun captchaVerifySuccess(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "captchaVerifySuccess activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            // ticket and randstr are both required. Without either, the catch logs the error and
            // no success result is delivered.
            val ticket = jsonObject.getString("ticket")
            val randstr = jsonObject.getString("randstr")
            LogHelper.i(logTag, "captchaVerifySuccess,ticket:" + ticket + "，randstr：" + randstr)
            val verifyResult = CaptchaVerifyResult(CaptchaVerifyResult.SUCCESS.code)
            verifyResult.captchaTicket = ticket
            verifyResult.captchaRandstr = randstr
            CaptchaManager.dealCaptchaVerifyResult(activity!!, verifyResult)
        } catch (e: Exception) {
            LogHelper.e(logTag, "captchaVerifySuccess Exception = " + e)
        }
    }

    /**
     * 复制文本到剪贴板
     */
    fun copyText(activity: Activity, jsonParams: String?) {
        LogHelper.d(logTag, "copyText activity=$activity jsonParams=$jsonParams")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "copyText Exception = " + e)
            return
        }

        // Empty or missing content copies nothing and shows no toast.
        val content = jsonObject.optString(CONTENT)
        if (StringVerifyUtil.isNotEmpty(content)) {
            CommonUtils.copy2Clipboard(activity.applicationContext, content)
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success")
        }
    }

    /**
     * 获取初始化数据数据
     */
    fun initPageInfo(activity: Activity, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "initPageInfo activity=$activity jsonParams=$jsonParams callback=$callback")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "initPageInfo Exception = " + e)
            return
        }

        // 回调方法名称
        val initCallbackMethod = jsonObject.optString(CALLBACK)
        // Always answers with result 1 and the localized init message. The JSON also carries the
        // current bind list, user info, direct-login URL and supported bind types built by
        // buildPlatBindInfo.
        val msg = ResourceUtils.getString(activity.getApplicationContext(), "g1_sdk_init_success")
        val jsParams = buildPlatBindInfo(activity.getApplicationContext(), 1, msg)
        LogHelper.d(logTag, "initPageInfo callback js params = " + jsParams)
        callback.onFinished(initCallbackMethod, jsParams)
    }

    /**
     * 检查推送权限，返回优化提示状态
     */
    fun checkNoticePerm(activity: Activity?, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "checkNoticePerm activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObject = JSONObject(jsonParams)
            // 回调方法名
            val callbackMethod = jsonObject.optString(CALLBACK)
            // The permission check answers through the SDKCallback. Its status code is sent to the
            // page as a string under "result", and the params map is ignored.
            PushDetectManager.getInstance().checkNoticePerm(activity, object : SDKCallback() {
                override fun onResult(code: Int, params: MutableMap<String?, String?>?) {
                    val result = JSONObject()
                    try {
                        result.put(RESULT, code.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Even if put failed, the page would still be answered, with an empty JSON
                    // object.
                    callback.onFinished(callbackMethod, result.toString())
                }
            })
        } catch (e: Exception) {
            // Only a parse failure or an exception thrown synchronously by checkNoticePerm lands
            // here; in both cases the page gets no reply.
            LogHelper.e(logTag, "checkNoticePerm Exception = " + e)
        }
    }

    /**
     * 更新已访问过消息弹窗的信息
     */
    fun notifyVisit(jsonParams: String) {
        LogHelper.d(logTag, "notifyVisit jsonParams=$jsonParams")
        // The raw JSON is passed through unparsed; interpreting it is left to GlobalPopupManager.
        GlobalPopupManager.notifyVisit(jsonParams)
    }

    /**
     * 根据配置弹窗的优化措施
     */
    fun pushGuideOperate(activity: Activity?, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "pushGuideOperate activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObject = JSONObject(jsonParams)
            val callbackMethod = jsonObject.optString(CALLBACK)
            // The type string is handed to PushDetectManager to select the guide action; a missing
            // type arrives as "". The resulting status code comes back to the page as a string
            // under "result".
            val pushGuideType = jsonObject.optString(TYPE)
            PushDetectManager.getInstance()
                .pushGuideOperate(activity, pushGuideType, object : SDKCallback() {
                    override fun onResult(
                        statusCode: Int,
                        params: MutableMap<String?, String?>?
                    ) {
                        val result = JSONObject()
                        try {
                            result.put(RESULT, statusCode.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        callback.onFinished(callbackMethod, result.toString())
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "pushGuideOperate Exception = " + e)
        }
    }

    /**
     * 跳转系统设置
     */
    fun openAppSystemSetting(activity: Activity?) {
        LogHelper.d(logTag, "openAppSystemSetting activity=$activity")
        try {
            // Wrapped in try so that any exception from opening the settings screen is logged
            // instead of reaching the caller.
            PushDetectManager.getInstance().openNoticeSetting(activity)
        } catch (e: Exception) {
            LogHelper.e(logTag, "openAppSystemSetting = " + e.message)
        }
    }

    /**
     * 根据主提示窗和次提示窗状态，配置弹窗策略
     */
    fun hideWindowWithinDays(activity: Activity, jsonParams: String?) {
        LogHelper.d(logTag, "hideWindowWithinDays activity=$activity jsonParams=$jsonParams")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "hideWindowWithinDays Exception = " + e)
            return
        }

        // 主提示窗是否被点击【不再提醒】，传状态和弹窗ID
        var checked = jsonObject.optInt(CHECKED)
        // 次提示窗隔多少天展示
        var days = jsonObject.optInt("days")
        // 弹窗
        val popupIds = jsonObject.optString("popupIds")
        // 弹窗事件
        val popupEvent = jsonObject.optString("popupEvent")
        GlobalPopupManager.setHide(activity, checked == 1, days, popupIds, popupEvent)
    }

    /**
     * 获取初始化推送弹窗配置数据
     */
    fun initPopupInfo(activity: Activity, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "initPopupInfo activity=$activity jsonParams=$jsonParams callback=$callback")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "initPopupInfo Exception = " + e)
            return
        }

        // 回调方法名称
        val initCallbackMethod = jsonObject.optString(CALLBACK)
        // The reply is whatever deliverPopupConfig returns, passed as-is without a JSParams
        // wrapper.
        val jsParams = GlobalPopupManager.deliverPopupConfig()
        LogHelper.d(logTag, "initPopupInfo callback js params = " + jsParams)
        callback.onFinished(initCallbackMethod, jsParams)
    }

    /**
     * 通知H5隐藏导航栏返回按钮
     */
    fun hideNavContainerBack(jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "hideNavContainerBack jsonParams=$jsonParams callback=$callback")
        LogHelper.i(logTag, "hideNavContainerBack jsonParams:$jsonParams")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "hideNavContainerBack Exception = " + e)
            return
        }

        // 回调方法名称
        val initCallbackMethod = jsonObject.optString(CALLBACK)
        // Answers with status "1", an empty message and null data. The method itself changes
        // nothing on screen; it only acknowledges the named callback.
        val jsParam = JSParams(null, STATUS_OK, "")
        val jsParams = GsonWrapper.getGson().toJson(jsParam)
        LogHelper.d(logTag, "hideNavContainerBack callback js params = " + jsParams)
        callback.onFinished(initCallbackMethod, jsParams)
    }

    fun logout(activity: Activity) {
        LogHelper.d(logTag, "logout activity=$activity")
        // The SWITCH callback is fetched before the coroutine starts, so the reference captured
        // here is the one notified even if the registration changes during the logout request.
        val switchCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        GlobalScope.launch(Dispatchers.Main) {
            val response = GlobalLoginManager
                .logout(activity, null)
            if (response.isSuccess()) {
                LogHelper.i(logTag, "changeAccount success!");
                // The response data is copied into a new HashMap, so adding isLogout does not
                // modify the response's own map; the !! requires data on a successful logout.
                val resultMap = HashMap(response.data!!)
                // The H5 activity is finished before the game is notified.
                activity.finish()

                // 传递标识
                if (switchCallback != null) {
                    // The same SWITCH callback type also receives switch results from
                    // switchAccountCallback2Game; only this path adds isLogout = "1".
                    resultMap["isLogout"] = STATUS_OK
                    switchCallback.onResult(response.code, resultMap)
                }
            } else {
                // A failed logout is only logged: the activity stays open and neither the page nor
                // the game is told.
                LogHelper.e(logTag, "changeAccount error! msg=" + response.msg);
            }
        }
    }

    /**
     * 切换帐号
     */
    fun switchAccount(activity: Activity, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "switchAccount activity=$activity callback=$callback")
        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "reward Exception = " + e)
            return
        }
        // 回调方法名称
        val callbackMethod = jsonObject.optString(CALLBACK)
        val type = jsonObject.optString(TYPE)
        val extend = jsonObject.optString(EXTEND)
        val pwd = jsonObject.optString(PASSWORD)
        val account = jsonObject.optString(ACCOUNT)
        val authCode = jsonObject.optString(CODE)
        val phoneCode = jsonObject.optString(PHONE_CODE)
        val checkIsBind = jsonObject.optString(CHECK_IS_BIND)
        val subNews = jsonObject.optString(SUB_GAME_NEWS)
        requestSwitchAccount(
            activity,
            type,
            extend,
            pwd,
            account,
            authCode,
            phoneCode,
            checkIsBind,
            subNews,
            callbackMethod,
            callback
        )
    }

    private fun requestSwitchAccount(
        activity: Activity,
        type: String, extend: String, pwd: String, account: String, authCode: String,
        phoneCode: String,
        checkIsBind: String,
        subNews: String,
        callbackMethod: String,
        callback: BusinessCallback
    ) {
        LogHelper.d(
            logTag,
            "requestSwitchAccount activity=" + activity + " type=" + type + " extend=" + extend + " pwd=***"
                    + " account=" + account + " code=" + authCode + " phoneCode=" + phoneCode + " checkBindStatus="
                    + checkIsBind + " isSubNews=" + subNews + " callbackMethod=" + callbackMethod + " callback="
                    + callback
        )
        val userType = toUserType(type)

        // 登录选择打点
        RiverDataMonitor.getInstance().trackCallLogin(CallLoginType.get(userType))
        // Sends 1 unless the type is Facebook and the Facebook SDK already holds a current access
        // token, in which case it sends 2; every other type sends 1.
        var fbLoginBehavior = 1
        if (UserType.FACEBOOK_TYPE == userType
            && AccessToken.getCurrentAccessToken() != null
        ) {
            fbLoginBehavior = 2
        }

        // Nine values are put under fixed keys for switchPlatAccount. The page's extend field
        // travels as MIGRATE_CODE and pw as MIGRATE_CODE_PWD.
        val bundle = DataBundle(9)
        bundle.putStringData("USERTYPE", userType.toString())
        bundle.putIntData("FB_LOGINBEHAVIOR", fbLoginBehavior)
        bundle.putStringData("MIGRATE_CODE", extend)
        bundle.putStringData("MIGRATE_CODE_PWD", pwd)
        bundle.putStringData("LOGIN_PLATFORM_ACCOUNT", account)
        bundle.putStringData("LOGIN_VERIFY_CODE", authCode)
        bundle.putStringData("LOGIN_CHECK_IS_BIND", checkIsBind)
        bundle.putStringData("LOGIN_AREA_CODE", phoneCode);
        bundle.putStringData("LOGIN_SUB_NEWS", subNews);

        GlobalScope.launch(Dispatchers.Main) {
            val switchResult = GlobalLoginManager
                .switchPlatAccount(activity, bundle)
            // There are three outcomes: success closes the page and notifies the game; a network
            // error answers the page directly; any other failure goes through an error dialog.
            if (switchResult.isSuccess()) {
                val msg = ResourceUtils.getString(
                    activity,
                    "r1_sdk_login_success"
                )
                val jsParams =
                    buildPlatBindInfo(activity, 1, msg)
                // The page is answered before the activity closes. The game then receives code 1
                // with the login data, and the !! requires data on a successful switch.
                callback.onFinished(callbackMethod, jsParams)

                // 退出H5页面
                val switchSuccessMsg = ResourceUtils.getString(
                    activity,
                    "g1_sdk_switch_account_success"
                )
                CommonUtils.closeActivity(activity)
                switchAccountCallback2Game(
                    userType,
                    1,
                    switchSuccessMsg,
                    switchResult.data!!
                )
            } else if (switchResult.netError) {
                val jsParams =
                    buildPlatBindInfo(activity, 0, switchResult.msg)
                callback.onFinished(callbackMethod, jsParams)
            } else {
                // Other failures show an error dialog, and whichever of the two handlers runs
                // answers the page with the server code and the handler's message. Only the first
                // handler adds popStatus "1", and the game's SWITCH callback is not called.
                GlobalLoginManager.showLoginErrorDialog(activity, switchResult.msg,
                    { errorMsg: String? ->
                        val jsParams = buildPlatBindInfo(
                            activity,
                            switchResult.code,
                            errorMsg,
                            "1"
                        )
                        callback.onFinished(callbackMethod, jsParams)
                    },
                    { errorMsg: String? ->
                        val jsParams = buildPlatBindInfo(
                            activity,
                            switchResult.code,
                            errorMsg
                        )
                        callback.onFinished(callbackMethod, jsParams)
                    })
            }
        }
    }

    /**
     * 打开链接，可选系统浏览器或webview
     *
     * @param activity
     * @param jsonParams
     * @param useBrowser 是否使用系统浏览器
     */
    fun openLink(activity: Activity, jsonParams: String?, useBrowser: Boolean) {
        LogHelper.d(
            logTag,
            "openLink activity=" + activity + " jsonParams=" + jsonParams + " useBrowser="
                    + useBrowser
        )

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "openBrowser Exception = " + e)
            return
        }

        // A missing url becomes "", which still goes through the steps below.
        var url = jsonObject.optString(URL)

        // 是否追加公参
        val isAppendParams = jsonObject.optInt(APPENDPARAMS, 0)
        if (isAppendParams == 1) {
            url = GlobalWebViewUtil.putPublicParams2URL(url)
        }

        // 判断是否携带登录信息
        val isLoginDir = jsonObject.optInt(LOGINDIR, 0)
        if (isLoginDir == 1) {
            url = GlobalWebViewUtil.getDirLoginURL(url)
        }

        // The choice of browser or WebView comes from the caller's useBrowser argument, not from
        // the JSON body.
        if (useBrowser) {
            // 直接跳转默认浏览器
            WebViewUtil.openBrowser(activity, url)
        } else {
            // 在webview的界面打开
            openWebView(activity, jsonObject, url)
        }
    }

    /**
     * 在webview的界面打开
     *
     * @param activity
     * @param jsonObject 可带pageOrientation，非0时作为页面方向传入
     * @param url
     */
    private fun openWebView(activity: Activity, jsonObject: JSONObject, url: String) {
        LogHelper.d(
            logTag,
            "openWebView activity=" + activity + " jsonObject=" + jsonObject + " url=" + url
        )
        // A missing or 0 pageOrientation opens the page with no initial bundle. Any other value,
        // for example 2, is passed unchanged as WEB_VIEW_ORIENTATION.
        val webViewOrientation =
            jsonObject.optInt(PAGE_ORIENTATION, 0)
        if (webViewOrientation != 0) {
            val initialParam = Bundle()
            initialParam.putInt(
                "WEB_VIEW_ORIENTATION",
                webViewOrientation
            )
            GlobalWebViewUtil.openWebView(activity, url, initialParam)
        } else {
            GlobalWebViewUtil.openWebView(activity, url, null)
        }
    }

    /**
     * 充值打点，跳转充值页
     *
     * @param activity
     * @param jsonParams
     */
    fun openRecharge(activity: Activity, jsonParams: String?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "openRecharge activity=$activity jsonParams=$jsonParams purchaseInfo=$purchaseInfo")

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "openRecharge Exception = " + e)
            return
        }
        val rechargeType = jsonObject.optString(RECHARGE_WAY)
        // Only the exact value "googlePay" under "way" selects the store flow. Every other value,
        // including a missing key, opens the third-party recharge page.
        if (GOOGLEPLAY_RECHARGE_WAY == rechargeType) {
            openStoreRecharge(activity, purchaseInfo)
        } else {
            openThirdRecharge(activity, purchaseInfo)
        }
    }

    /**
     * Google支付，走支付流程
     */
    private fun openStoreRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "openStoreRecharge activity=$activity purchaseInfo=$purchaseInfo")
        // Tracked as "google" before any purchase starts, whether or not purchaseInfo is null.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        if (purchaseInfo != null) {
            // channelSource "thirdPage" is set on the same object that is handed to
            // openPurchaseActivity.
            purchaseInfo.setChannelSource("thirdPage")
        }
        // When no purchase business is set, no purchase screen opens, but the WEBVIEW callback is
        // still removed and the activity is still finished.
        if (purchaseBusiness != null) {
            purchaseBusiness!!.openPurchaseActivity(activity, purchaseInfo)
        }
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.WEBVIEW)
        activity.finish()
    }

    /**
     * 跳转三方充值，走网页流程
     */
    private fun openThirdRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "openThirdRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
        // purchaseInfo goes to the recharge WebView as a Serializable under purchase_info. Unlike
        // the store flow, the current activity stays open.
        val bundle = Bundle(4)
        bundle.putSerializable("purchase_info", purchaseInfo)
        GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE, bundle)
    }

    /**
     * 具体三方充值方式打点
     *
     * @param purchaseInfo
     */
    fun trackSelectThird(purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "trackSelectThird purchaseInfo=$purchaseInfo")
        // Records the third-party choice only; no screen is opened.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
    }

    /**
     * 上传日志
     *
     * @param activity
     * @param jsonParams
     */
    fun uploadLog(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "uploadLog activity=$activity jsonParams=$jsonParams")
        try {
            val args = JSONObject(jsonParams)
            val feedbackId = args.optString(FEEDBACK_ID)
            val uploadId = args.optString(UPLOAD_ID)
            val token = args.optString(TOKEN)
            // All three values are required. If any is empty, the call is logged and dropped
            // without uploading.
            if (StringVerifyUtil.isEmpty(feedbackId) || StringVerifyUtil.isEmpty(uploadId)
                || StringVerifyUtil.isEmpty(token)
            ) {
                LogHelper.e(logTag, "uploadLog Exception 参数为空")
                return
            }
            val uploadArgs = JSONObject()
            // feedbackId is forwarded under the key uploadRelateId, while uploadId and token keep
            // their names.
            uploadArgs.put(
                UPLOAD_RELATE_ID,
                feedbackId
            )
            uploadArgs.put(UPLOAD_ID, uploadId)
            uploadArgs.put(TOKEN, token)
            DiagnosisHelperManager.uploadLogInWorkOrder(activity!!, uploadArgs)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "uploadLog Exception = " + e)
        }
    }

    /**
     * 开始诊断
     *
     * @param activity
     */
    fun startNetDetect(activity: Activity?) {
        LogHelper.d(logTag, "startNetDetect activity=$activity")
        // There is no try block, so a null activity or an exception from start reaches the caller.
        DiagnosisHelperManager.start(activity!!)
    }

    /**
     * 查看法务文档
     */
    fun viewProtocolFinish(context: Context?, jsonParams: String?) {
        LogHelper.d(logTag, "viewProtocolFinish context=" + context + " jsonParams=" + jsonParams)

        val jsonObject: JSONObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "viewProtocolFinish Exception = " + e)
            return
        }
        // The consent string goes to three places in this order: UserInformation, a device report
        // under dmaType, and Firebase consent mode. A missing key sends "" to all three.
        val consentModeStr = jsonObject.optString("consentMode")
        UserInformation.getInstance().setDMAStatus(consentModeStr)

        // 上报设备信息
        val dmaPoJo = HashMap<String, Any>(2)
        dmaPoJo["dmaType"] = consentModeStr
        GlobalEnvReportTask().onlyReportTask(context, dmaPoJo)

        // 设置firebase的DMA状态
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, consentModeStr)
    }

    /**
     * 上报三方支付结果
     *
     * @param jsonParams
     */
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.d(logTag, "changeStoreStatus jsonParams=$jsonParams")
        // The raw JSON goes to the tracker unparsed.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }

    fun pushDetect(activity: Activity?, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "pushDetect activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObject = JSONObject(jsonParams)
            // 回调方法名
            val callbackMethod = jsonObject.optString(CALLBACK)
            // The detection result is wrapped in JSParams with status "1" and serialized with Gson
            // before being returned to the named callback.
            PushDetectManager.getInstance().pushDetect(activity,
                object : PushDetectCallback<DetectResultInfo> {
                    override fun onSuccess(detectResultInfo: DetectResultInfo) {
                        val jsParam = JSParams(detectResultInfo, STATUS_OK, "")
                        val jsParams = GsonWrapper.getGson().toJson(jsParam)
                        LogHelper.d(logTag, "pushDetect callback js params = " + jsParams)
                        callback.onFinished(callbackMethod, jsParams)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "pushDetect Exception = " + e)
        }
    }

    fun compressVideoConfig(jsonParams: String?) {
        LogHelper.d(logTag, "compressVideoConfig jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            // Missing fields fall back to defaults: presetLevel 1, bitRateLevel 3, bitRateInMbps
            // 0, maxDuration 2, maxSize 400 and an empty loading color. The first three go through
            // the constructor and the rest are set afterwards.
            val presetLevel = jsonObject.optInt(PRESET_LEVEL, 1)
            val bitRateLevel = jsonObject.optInt(BIT_RATE_LEVEL, 3)
            val bitRateInMbps = jsonObject.optInt(BIT_RATE_IN_MBPS, 0)
            val maxDuration = jsonObject.optLong(MAX_DURATION, 2)
            val maxSize = jsonObject.optLong(MAX_SIZE, 400)
            val compressLoadingColor = jsonObject.optString(COMPRESS_LOADING_COLOR, "")
            val videoConfig =
                CompressVideoConfig(presetLevel, bitRateLevel, bitRateInMbps)
            videoConfig.maxDuration = maxDuration
            videoConfig.maxSize = maxSize
            videoConfig.compressLoadingColor = compressLoadingColor
            // The config is stored for later compression runs, and nothing is sent back to the
            // page.
            VideoCompressConfigManager.setConfig(videoConfig)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "compressVideoConfig Exception = " + e)
        }
    }

    fun clearVideoCache(activity: Activity) {
        LogHelper.d(logTag, "clearVideoCache activity=$activity")
        try {
            VideoManager.clearCache(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "clearVideoCache Exception = " + e.message)
        }
    }

    /**
     * H5关闭按钮处理
     */
    fun gmoCloseScreen(activity: Activity?) {
        LogHelper.d(logTag, "gmoCloseScreen activity=$activity")
        try {
            // Both calls share one try block, so if closeWebView throws, closePopupStatistic is
            // skipped.
            closeWebView(activity)
            GlobalPopupManager.closePopupStatistic()
        } catch (e: Exception) {
            LogHelper.e(logTag, "gmoCloseScreen Exception = " + e)
        }
    }

    /**
     * 分享
     */
    fun share(activity: Activity, jsonParams: String?, callback: BusinessCallback) {
        LogHelper.d(logTag, "share activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObject = JSONObject(jsonParams)
            val callbackJS = jsonObject.optString("callback")
            val typeJS = jsonObject.optString("type")
            val title = jsonObject.optString("title")
            val url = jsonObject.optString("url")
            // The share is tracked with "0" when it starts and with "1" only when the reported
            // status code is 1.
            val shareType = SocialType.toSocialType(typeJS)
            RiverDataMonitor.getInstance().trackShare(shareType, "0")
            SocialShareManager.getInstance().shareToSocialApp(activity, shareType, title, url, null,
                object : SDKCallback() {

                    override fun onResult(statusCode: Int, params: MutableMap<String, String>) {
                        val `object` = JSONObject()
                        // The page receives the status code as a string under result and the
                        // platform's msg, which may be absent, under msg.
                        `object`.put("result", statusCode.toString())
                        `object`.put("msg", params["msg"])
                        if (statusCode == 1) {
                            RiverDataMonitor.getInstance().trackShare(shareType, "1")
                        }
                        callback.onFinished(callbackJS, `object`.toString())
                    }
                })
        } catch (e: Exception) {
            // Failures here are only printed, not logged through LogHelper, and the page gets no
            // reply.
            e.printStackTrace()
        }
    }

    fun pushOpStack(jsonParams: String) {
        LogHelper.d(logTag, "pushOpStack jsonParams=$jsonParams")
        // The JSON is stored unparsed as one operation entry.
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, jsonParams: String?) {
        LogHelper.d(
            logTag,
            ("onPopupWindowFinished activity=$activity webView=$webView jsonParams=$jsonParams")
        )

        // A null body means the popup was not refused. Otherwise only isRefusedClosed=1 sets the
        // flag. The parse is outside any try, so malformed JSON throws to the caller.
        var isRefusedClosed = false
        if (jsonParams != null) {
            val jsonObject = JSONObject(jsonParams)
            isRefusedClosed = jsonObject.optInt(IS_REFUSED_CLOSED) == 1
        }

        GlobalPopupManager.onPopupWindowFinished(activity, webView, isRefusedClosed)
    }

    fun trackEvent(jsonParams: String) {
        LogHelper.d(logTag, ("trackEvent jsonParams=" + jsonParams))
        try {
            // toMap turns nested JSON objects into maps, so eventValue can be cast to a Map. A
            // missing or non-object eventValue becomes an empty map, and a missing or non-string
            // eventName or eventKey becomes "".
            val params = JSONObject(jsonParams).toMap()

            val eventName = params["eventName"] as? String ?: ""
            val eventKey = params["eventKey"] as? String ?: ""
            val eventValue = params["eventValue"] as? Map<String?, Any?> ?: HashMap(0)
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) {
        LogHelper.d(logTag, ("trackLoadTime jsonParams=" + jsonParams + " webView=" + webView))
        LogHelper.i(logTag, "trackLoadTime params = $jsonParams")
        try {
            val params = JSONObject(jsonParams).toMap()
            // The WebView's current URL is filled in only when the body has no url key. A url key
            // holding JSON null maps to JSONObject.NULL, which is not null, so it is left as is.
            if (params["url"] == null && webView != null) {
                val url = webView.getUrl()
                if (url != null) {
                    params["url"] = url
                }
            }
            // The whole map, including any nested maps or lists, is passed to the load-time
            // tracker.
            RiverDataMonitor.getInstance().trackWebLoadTime(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通知游戏，绑定回调信息
     *
     * @param userType
     * @param msg
     */
    private fun callbackAccountBindInfo2Game(userType: UserType?, msg: String?) {
        LogHelper.d(logTag, ("callbackAccountBindInfo2Game userType=" + userType + " msg=" + msg))
        // Does nothing when the game has registered no ACCOUNT_BINDINFO callback.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)) {
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val params: MutableMap<String, String?> = HashMap(8)
            // USER_TYPE reports the current login user type from UserInformation, not the type
            // just bound. The userType argument only selects the tracking label.
            params["USER_TYPE"] =
                UserInformation.getInstance().curUserType.toString()
            params["msg"] = msg
            params["UID"] = UserInformation.getInstance().userId
            params["GAME_TOKEN"] = UserInformation.getInstance().gameToken
            params["TIMESTAMP"] = UserInformation.getInstance().loginTimeStamp
            RiverDataMonitor.getInstance()
                .trackBindCallback(CallLoginType.get(userType))
            // The five values are handed to GlobalLoginManager.callback2Game together with the
            // registered callback.
            GlobalLoginManager.callback2Game(params, callback)
        }
    }

    /**
     * 处理切换帐号回调处理
     *
     * @param userType    账号类型
     * @param code        请求结果 1 成功 其他 失败
     * @param errorMsg    回调消息
     * @param loginParams 回调参数
     */
    fun switchAccountCallback2Game(
        userType: UserType?,
        code: Int,
        errorMsg: String,
        loginParams: Map<String, String>
    ) {
        LogHelper.d(
            logTag,
            "switchAccountCallback2Game userType=" + userType + " code=" + code + " errorMsg=" + errorMsg
                    + " loginParams=" + loginParams
        )
        // Without a registered SWITCH callback, neither tracking nor notification happens.
        val switchCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        if (switchCallback != null) {
            // 切换帐号结束打点
            RiverDataMonitor.getInstance()
                .trackLoginCallback(CallLoginType.get(userType))
            // Code 1 forwards loginParams unchanged; any other code sends result 0 with only the
            // message under msg. The call in requestSwitchAccount always passes 1.
            if (code == 1) {
                GlobalLoginManager.callback2Game(loginParams, switchCallback)
            } else {
                val resultMap: MutableMap<String, String?> = HashMap(4)
                resultMap[MSG] = errorMsg
                switchCallback.onResult(0, resultMap)
            }
        }
    }

    /**
     * 通知游戏，解绑回调信息
     *
     * @param userType
     * @param msg
     */
    private fun callbackAccountUnbindInfo2Game(userType: UserType?, msg: String?) {
        LogHelper.d(logTag, ("callbackAccountUnbindInfo2Game userType=" + userType + " msg=" + msg))
        // Builds the same five fields as callbackAccountBindInfo2Game and uses the same
        // ACCOUNT_BINDINFO callback, so the game receives the same shape for bind and unbind.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)) {
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val params: MutableMap<String, String?> = HashMap(8)
            params["USER_TYPE"] =
                UserInformation.getInstance().curUserType.toString()
            params["msg"] = msg
            params["UID"] = UserInformation.getInstance().userId
            params["GAME_TOKEN"] = UserInformation.getInstance().gameToken
            params["TIMESTAMP"] = UserInformation.getInstance().loginTimeStamp
            RiverDataMonitor.getInstance()
                .trackBindCallback(CallLoginType.get(userType))
            GlobalLoginManager.callback2Game(params, callback)
        }
    }

    /**
     * 同步手机和邮箱绑定状态
     *
     * @param activity
     * @param jsonParams
     */
    fun syncPlatformIDBindInfo(activity: Activity?, jsonParams: String) {
        LogHelper.d(logTag, ("syncPlatformIDBindInfo activity=" + activity + " jsonParams=" + jsonParams))
        try {
            val jsonObject = JSONObject(jsonParams)
            val syncType = jsonObject.optString(TYPE)
            // Only the types email and phone are handled; any other type is ignored without a log.
            // `or` evaluates both comparisons, and the outcome is the same as with ||.
            if ((EMAIL == syncType)
                or (PHONE == syncType)
            ) {
                // Both flags are updated whatever the type. A missing data object stores null for
                // both, while a present object without a flag stores "", since optString defaults
                // to empty.
                val data = jsonObject.optJSONObject("data")
                val isBindEmail =
                    if (data != null) data.optString(IS_BIND_EMAIL) else null
                val isBindPhone =
                    if (data != null) data.optString(IS_BIND_PHONE) else null
                val userType =
                    if (EMAIL == syncType) UserType.EMAIL_TYPE else UserType.PHONE_TYPE
                // Each flag is set in memory and also saved through GlobalLoginDao, so both copies
                // hold the same value.
                GlobalUserInformation.setBindEmail(isBindEmail)
                GlobalLoginDao.setBindEmail(activity, isBindEmail)
                GlobalUserInformation.setBindPhone(isBindPhone)
                GlobalLoginDao.setBindPhone(activity, isBindPhone)
                // The type only chooses the tracking label; the game receives the page's msg along
                // with the current user fields.
                callbackAccountBindInfo2Game(userType, jsonObject.optString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "syncPlatformIDBindInfo Exception = " + e)
        }
    }

    /**
     * 组装返回给H5的平台绑定信息
     */
    private fun buildPlatBindInfo(context: Context, result: Int, msg: String?): String {
        LogHelper.d(logTag, "buildPlatBindInfo context=$context result=$result msg=$msg")
        // Delegates with an empty sdkPopStatus, so popStatus is "" in every reply except the one
        // from the first error-dialog handler in requestSwitchAccount.
        return buildPlatBindInfo(context, result, msg, "")
    }

    private fun buildPlatBindInfo(context: Context, result: Int, msg: String?, sdkPopStatus: String): String {
        LogHelper.d(
            logTag,
            "buildPlatBindInfo context=$context result=$result msg=$msg sdkPopStatus=$sdkPopStatus"
        )
        // Ten platform entries in a fixed order. gc always reports an empty bound flag and name,
        // and em and ph carry no name.
        val bindInfoList = ArrayList<PlatBindInfo>(10)
        bindInfoList.add(PlatBindInfo("gp", GlobalUserInformation.isBindGooglePlay(), GlobalUserInformation.getGpName()))
        bindInfoList.add(PlatBindInfo("fb", GlobalUserInformation.isBindFacebook(), GlobalUserInformation.getFbName()))
        bindInfoList.add(PlatBindInfo("tw", GlobalUserInformation.isBindTwitter(), GlobalUserInformation.getTwName()))
        bindInfoList.add(PlatBindInfo("gc", "", ""))
        bindInfoList.add(PlatBindInfo("ln", GlobalUserInformation.isBindLine(), GlobalUserInformation.getLineName()))
        bindInfoList.add(PlatBindInfo("nv", GlobalUserInformation.isBindNaver(), GlobalUserInformation.getNaverName()))
        bindInfoList.add(PlatBindInfo("hw", GlobalUserInformation.isBindHuawei(), GlobalUserInformation.getHuaweiName()))
        bindInfoList.add(PlatBindInfo("vk", GlobalUserInformation.isBindVK(), GlobalUserInformation.getVKName()))
        bindInfoList.add(PlatBindInfo("em", GlobalUserInformation.isBindEmail(), ""))
        bindInfoList.add(PlatBindInfo("ph", GlobalUserInformation.isBindPhone(), ""))

        // JsUserInfo takes serverId, roleName, userId and loginAccount from UserInformation, with
        // empty strings in the first and third positions.
        val userInfo = JsUserInfo(
            "",
            UserInformation.getInstance().serverId,
            "",
            UserInformation.getInstance().roleName,
            UserInformation.getInstance().userId,
            UserInformation.getInstance().loginAccount
        )
        // Consent type and mode are added to the user info only when
        // GlobalLoginDao.getShowPrivacyRule returns 6.
        if (GlobalLoginDao.getShowPrivacyRule(context) == 6) {
            val dmaType = UserInformation.getInstance().getDMAType()
            val dmaStatus = UserInformation.getInstance().getDMAStatus()
            appendDMAStatus(userInfo, dmaType, dmaStatus)
        }
        val dirLoginURL = GlobalWebViewUtil.getDirLoginURL()
        val supportBindType = LoginTypeUtils.getSupportBindType(context)
        // 仅这两个结果码会原样带给H5
        val errorCode = if ((result == -901201) or (result == -901301)) result.toString() else ""
        val popStatus = if ("1" == sdkPopStatus) "1" else ""
        val bindInfo = BindInfo(bindInfoList, dirLoginURL, userInfo, supportBindType, errorCode, popStatus)
        // Worked example: result -901201 gives status "0" and errorCode "-901201"; result 0 gives
        // status "0" and an empty errorCode; result 1 gives status "1" and an empty errorCode.
        val status = if (result != 1) "0" else "1"
        val jsParams = JSParams(bindInfo, status, msg)
        // The reply shape is always JSParams(bindInfo, status, msg) serialized by the shared Gson
        // instance.
        return GsonWrapper.getGson().toJson(jsParams)
    }

    private fun appendDMAStatus(userInfo: JsUserInfo?, type: String, status: String) {
        LogHelper.d(logTag, "appendDMAStatus userInfo=$userInfo type=$type status=$status")
        // A null userInfo is skipped without error.
        if (userInfo != null) {
            userInfo.consentType = type
            userInfo.consentMode = status
        }
    }

    private fun toUserType(type: String): UserType {
        LogHelper.d(logTag, "toUserType type=$type")
        // Unrecognized codes, including the "" that a missing field produces, map to
        // UserType.NULL_TYPE. gc, although listed in buildPlatBindInfo, has no mapping here.
        return when (type) {
            "em" -> UserType.EMAIL_TYPE
            "fb" -> UserType.FACEBOOK_TYPE
            "gp" -> UserType.GOOGLE_TYPE
            "hw" -> UserType.HUAWEI_TYPE
            "ln" -> UserType.LINE_TYPE
            "mg" -> UserType.MIGRATE_CODE
            "nv" -> UserType.NAVER_TYPE
            "ph" -> UserType.PHONE_TYPE
            "tw" -> UserType.TWITTER_TYPE
            "vk" -> UserType.VK_TYPE
            else -> UserType.NULL_TYPE
        }
    }

    /**
     * 递归把JSONObject转成Map，嵌套的JSONArray/JSONObject一并转换
     */
    private fun JSONObject.toMap(): MutableMap<String, Any> {
        LogHelper.d(logTag, "toMap \$this\$toMap=$this")
        // LinkedHashMap keeps keys in the order the JSONObject iterator yields them.
        val map: MutableMap<String, Any> = LinkedHashMap()
        val keys: Iterator<String> = this.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // get returns JSONObject.NULL for a JSON null, so values are never Kotlin null and the
            // map can stay non-nullable.
            var value: Any = this.get(key)
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            map[key] = value
        }
        return map
    }

    private fun JSONArray.toList(): List<Any> {
        LogHelper.d(logTag, "toList \$this\$toList=$this")
        val list: MutableList<Any> = ArrayList()
        // Each element is converted the same way as a map value, so arrays nested at any depth
        // become lists of maps, lists and plain values.
        for (i in 0 until this.length()) {
            var value: Any = this[i]
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            list.add(value)
        }
        return list
    }

    /**
     * Key names shared with the H5 pages; changing a value here changes which JSON field the
     * handlers read or write.
     */
    companion object {
        // 请求参数
        const val CALLBACK: String = "callback"
        const val TYPE: String = "type"
        const val PHONE_CODE: String = "phoneCode"
        const val EXTEND: String = "extend"
        /**
         * The switch password is read from the short key "pw".
         */
        const val PASSWORD: String = "pw"
        const val CODE: String = "code"
        const val URL: String = "url"
        const val CHECK_IS_BIND: String = "checkIsBind"
        const val ACCOUNT: String = "account"
        const val SUB_GAME_NEWS: String = "isSubGameNews"
        const val EMAIL: String = "email"
        const val PHONE: String = "phone"

        // 返回参数
        const val RESULT: String = "result"
        const val MSG: String = "msg"

        // 参数字段
        const val APPENDPARAMS: String = "appendParams"
        const val LOGINDIR: String = "loginDir"
        const val TITLE: String = "title"
        const val CONTENT: String = "content"

        // 充值参数
        const val RECHARGE_WAY: String = "way"
        /**
         * openRecharge compares only against GOOGLEPLAY_RECHARGE_WAY; any other value under "way"
         * leads to the third-party recharge page.
         */
        const val GOOGLEPLAY_RECHARGE_WAY: String = "googlePay"
        const val THIRD_RECHARGE_WAY: String = "thridType"

        // APP反馈信息
        private const val FEEDBACK_ID: String = "feedbackId"
        private const val UPLOAD_RELATE_ID: String = "uploadRelateId"
        private const val UPLOAD_ID: String = "uploadId"
        private const val TOKEN: String = "token"

        // 是否已绑定手机和邮箱
        const val IS_BIND_EMAIL: String = "IS_BIND_EMAIL"
        const val IS_BIND_PHONE: String = "IS_BIND_PHONE"

        // 状态码
        private const val STATUS_OK: String = "1"

        // webview页面方向
        private const val PAGE_ORIENTATION: String = "pageOrientation"

        // 主提示窗被点击【不再提醒】的状态
        const val CHECKED: String = "checked"

        // 视频压缩相关
        const val PRESET_LEVEL: String = "presetLevel"
        const val BIT_RATE_LEVEL: String = "bitRateLevel"
        const val BIT_RATE_IN_MBPS: String = "bitRateInMbps"
        const val MAX_DURATION: String = "maxDuration"
        const val MAX_SIZE: String = "maxSize"
        const val COMPRESS_LOADING_COLOR: String = "compressLoadingColor"

        /**
         * Read by onPopupWindowFinished, where only the value 1 counts as refused.
         */
        private const val IS_REFUSED_CLOSED: String = "isRefusedClosed"
    }
}
