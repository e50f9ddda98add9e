/*
 * Common base of the login modes (normal, direct, leisure, DMM, Korea privacy, PGS). It extends
 * LoginManager, whose auth routines start the platform sign-in and end in the requestServerFor
 * hooks. doLoginAction picks the route for a login type: guest goes to direct_login, account,
 * email, phone and migrate code post their form data, and third-party types authorize first and
 * then post the platform tokens. Every request goes through requestServerByCoroutine, and its
 * reply through handleCallbackSuccess, which stores the profile and the login cache and hands a
 * string map to the caller, or through loginFailedCallback. Suspend forms of doLoginAction,
 * logout and platformLogout wrap the callback forms for GlobalLoginManager.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.CallbackUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.cache.LoginCache
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.manager.LoginManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.utils.RouterUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

abstract class BaseLoginImpl : LoginManager() {

    /**
     * 自动登录: logs in again with the saved login type, or as a guest when none is saved.
     */
    open fun autoLogin(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        val savedType = GlobalLoginDao.getUserType(activity)
        val loginType = if (StringVerifyUtil.isEmpty(savedType) || UserType.NULL_TYPE.toString() == savedType) {
            UserType.ANYNOMOUS_TYPE
        } else {
            UserType.toUserType(savedType)
        }
        doLoginAction(activity, loginType, null, callback)
    }

    /**
     * Auto-login is allowed while the flag set by a successful login is on; logging out clears it.
     */
    fun canAutoLogin(activity: Activity): Boolean {
        return GlobalLoginDao.getAutoLoginFlag(activity)
    }

    /**
     * Reports a failed auto-login to the game with the error code and message.
     */
    open fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
        LogHelper.w(TAG, "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        CallbackUtils.errorCallback2Game(errorCode, errorMsg, callback)
    }

    /**
     * 执行登录动作, suspended until the login reports once.
     */
    suspend fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?): MapServerResponse {
        return suspendCoroutine {
            doLoginAction(activity, loginType, dataBundle, MapResultCallback(it))
        }
    }

    /**
     * 执行登录动作: routes one login type to its request. Third-party types authorize with the
     * platform first; the requestServerFor hooks below then post the tokens.
     */
    open fun doLoginAction(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        callback: ResultCallback<Map<String, String>>
    ) {
        LogHelper.i(TAG, "doLoginAction loginType=$loginType")
        trackRequestLogin(loginType)
        val bundle = dataBundle ?: DataBundle()
        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)
            UserType.NORMAL_TYPE -> normalLogin(activity, bundle, callback)
            UserType.EMAIL_TYPE -> emailLogin(activity, bundle, callback)
            UserType.PHONE_TYPE -> phoneLogin(activity, bundle, callback)
            UserType.MIGRATE_CODE -> migrateCodeLogin(activity, bundle, callback)
            UserType.FACEBOOK_TYPE -> {
                val params = bundle.data ?: Bundle()
                params.putBoolean(
                    "FB_EXTEND_PERMISSIONS",
                    SDKInformation.getInstance().metaDataBundle.getBoolData("RiverSDK.FB.ExtendPermissions", false)
                )
                trackAuth(loginType)
                auth(activity, loginType, params, callback)
            }
            else -> {
                trackAuth(loginType)
                auth(activity, loginType, callback)
            }
        }
    }

    /**
     * 账号密码登录; only the modes with an account form override it.
     */
    open fun normalLogin(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback<Map<String, String>>) {
        LogHelper.w(TAG, "normalLogin is not supported by this login mode")
    }

    /**
     * 注册; only the modes with an account form override it.
     */
    open fun register(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback<Map<String, String>>) {
        LogHelper.w(TAG, "register is not supported by this login mode")
    }

    /**
     * 显示登录界面: opens the login page of the UI adapter, closable unless allowCloseLoginView is "1".
     */
    open fun presentLoginView(activity: Activity) {
        val extraData = Bundle()
        extraData.putBoolean("IS_CLOSE", SDKInformation.getInstance().getRiverSDKSettings(activity).allowCloseLoginView != "1")
        SDKLoginActivity.startActivityForResult(activity, RouterUtils.getUIAdapter().getLoginContentClassPath(), extraData, 14136)
    }

    /**
     * 游客登录, keyed by the device id.
     */
    fun directLogin(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("guest")
        val autoLoginId = getCompatibleLoginId(activity)
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val params = Bundle(8)
        params.putString("autoLoginId", autoLoginId)
        putSignedParams(params, timeStamp, autoLoginId)
        requestServerByCoroutine(activity, GlobalURLConstant.guestLoginUrl, params, UserType.ANYNOMOUS_TYPE, autoLoginId, callback)
    }

    /**
     * 服务器缓存自动登录: the server resumes the session of the saved uid and login token.
     */
    fun serverCacheLogin(activity: Activity, userType: UserType, callback: ResultCallback<Map<String, String>>) {
        val uid = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val params = Bundle(8)
        params.putString("uid", uid)
        params.putString("loginToken", loginToken)
        params.putString("userType", userType.toString())
        putSignedParams(params, timeStamp, uid + loginToken)
        requestServerByCoroutine(activity, GlobalURLConstant.autoLoginV2Url, params, userType, uid, callback)
    }

    private fun emailLogin(activity: Activity, dataBundle: DataBundle, callback: ResultCallback<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("email")
        val email = dataBundle.getStringData("LOGIN_PLATFORM_ACCOUNT", "")
        val code = dataBundle.getStringData("LOGIN_VERIFY_CODE", "")
        val params = Bundle(8)
        params.putString("email", email)
        params.putString("code", code)
        params.putString("checkIsBind", dataBundle.getStringData("LOGIN_CHECK_IS_BIND", "0"))
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), email + code)
        requestServerByCoroutine(activity, GlobalURLConstant.emailLoginUrl, params, UserType.EMAIL_TYPE, email, callback)
    }

    private fun phoneLogin(activity: Activity, dataBundle: DataBundle, callback: ResultCallback<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("phone")
        val phone = dataBundle.getStringData("LOGIN_PLATFORM_ACCOUNT", "")
        val code = dataBundle.getStringData("LOGIN_VERIFY_CODE", "")
        val params = Bundle(10)
        params.putString("phone", phone)
        params.putString("areaCode", dataBundle.getStringData("LOGIN_AREA_CODE", ""))
        params.putString("code", code)
        params.putString("checkIsBind", dataBundle.getStringData("LOGIN_CHECK_IS_BIND", "0"))
        params.putString("isSubNews", dataBundle.getStringData("LOGIN_SUB_NEWS", "0"))
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), phone + code)
        requestServerByCoroutine(activity, GlobalURLConstant.phoneLoginUrl, params, UserType.PHONE_TYPE, phone, callback)
    }

    private fun migrateCodeLogin(activity: Activity, dataBundle: DataBundle, callback: ResultCallback<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("migrate")
        val migrateCode = dataBundle.getStringData("MIGRATE_CODE", "")
        val migratePwd = dataBundle.getStringData("MIGRATE_CODE_PWD", "")
        val params = Bundle(8)
        params.putString("migrateCode", migrateCode)
        params.putString("migratePwd", migratePwd)
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), migrateCode + migratePwd)
        requestServerByCoroutine(activity, GlobalURLConstant.migrateCodeLoginUrl, params, UserType.MIGRATE_CODE, migrateCode, callback)
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailVerifyCode(activity: Activity, dataBundle: DataBundle, callback: ResultCallback<Map<String, String>>) {
        val email = dataBundle.getStringData("LOGIN_PLATFORM_ACCOUNT", "")
        val params = Bundle(6)
        params.putString("email", email)
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), email)
        GlobalScope.launch(Dispatchers.Main) {
            sendEmailVerifyCodeCoroutine(activity, GlobalURLConstant.sendEmailCodeUrl, params, callback)
        }
    }

    /**
     * 发送手机验证码
     */
    fun sendPhoneVerifyCode(activity: Activity, dataBundle: DataBundle, callback: ResultCallback<Map<String, String>>) {
        val phone = dataBundle.getStringData("LOGIN_PLATFORM_ACCOUNT", "")
        val params = Bundle(6)
        params.putString("phone", phone)
        params.putString("areaCode", dataBundle.getStringData("LOGIN_AREA_CODE", ""))
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), phone)
        GlobalScope.launch(Dispatchers.Main) {
            sendPhoneVerifyCodeCoroutine(activity, GlobalURLConstant.sendPhoneCodeUrl, params, callback)
        }
    }

    /**
     * Adds timeStamp, gameCode, gameId and sign = MD5(signHead + GAMECODE + timeStamp + SECRETKEY).
     */
    private fun putSignedParams(params: Bundle, timeStamp: String, signHead: String) {
        val configMap = SDKInformation.getInstance().sdkConfigMap
        val gameCode = configMap.getStringData("GAMECODE")
        val secretKey = configMap.getStringData("SECRETKEY")
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", configMap.getStringData("PRODUCTID"))
        params.putString("sign", MD5Util.getMd5(signHead + gameCode + timeStamp + secretKey))
    }

    // Google 登录请求
    override fun requestServerForGoogle(
        activity: Activity,
        gpUserId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("google")
        val params = Bundle(8)
        params.putString("code", authCode)
        params.putString("idToken", idToken)
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), "$idToken$authCode")
        requestServerByCoroutine(activity, GlobalURLConstant.gPLoginUrl, params, UserType.GOOGLE_TYPE, gpUserId, callback)
    }

    // Facebook 登录请求
    override fun requestServerForFacebook(
        activity: Activity,
        fbUserId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("fb")
        val fbAppId = SDKInformation.getInstance().sdkConfigMap.getStringData("FACEBOOK_APP_ID")
        val params = Bundle(9)
        params.putString("accessToken", accessToken)
        params.putString("appId", fbAppId)
        params.putString("businessToken", businessToken)
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), "$fbAppId$businessToken$accessToken")
        requestServerByCoroutine(activity, GlobalURLConstant.fBLoginUrl, params, UserType.FACEBOOK_TYPE, fbUserId, callback)
    }

    // Google Play Games 登录请求
    override fun requestServerForPlayGames(
        activity: Activity,
        gpUserId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: ResultCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("pgs")
        val params = Bundle(8)
        params.putString("pgsId", pgsId)
        params.putString("serverAuthToken", serverAuthToken)
        putSignedParams(params, CommonUtils.getSystemTimeMillis(), "$pgsId")
        requestServerByCoroutine(activity, GlobalURLConstant.pGSLoginUrl, params, UserType.GOOGLE_GAME_TYPE, pgsId, callback)
    }

    /**
     * Posts a login request in a coroutine on the main thread. Without a success action, the reply
     * goes to handleCallbackSuccess under the given type and unique id.
     */
    fun requestServerByCoroutine(
        activity: Activity,
        url: String,
        requestBundle: Bundle,
        userType: UserType,
        userId: String?,
        callback: ResultCallback<Map<String, String>>,
        callbackSuccessAction: ((JSONObject) -> Unit)? = null,
        isRegister: Boolean = false
    ) {
        val successAction = callbackSuccessAction
            ?: { result: JSONObject -> handleCallbackSuccess(activity, userType, userId, result, callback) }
        GlobalScope.launch(Dispatchers.Main) {
            loginRequestCoroutine(
                activity, url, requestBundle, successAction, isRegister, userType,
                this@BaseLoginImpl, userId ?: "", callback
            )
        }
    }

    /**
     * Handles a login reply (from the server, or from the login cache when isCache is true):
     * result 1 with data stores the profile and bind info, saves the cache and reports success;
     * anything else clears the cache of the type and reports failure.
     */
    fun handleCallbackSuccess(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        result: JSONObject,
        callback: ResultCallback<Map<String, String>>?,
        isCache: Boolean = false
    ) {
        val resultCode = result.optInt("result")
        val resultMsg = result.optString("msg")
        val data = result.optJSONObject("data")
        if (resultCode == 1 && data != null) {
            GlobalLoginDao.updateUserProfileInApps(activity, type, data)
            GlobalLoginDao.updateUserProfileInMemory(activity, null, null, type)
            GlobalLoginDao.updateUserBindInfo(activity, type, data)
            if ("1" == data.optString("FIRST_PLAY")) {
                RiverDataMonitor.getInstance().trackSDKRegister(type)
            }
            if (!isCache) {
                saveLoginCache(activity, type, uniqueId, result)
            }
            if (LoginManager.isThirdPlatLogin(type)) {
                GlobalLoginDao.setAutoLoginV2(activity, true)
            }
            callback?.let { loginSuccessCallback(activity, type, resultMsg, data, it) }
        } else {
            if (!isCache) {
                clearLoginCache(activity, type)
            }
            val errorCode = result.optInt("error_code")
            val code = if (errorCode == -900209) errorCode else resultCode
            callback?.let { loginFailedCallback(activity, type, false, code, resultMsg, data, it) }
        }
    }

    /**
     * A network failure of a login request; modes with an offline cache override it.
     */
    open fun handleCallbackNetError(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        entity: RequestEntity?,
        errorCode: Int,
        errorMsg: String,
        callback: ResultCallback<Map<String, String>>
    ) {
        callback.onError(errorCode, errorMsg)
    }

    /**
     * Turns the data of a successful login into the string map that GlobalLoginManager hands to
     * the game.
     */
    open fun loginSuccessCallback(
        activity: Activity,
        userType: UserType,
        msg: String,
        result: JSONObject,
        callback: ResultCallback<Map<String, String>>
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["USER_TYPE"] = userType.toString()
        params["msg"] = msg
        for (key in SUCCESS_KEYS) {
            params[key] = result.optString(key)
        }
        callback.onSuccess(1, params)
    }

    /**
     * A login reply that is not a success. ERROR_CODE "1" for a saved third-party type logs that
     * platform out, ERROR_CODE_V2 "200" ends the server-cache login, and anything else reaches the
     * caller through the popup-aware callback.
     */
    protected open fun loginFailedCallback(
        activity: Activity,
        type: UserType,
        isRegisterType: Boolean,
        errorCode: Int,
        errorMsg: String,
        data: JSONObject?,
        callback: ResultCallback<Map<String, String>>
    ) {
        if (isRegisterType) {
            RiverDataMonitor.getInstance().trackRegisterFailed(errorCode, errorMsg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", errorCode, errorMsg)
        }
        if (type == UserType.GOOGLE_GAME_TYPE) {
            handlePGSIdLoginFailure(activity, errorCode)
        }
        val noticeCallback = getHandleFailResultCallback(errorCode, errorMsg, data, callback)
        if (data != null) {
            val savedType = UserType.toUserType(GlobalLoginDao.getUserType(activity))
            if ("1" == data.optString("ERROR_CODE") && LoginManager.isThirdPlatLogin(savedType)) {
                handleLoginErrorCode1(activity, savedType, noticeCallback)
                return
            }
            if ("200" == data.optString("ERROR_CODE_V2")) {
                // A failed server-cache login clears the flag and retries through the platform.
                val wasServerCacheLogin = GlobalLoginDao.getAutoLoginV2(activity)
                if (wasServerCacheLogin) {
                    GlobalLoginDao.setAutoLoginV2(activity, false)
                }
                handleThirdTypeRequestFailed(activity, savedType, !wasServerCacheLogin, errorMsg, noticeCallback)
                return
            }
        }
        noticeCallback.onFailure(errorCode, errorMsg)
    }

    /**
     * isAutoLogin false means the failed request was the server-cache login, so the platform login
     * of the type is tried instead; otherwise the failure is reported.
     */
    fun handleThirdTypeRequestFailed(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        errorMsg: String,
        callback: ResultCallback<Map<String, String>>
    ) {
        if (!isAutoLogin && LoginManager.isThirdPlatLogin(userType)) {
            doLoginAction(activity, userType, null, callback)
        } else {
            callback.onFailure(0, errorMsg)
        }
    }

    /**
     * The saved third-party account can no longer log in: sign out of the platform and report the
     * failure.
     */
    open fun handleLoginErrorCode1(activity: Activity, userType: UserType, callback: ResultCallback<Map<String, String>>) {
        platformLogout(activity, userType, IgnoreResultCallback())
        callback.onFailure(0, "")
    }

    fun getHandleFailResultCallback(
        errorCode: Int,
        errorMsg: String,
        data: JSONObject?,
        callback: ResultCallback<Map<String, String>>
    ): ResultCallback<Map<String, String>> {
        return HandleFailResultCallback(callback, data, errorCode, errorMsg)
    }

    /**
     * A PGS id login failed with the given code; only the PGS login mode acts on it.
     */
    open fun handlePGSIdLoginFailure(activity: Activity?, statusCode: Int) {
    }

    /**
     * 退出登录: signs out of the platform and clears the saved login.
     */
    open suspend fun logout(context: Context?, userType: UserType): MapServerResponse {
        val response = platformLogout(context, userType)
        if (!response.isSuccess()) {
            return response
        }
        LoginCacheManager.delCacheByLoginType(context, userType)
        // Read before clearLoginInfo, which resets the uid.
        val cachedLoginTypes = with(LoginCacheManager) {
            getUserTypeRecordListByUID(UserInformation.getInstance().getUserId()).toThirdPlatformLoginTypeString()
        }
        clearLoginInfo(context)
        return MapServerResponse(1, "success", mapOf("USERTYPE" to userType.name, "isUidChanged" to "1", CACHE_LOGIN_TYPES to cachedLoginTypes))
    }

    /**
     * 平台登出, suspended until the platform reports.
     */
    suspend fun platformLogout(context: Context?, userType: UserType): MapServerResponse {
        return suspendCoroutine {
            platformLogout(context, userType, MapResultCallback(it))
        }
    }

    /**
     * 欢迎提示
     */
    open fun showWelcomeToast(activity: Activity?, finishCallback: WelcomeDialog.FinishCallback?) {
        if (!CommonUtils.isValidActivity(activity)) {
            finishCallback?.onFinished()
            return
        }
        WelcomeDialog(activity!!, finishCallback).show()
    }

    /**
     * 保存登录缓存
     */
    fun saveLoginCache(activity: Activity, loginType: UserType, uniqueId: String?, result: JSONObject) {
        if (StringVerifyUtil.isEmpty(uniqueId)) {
            return
        }
        val loginCache = LoginCache.Builder()
            .setLoginType(loginType)
            .setLoginUniqueId(uniqueId)
            .setLoginResult(result)
            .build()
        LoginCacheManager.saveCache(loginType, loginCache)
    }

    /**
     * 清除登录缓存
     */
    fun clearLoginCache(activity: Activity, loginType: UserType) {
        LoginCacheManager.delCacheByLoginType(activity, loginType)
    }

    fun clearLoginInfo(context: Context?) {
        GlobalLoginManager.clearLoginInfo(context)
    }

    /**
     * The id the guest login is keyed by: the device's gpid.
     */
    fun getCompatibleLoginId(activity: Activity): String {
        return SDKInformation.getInstance().gpid ?: ""
    }

    companion object {
        private const val TAG = "GlobalBaseLoginManager"

        /**
         * Key of the logout result listing the login types still cached for the uid; the game
         * map reads the same key.
         */
        const val CACHE_LOGIN_TYPES = "cachedLoginTypes"

        private val SUCCESS_KEYS = arrayOf(
            "UID", "TIMESTAMP", "LOGIN_ACCOUNT", "GAME_TOKEN", "LOGIN_TOKEN", "SID", "PID",
            "NEED_COMPLETE", "REMARK", "IS_UPGRADE", "UPGRADE_NAME", "AREA", "fbid"
        )
    }
}
