/*
 * Handles login and logout for this login flow on top of DirectLoginImpl. Guest logins go straight
 * to directLogin. Facebook and Google logins first authenticate with the platform, then post a
 * signed Bundle to the FBCasualLoginUrl or GPCasualLoginUrl endpoint. When there is no network, or
 * a server request fails with a network error, results are replayed from LoginCacheManager, keyed
 * by login type and a unique id. That fallback is gated by the RiverSDK.OpenLoginCache meta-data
 * flag, which defaults to true. The stored user type in GlobalLoginDao is read by autoLogin and
 * rewritten by autoLogin and logout.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.auth.listener.AuthListener
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.datastore.DatastorePlugin
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.manager.LoginManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import org.json.JSONObject

class LeisureLoginImpl : DirectLoginImpl() {
    /**
     * 执行自动登录操作
     *
     * @param activity
     * @param callback
     */
    override fun autoLogin(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(logTag, "autoLogin")
        val userTypeString = GlobalLoginDao.getUserType(activity)
        var userType = UserType.toUserType(userTypeString)
        // An empty or NULL_TYPE stored value means there is no previous login type, so auto-login
        // starts as a guest. For example, a fresh install with nothing saved ends up in
        // directLogin.
        if (StringVerifyUtil.isEmpty(userTypeString) || UserType.NULL_TYPE.toString() == userTypeString) {
            userType = UserType.ANYNOMOUS_TYPE
        } else {
            // A stored MIGRATE_CODE type is not replayed. It is downgraded to guest, and the
            // downgrade is saved, so later auto-logins also start as guest.
            if (userType == UserType.MIGRATE_CODE) {
                userType = UserType.ANYNOMOUS_TYPE
                GlobalLoginDao.setUserType(activity, userType)
            }
        }
        // dataBundle is null here, so a Facebook auto-login builds a new Bundle that carries only
        // the extend-permissions flag.
        doLoginAction(activity, userType, null, callback)
    }

    override fun doLoginAction(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        callback: ResultCallback<Map<String, String>>
    ) {
        LogHelper.i(logTag, "doLoginAction")
        // 如果没有网络，走本地缓存，没有缓存返回
        if (!NetUtil.hasNetwork(activity)) {
            val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
            handleNetworkInvalidedLogin(
                activity,
                loginType,
                dataBundle,
                10001,
                errorMsg,
                callback
            )
            return
        }
        LogHelper.i(logTag, "doLoginAction chooseLoginOrReportAction")
        // 登录使用的数据
        var params: Bundle?

        // 上报请求登录事件
        trackRequestLogin(loginType)
        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> {
                // 游客直接登录操作
                directLogin(activity, callback)
            }

            UserType.FACEBOOK_TYPE -> {
                val enableExtPermission = SDKInformation.getInstance().metaDataBundle
                    .getBoolData("RiverSDK.FB.ExtendPermissions", false)
                // The caller's Bundle is reused when present, so FB_EXTEND_PERMISSIONS is written
                // into the caller's own data. The flag defaults to false when
                // RiverSDK.FB.ExtendPermissions is absent from meta-data.
                params = if (dataBundle == null || null == dataBundle.data) Bundle() else dataBundle.data
                params.putBoolean("FB_EXTEND_PERMISSIONS", enableExtPermission)
                // 上报Facebook登录事件
                trackAuth(loginType)
                auth(activity, loginType, params, callback)
            }

            // Google needs no extra params, so it uses the auth overload without a Bundle.
            UserType.GOOGLE_TYPE -> {
                trackAuth(loginType)
                auth(activity, loginType, callback)
            }

            else -> {}
        }
    }

    override suspend fun logout(
        context: Context?,
        userType: UserType
    ): MapServerResponse {
        LogHelper.i(logTag, "logout userType:" + userType.name)
        // 游客或没有该类型的登录记录时不执行登出
        if (!LoginCacheManager.hasLoginRecord(userType)||UserType.ANYNOMOUS_TYPE==userType) {
            return MapServerResponse(-1, ResourceUtils.getString(context, "g1_sdk_cancel_text"))
        }
        // Local cache and stored type are changed only after the platform logout succeeds. A
        // failed response is returned unchanged and all local state stays as it was.
        val response = platformLogout(context, userType)
        if (!response.isSuccess()) {
            return response
        }
        // -----应对本地对应uid的登录缓存信息更新------
        //找本地uid对应的登录记录
        LoginCacheManager.delCacheByLoginType(context, userType)
        val userId: String = UserInformation.getInstance().getUserId()
        val userTypeRecordList =
            LoginCacheManager.getUserTypeRecordListByUID(userId)
        // An empty list means no login type remains for the current uid. This case clears all
        // login info and is reported as isUidChanged "1".
        val isUidChanged = userTypeRecordList.isEmpty()
        if(!isUidChanged){
            var userType = UserType.ANYNOMOUS_TYPE
            // 取第一个非游客的登录类型
            for(type in userTypeRecordList) {
                if (type == UserType.ANYNOMOUS_TYPE) continue
                userType = type
                break
            }
            LogHelper.i(logTag, "logout cacheUserType:" + userType.name)
            GlobalLoginDao.setUserType(context, userType)
        }else{
            clearLoginInfo(context)
        }
        // CACHE_LOGIN_TYPES is built from the records still stored for the uid after the deletion
        // above. isUidChanged is sent as the string "1" or "0".
        val logoutResult = mapOf(
            "USERTYPE" to userType.name,
            "isUidChanged" to if(isUidChanged)"1" else "0",
            BaseLoginImpl.CACHE_LOGIN_TYPES to with(LoginCacheManager) { userTypeRecordList.toThirdPlatformLoginTypeString() },
        )
        return MapServerResponse(1, "success", logoutResult)
    }

    override fun requestServerForFacebook(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback<Map<String, String>>
    ) {
        // The third platform is set before the request is built, so code that later reads
        // UserInformation sees "fb" for this login.
        UserInformation.getInstance().setThirdPlatform("fb")
        val params = Bundle(9)
        val systemTime = CommonUtils.getSystemTimeMillis()
        val fbAppId = SDKInformation.getInstance().sdkConfigMap
            .getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap
            .getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().sdkConfigMap
            .getStringData("PRODUCTID")
        val autoLoginId = getCompatibleLoginId(activity)
        val secretKey = SDKInformation.getInstance().sdkConfigMap
            .getStringData("SECRETKEY")
        val source = UserInformation.getInstance().getUserId()
        // The sign is the MD5 of a plain concatenation: app id, businessToken, accessToken,
        // current uid, gameCode, timestamp, then secret key. A null part is concatenated as the
        // text "null", and reordering the parts changes the hash.
        val signStr = fbAppId + businessToken + accessToken + source +
                gameCode + systemTime + secretKey
        val sign = MD5Util.getMd5(signStr)

        // facebook 登录请求参数
        with(params) {
            putString("autoLoginId", autoLoginId)
            // uid carries the user id currently held in UserInformation, the same value used as
            // source in the sign, not the Facebook userId parameter.
            putString("uid", source)
            putString("accessToken", accessToken)
            putString("appId", fbAppId)
            putString("businessToken", businessToken)
            putString("timeStamp", systemTime)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        // The Facebook userId is passed beside the params rather than inside them, so it is not
        // covered by the sign.
        requestServerByCoroutine(
            activity,
            GlobalURLConstant.fBCasualLoginUrl,
            params,
            UserType.FACEBOOK_TYPE,
            userId,
            loginCallback
        )
    }

    override fun requestServerForGoogle(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("google")
        // The capacity of 8 matches the eight entries put below. It is only a size hint.
        val params = Bundle(8)
        val systemTime = CommonUtils.getSystemTimeMillis()
        val fbAppId = SDKInformation.getInstance().sdkConfigMap
            .getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap
            .getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().sdkConfigMap
            .getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().sdkConfigMap
            .getStringData("SECRETKEY")
        val autoLoginId = getCompatibleLoginId(activity)
        val source = UserInformation.getInstance().getUserId()
        // This uses the same scheme as the Facebook sign, with idToken and then authCode in the
        // token positions. The FACEBOOK_APP_ID config value is still the first part.
        val signStr =
            fbAppId + idToken + authCode + source + gameCode + systemTime + secretKey
        val sign = MD5Util.getMd5(signStr)

        // Google 登录请求参数
        with(params) {
            putString("uid", source)
            putString("code", authCode)
            putString("autoLoginId", autoLoginId)
            putString("idToken", idToken)
            putString("timeStamp", systemTime)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        // The Google userId travels beside the params, as in the Facebook request, and is not part
        // of the signed Bundle.
        requestServerByCoroutine(
            activity,
            GlobalURLConstant.gPCasualLoginUrl,
            params,
            UserType.GOOGLE_TYPE,
            userId,
            loginCallback
        )
    }

    /**
     * 保存登录信息
     *
     * @param result
     * @param entity
     */
    private fun saveLoginCacheEntry(
        result: JSONObject,
        entity: RequestEntity?
    ) {
        // Copies the user fields from the cached result's data object into the request entity. If
        // either is null, nothing is copied, but the save below still runs.
        val jsonObject = result.optJSONObject("data")
        if (null != jsonObject && null != entity) {
            entity.put("uid", jsonObject.optString("UID"))
            entity.put("loginAccount", jsonObject.optString("LOGIN_ACCOUNT"))
            entity.put("pid", jsonObject.optString("PID"))
            entity.put("originUserType", jsonObject.optString("ORIGIN_USER_TYPE"))
            entity.put("registerTime", jsonObject.optString("REGISTER_TIME"))
            entity.put("remark", jsonObject.optString("REMARK"))
        }
        LogHelper.d(logTag, "saveLoginCacheEntry: " + StringVerifyUtil.objectToString(entity))
        // Saved under the "login" business key. handleCallbackNetError calls this before replaying
        // the cached success.
        DatastorePlugin.getInstance().saveBizDataSync("login", entity)
    }

    /**
     * The override is empty: no welcome dialog is shown, and finishCallback is not invoked here.
     */
    override fun showWelcomeToast(activity: Activity?, finishCallback: WelcomeDialog.FinishCallback?) {
        // 休闲登录不展示欢迎提示
    }

    private fun handleNetworkInvalidedLogin(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        errorCode: Int,
        errorMsg: String,
        callback: ResultCallback<Map<String, String>>?
    ) {
        LogHelper.i(logTag, "handleNetworkInvalidedLogin")
        val context: Context = activity.applicationContext
        // The cache fallback is on unless meta-data sets RiverSDK.OpenLoginCache to false. When it
        // is off, the caller gets onError with the network code and message.
        val enableCache = SDKInformation.getInstance().metaDataBundle
            .getBoolData("RiverSDK.OpenLoginCache", true)
        if (!enableCache) {
            LogHelper.d(logTag, "handleNetworkInvalidedLogin use cache not open!!")
            if (null != callback) {
                callback.onError(errorCode, errorMsg)
            }
            return
        }
        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> {
                // Guest cache entries are keyed by the device gpid.
                val gpid = SDKInformation.getInstance().gpid
                handleLoginCache(activity, loginType, gpid, dataBundle, errorCode, errorMsg, callback)
            }

            // Even offline, Facebook and Google still run the platform auth to obtain the user id
            // used as the cache key. An auth cancel or failure reaches callback.onFailure, not
            // onError.
            UserType.FACEBOOK_TYPE -> requestAuthFacebookApi(
                activity, 0, if (dataBundle == null) Bundle() else dataBundle.data,
                object : AuthListener<Bundle> {
                    override fun onCancel() {
                        val userCancelMsg = ResourceUtils.getString(context, "r1_user_cancel")
                        // Cancel is reported as failure -1 with the localized r1_user_cancel text.
                        onFailure(-1, userCancelMsg)
                    }

                    override fun onError(errorCode: Int, errorMsg: String, params: Map<String, String>) {
                        onFailure(errorCode, errorMsg)
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        if (null != callback) {
                            callback.onFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onSuccess(data: Bundle) {
                        // If the result Bundle has no userId, a null key is passed on, and
                        // LoginCacheManager.getCache decides the outcome.
                        val facebookId = data.getString("userId")

                        // 通过facebookId读取用户登录信息缓存
                        handleLoginCache(activity, loginType, facebookId, dataBundle, errorCode, errorMsg, callback)
                    }
                })

            UserType.GOOGLE_TYPE -> requestAuthGoogleApi(activity, 0, object : AuthListener<Bundle> {
                override fun onCancel() {
                    val userCancelMsg = ResourceUtils.getString(context, "r1_user_cancel")
                    onFailure(-1, userCancelMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String, params: Map<String, String>) {
                    onFailure(errorCode, errorMsg)
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    if (null != callback) {
                        callback.onFailure(errorCode, errorMsg)
                    }
                }

                override fun onSuccess(data: Bundle) {
                    val googleId = data.getString("userId")

                    // 通过GoogleId读取用户登录信息缓存
                    handleLoginCache(activity, loginType, googleId, dataBundle, errorCode, errorMsg, callback)
                }
            })

            else -> {
                // Other login types have no cache path. They report failure -1 with the cancel
                // text.
                val userCancelMsg = ResourceUtils.getString(context, "r1_user_cancel")
                if (null != callback) {
                    callback.onFailure(-1, userCancelMsg)
                }
            }
        }
    }

    override fun handleCallbackNetError(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        entity: RequestEntity?,
        errorCode: Int,
        errorMsg: String,
        callback: ResultCallback<Map<String, String>>
    ) {
        LogHelper.i(logTag, "handleCallbackNetError")

        // 若关闭本地登录缓存，本地不做登录记录
        val enableCache = SDKInformation.getInstance().metaDataBundle
            .getBoolData("RiverSDK.OpenLoginCache", true)
        if (!enableCache) {
            LogHelper.d(logTag, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
            return
        }

        // MIGRATE_CODE logins are never served from cache.
        if (type == UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg)
            return
        }

        val loginCache = LoginCacheManager.getCache(type, uniqueId)
        if (null != loginCache) {
            // 保存用户url参数缓存
            saveLoginCacheEntry(loginCache.loginResult, entity)
            LogHelper.d(logTag, "use cache:" + StringVerifyUtil.objectToString(loginCache))
            // The cached loginType, not the requested type, is passed as the login type.
            // reportEvent runs only after the success callback.
            handleCallbackSuccess(
                activity,
                loginCache.loginType,
                uniqueId,
                loginCache.loginResult,
                callback,
                true
            )
            LoginCacheManager.reportEvent(uniqueId, type, errorMsg, loginCache)
        } else {
            // A cache miss passes the original error code and message through unchanged.
            callback.onError(errorCode, errorMsg)
        }
    }

    /**
     * 读取本地登录缓存并以缓存结果回调登录成功，没有缓存时回调错误
     */
    @RiverLogger
    fun handleLoginCache(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        bundle: DataBundle?,
        errorCode: Int,
        errorMsg: String?,
        callback: ResultCallback<Map<String, String>>?
    ) {
        // Unlike handleCallbackNetError, this does not check the cache flag and does not save a
        // datastore entry. handleNetworkInvalidedLogin checks the flag before calling it.
        LogHelper.i(logTag, "handleLoginCache")
        val loginCache = LoginCacheManager.getCache(type, uniqueId)
        if (null != loginCache) {
            val loginResult = loginCache.loginResult
            LogHelper.d(logTag, "use cache:" + StringVerifyUtil.objectToString(loginCache))
            handleCallbackSuccess(
                activity,
                loginCache.loginType,
                uniqueId,
                loginResult,
                callback,
                true
            )
            LoginCacheManager.reportEvent(uniqueId, type, errorMsg, loginCache)
        } else if (null != callback) {
            callback.onError(errorCode, errorMsg)
        }
    }

    protected override fun loginFailedCallback(
        activity: Activity,
        type: UserType,
        isRegisterType: Boolean,
        errorCode: Int,
        errorMsg: String,
        data: JSONObject?,
        callback: ResultCallback<Map<String, String>>
    ) {
        // Register and login failures are tracked separately, both with code 10002 rather than the
        // incoming errorCode. A login failure is tracked twice, the second time tagged
        // "request_login_api".
        if (isRegisterType) RiverDataMonitor.getInstance().trackRegisterFailed(
            10002, errorMsg
        ) else {
            RiverDataMonitor.getInstance()
                .trackLoginFailed(type, 10002, errorMsg)
            RiverDataMonitor.getInstance()
                .trackLoginFailed(type, "request_login_api", 10002, errorMsg)
        }
        // Every user-facing failure below goes through noticeCallback, which is built from the
        // error details and the original callback.
        val noticeCallback = getHandleFailResultCallback(errorCode, errorMsg, data, callback)
        if (data != null) {
            val errorCodeV1 = data.optString("ERROR_CODE")
            val globalLoginDao = GlobalLoginDao
            val defaultLoginTypeString = globalLoginDao.getUserType(activity)
            var defaultLoginUserType = UserType.toUserType(defaultLoginTypeString)

            // ERROR_CODE "1" gets special handling only when the stored type is a third-platform
            // login. Otherwise it falls through to the ERROR_CODE_V2 checks.
            if ("1" == errorCodeV1 && LoginManager.isThirdPlatLogin(defaultLoginUserType)) {
                handleLoginErrorCode1(activity, defaultLoginUserType, noticeCallback)
                return
            }
            val errorCodeV2 = data.optString("ERROR_CODE_V2")
            // 上一次是否自动登录
            val isAutoLogin = globalLoginDao.getAutoLoginV2(activity)
            // For ERROR_CODE_V2 "200", the stored auto-login flag is cleared. tempIsAutoLogin
            // holds the opposite of its old value: true if it was already off, false if it was on
            // and has just been cleared.
            if ("200" == errorCodeV2) {
                var tempIsAutoLogin = true
                if (isAutoLogin) {
                    globalLoginDao.setAutoLoginV2(activity, false)
                    tempIsAutoLogin = false
                }
                handleThirdTypeRequestFailed(activity, defaultLoginUserType, tempIsAutoLogin, errorMsg, noticeCallback)
            } else { // 其它错误信息提示
                // The too-many-failures dialog appears only for code -900209 together with a
                // stored NORMAL_TYPE. The failure is still reported afterwards with code 0.
                if (errorCode == -900209) {
                    if (defaultLoginUserType == UserType.NORMAL_TYPE) {
                        GlobalLoginManager.showDialogWhenLoginFailTooMany(activity)
                    }
                }
                noticeCallback.onFailure(0, errorMsg)
            }
        } else {
            // Without response data, the failure is reported with code 0 and the original message.
            // errorCode is not forwarded on this path.
            noticeCallback.onFailure(0, errorMsg)
        }
    }

    companion object {
        /**
         * The log tag is shared by every log call in this class and differs from the class name.
         */
        private const val logTag = "LeisureLoginManagerImpl"
    }
}
