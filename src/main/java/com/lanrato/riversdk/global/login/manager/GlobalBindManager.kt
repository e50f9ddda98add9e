/*
 * Links and unlinks third-party accounts (Facebook, Twitter, Google, Play Games, Huawei, Line,
 * Naver, VK) to the current SDK user by extending LoginManager. auth sends Facebook and Twitter to
 * a browser bind when their login type is 2 and leaves everything else to the base class. The
 * requestServerFor* overrides receive platform credentials, build an MD5-signed Bundle and post it
 * through requestBindServer. Every server reply goes to handleBindSuccess or handleUnbindSuccess,
 * which on result 1 store the bind state through GlobalLoginDao and return a string map built from
 * GlobalUserInformation. The suspend entry points bindPlatform and unBindPlatform call
 * platformLogout first and continue only if it succeeds, using MapResultCallback to turn callbacks
 * into coroutine results.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.manager.LoginManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.FBWebLoginImpl
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TwitterWebLoginImpl
import com.lanrato.riversdk.global.model.GlobalUserInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * A singleton, so the two web-login helpers below live for the whole process. The Twitter helper
 * that starts a flow in bindTwitterWeb is the same one that onActivityResult later forwards
 * results to.
 */
object GlobalBindManager : LoginManager() {
    private val TAG = "GlobalBindManager"
    private val twitterWebLogin = TwitterWebLoginImpl()
    private val facebookWebLogin = FBWebLoginImpl()

    /**
     * Code passed to onFailure when a Play Games bind fails with server ERROR_CODE "301". It is
     * public so callers can tell this case apart from the generic failure code 0.
     */
    const val PSG_ID_ALREADY_BIND = 301

    /**
     * 网页绑定参数
     */
    private fun buildWebBindParams(): Bundle {
        // Builds the parameters for the web bind pages. Unlike the native bind requests, it sends
        // no gameServerId and no type field. Every value is read at call time from the
        // SDKInformation and UserInformation singletons.
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // The sign is the MD5 of uid, loginToken, gameCode, timeStamp and secretKey joined in
        // exactly this order. The secret key is never placed in the Bundle. If any part is null,
        // Kotlin's String?.plus writes it as the four letters null, so the digest still comes out
        // but covers that text.
        val sign = uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        LogHelper.i("baseWebLogin", "getWebBindParams sign = $encryptSign")
        val param = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("loginToken", loginToken)
            putString("uid", uid)
            putString("sign", encryptSign)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }

        return param
    }

    /**
     * Opens the Facebook web bind with the fixed scheme "riversdkproxy". The lambda gets the
     * server's JSON reply, which then follows the same success and failure path as a native bind
     * reply.
     */
    private fun bindFacebookWeb(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        facebookWebLogin.webBind(activity, "riversdkproxy", GlobalURLConstant.webFBBindUrl,
                buildWebBindParams()) {
            handleBindSuccess(activity, it, UserType.FACEBOOK_TYPE, callback)
        }
    }

    private fun bindTwitterWeb(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        // Twitter's web flow uses the app's own deep link from the RiverSDK.DeepLink meta-data
        // entry instead of a fixed scheme. Its activity result reaches the helper through
        // onActivityResult below.
        val deepLink = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.DeepLink")
        twitterWebLogin.webBind(activity, deepLink, GlobalURLConstant.webTWBindUrl,
                buildWebBindParams()) {
            handleBindSuccess(activity, it, UserType.TWITTER_TYPE, callback)
        }
    }

    /**
     * Only a Facebook or Twitter setting with login type 2 changes the route. For example, a
     * Twitter request with twLoginType 1, or any Google, Line or VK request, goes to
     * LoginManager.auth with all arguments unchanged.
     */
    override fun auth(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback<Map<String, String>>) {
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                val fbSetting = SDKInformation.getInstance().getFacebookSettings(activity)
                if (fbSetting.fbLoginType == 2)
                    bindFacebookWeb(activity, callback)
                else super.auth(activity, userType, isAutoLogin, extra, callback)
            }
            UserType.TWITTER_TYPE -> {
                val twSetting = SDKInformation.getInstance().getTwitterSettings(activity)
                if (twSetting.twLoginType == 2)
                    bindTwitterWeb(activity, callback)
                else super.auth(activity, userType, isAutoLogin, extra, callback)
            }
            else -> super.auth(activity, userType, isAutoLogin, extra, callback)
        }
    }

    /**
     * 绑定平台账号
     */
    suspend fun bind(activity: Activity, userType: UserType): MapServerResponse = suspendCoroutine {
        // Suspends until MapResultCallback resumes the continuation. auth is called with
        // isAutoLogin false and an empty Bundle as extra. The continuation must be resumed exactly
        // once; a second resume from suspendCoroutine throws IllegalStateException.
        auth(activity, userType, false, Bundle.EMPTY, MapResultCallback(it))
    }

    suspend fun bindPlatform(activity: Activity, userType: UserType): MapServerResponse {
        // Order matters here: platformLogout runs first, and bind runs only when it reports
        // isSuccess. Otherwise the logout's own response is returned as the result of
        // bindPlatform.
        val result = platformLogout(activity, userType)
        if (result.isSuccess()) {
            return bind(activity, userType)
        }
        return result
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class handles the result first. Request code 14139 is then also forwarded to
        // the Twitter web login helper, and all other codes stop at the base class.
        super.onActivityResult(activity, requestCode, resultCode, data)
        if (requestCode == 14139)
            twitterWebLogin.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Coroutine wrapper around the callback-based platformLogout overload. bindPlatform and
     * unBindPlatform both use its isSuccess to decide whether to go on.
     */
    @RiverLogger
    suspend fun platformLogout(context: Context?, userType: UserType) = suspendCoroutine<MapServerResponse> {
        platformLogout(context, userType, MapResultCallback(it))
    }

    override fun requestServerForFacebook(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerFacebookBind fbUserId=$fbUserId")
        // thirdPlatform is written before the request is sent, so the shared user state names this
        // platform even if the request later fails.
        UserInformation.getInstance().thirdPlatform = "fb"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val appId = SDKInformation.getInstance().sdkConfigMap.getStringData("FACEBOOK_APP_ID")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // Sign order is appId, businessToken, accessToken, uid, loginToken, gameCode, timeStamp,
        // secretKey. Changing the order or dropping a part changes the digest. fbUserId is only
        // logged and is neither sent nor signed.
        val sign = appId + businessToken + accessToken + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(12).apply {
            putString("timeStamp", timeStamp)
            putString("accessToken", accessToken);
            putString("businessToken", businessToken);
            putString("appId", appId);
            putString("loginToken", loginToken)
            putString("uid", uid)
            putString("sign", encryptSign)
            // type is the constant "1" in every native bind request in this object. The web bind
            // parameters and the unbind parameters leave it out.
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }
        // The reply is handled asynchronously by requestBindServer, and this method returns at
        // once.
        requestBindServer(activity, GlobalURLConstant.bindFBUrl, UserType.FACEBOOK_TYPE, param, callback)
    }

    override fun requestServerForGoogle(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        LogHelper.d(TAG, "requestServerGoogleBind userId=$userId")
        UserInformation.getInstance().thirdPlatform = "google"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // Only authCode and idToken are signed and sent on top of the shared fields. The Google
        // userId is only logged.
        val sign = authCode + idToken + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(10).apply {
            putString("timeStamp", timeStamp)
            putString("idToken", idToken)
            putString("code", authCode)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("sign", encryptSign)
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }
        requestBindServer(activity, GlobalURLConstant.bindGPUrl, UserType.GOOGLE_TYPE, param, callback)
    }

    override fun requestServerForHuawei(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        // Huawei's request differs from the others: it carries no gameServerId or type. Its appId
        // comes from the manifest meta-data key com.huawei.hms.client.appid rather than from
        // sdkConfigMap.
        LogHelper.i(TAG, "requestServerForHuawei ts=$ts playerId=$playerId playerLevel=$playerLevel playerSign=$playerSign")
        UserInformation.getInstance().thirdPlatform = "huawei"
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        var appId = SDKInformation.getInstance().metaDataBundle.getStringData("com.huawei.hms.client.appid")
        // Signs all four Huawei player fields (ts, playerId, playerLevel, playerSign) in the order
        // they are listed, placed after appId and before the shared uid, loginToken, gameCode,
        // timeStamp, secretKey tail.
        val sign = appId + ts + playerId + playerLevel + playerSign + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(16).apply {
            putString("appId", appId)
            putString("ts", ts)
            putString("playerId", playerId)
            putString("playerLevel", playerLevel)
            putString("playerSign", playerSign)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", productId)
            putString("sign", encryptSign)
        }
        requestBindServer(activity, GlobalURLConstant.bindHWUrl, UserType.HUAWEI_TYPE, param, callback)
    }

    override fun requestServerForLine(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId")
        UserInformation.getInstance().thirdPlatform = "line"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // Only accessToken is signed and sent on top of the shared fields. The Line userId is only
        // logged.
        val sign = accessToken + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(10).apply {
            putString("timeStamp", timeStamp)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("accessToken", accessToken)
            putString("sign", encryptSign)
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }
        requestBindServer(activity, GlobalURLConstant.bindLineUrl, UserType.LINE_TYPE, param, callback)
    }

    override fun requestServerForNaver(activity: Activity, accessToken: String?, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestSesrverForNaver")
        UserInformation.getInstance().thirdPlatform = "naver"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // Uses the same sign layout as Line: accessToken, then the shared uid, loginToken,
        // gameCode, timeStamp, secretKey tail.
        val sign = accessToken + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(12).apply {
            putString("timeStamp", timeStamp)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("accessToken", accessToken)
            putString("sign", encryptSign)
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }
        requestBindServer(activity, GlobalURLConstant.bindNaverUrl, UserType.NAVER_TYPE, param, callback)
    }

    override fun requestServerForPlayGames(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: ResultCallback<Map<String, String>>) {
        LogHelper.d(TAG, "requestServer Bind play Games")
        UserInformation.getInstance().thirdPlatform = "google_game"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // Only pgsId enters the sign. serverAuthToken is sent but not signed, and gpUserId,
        // authCode and idToken are not sent at all.
        val sign = pgsId + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle().also {
            it.putString("timeStamp", timeStamp)
            it.putString("uid", uid)
            it.putString("loginToken", loginToken)
            it.putString("sign", encryptSign)
            it.putString("type", "1")
            it.putString("gameServerId", serverId)
            it.putString("gameId", productId)
            it.putString("gameCode", gameCode)
            it.putString("pgsId", pgsId)
            it.putString("serverAuthToken", serverAuthToken)
        }
        requestBindServer(activity, GlobalURLConstant.bindPGSUrl, UserType.GOOGLE_GAME_TYPE, param, callback)
    }

    override fun requestServerForTwitter(activity: Activity, userId: String?, userName: String?, authToken: String, authSecret: String, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerTwitterBind userId=$userId userName=$userName")
        UserInformation.getInstance().thirdPlatform = "tw"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // authToken and authSecret are non-null parameters here, so both are always real text in
        // the sign and in the Bundle. This differs from the nullable tokens of the other
        // platforms.
        val sign = authToken + authSecret + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(12).apply {
            putString("timeStamp", timeStamp)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("authToken", authToken)
            putString("authSecret", authSecret)
            putString("sign", encryptSign)
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }
        requestBindServer(activity, GlobalURLConstant.bindTWUrl, UserType.TWITTER_TYPE, param, callback)
    }

    override fun requestServerForVK(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForVKBind vkUserId=$vkUserId")
        UserInformation.getInstance().thirdPlatform = "vk"
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // The sign uses vkUserId, which is also sent as vkUid. accessToken is sent but not signed.
        val sign = vkUserId + uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle().also {
            it.putString("timeStamp", timeStamp)
            it.putString("uid", uid)
            it.putString("loginToken", loginToken)
            it.putString("accessToken", accessToken)
            it.putString("sign", encryptSign)
            it.putString("type", "1")
            it.putString("gameServerId", serverId)
            it.putString("gameId", productId)
            it.putString("gameCode", gameCode)
            it.putString("vkUid", vkUserId)
        }
        requestBindServer(activity, GlobalURLConstant.bindVKUrl, UserType.VK_TYPE, param, callback)
    }

    suspend fun unBindPlatform(activity: Activity, userType: UserType): MapServerResponse {
        // Same gate as bindPlatform: the server unbind call runs only after a successful
        // platformLogout. Otherwise the logout response is returned.
        val result = platformLogout(activity, userType)
        if (result.isSuccess()) {
            return unbindAccount(activity, userType)
        }
        return result
    }

    private suspend fun unbindAccount(activity: Activity, userType: UserType) = suspendCoroutine<MapServerResponse> {
        // Picks the unbind endpoint from userType. Seven types have an entry, and every other type
        // gets an empty string that is still passed on to requestUnbind.
        val unBindUrl = when (userType) {
            UserType.FACEBOOK_TYPE -> GlobalURLConstant.unBindFBUrl
            UserType.TWITTER_TYPE -> GlobalURLConstant.unBindTWUrl
            UserType.GOOGLE_TYPE -> GlobalURLConstant.unBindGPUrl
            UserType.LINE_TYPE -> GlobalURLConstant.unBindLineUrl
            UserType.NAVER_TYPE -> GlobalURLConstant.unBindNaverUrl
            UserType.HUAWEI_TYPE -> GlobalURLConstant.unBindHWUrl
            UserType.VK_TYPE -> GlobalURLConstant.unBindVKUrl
            else -> ""
        }

        requestUnbind(activity, unBindUrl, userType, MapResultCallback(it))
    }

    private fun requestUnbind(activity: Activity, url: String, userType: UserType,
                              callback: ResultCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerUnbind")
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // Uses the same five-part sign as buildWebBindParams, so the same uid, token and timeStamp
        // give the same digest. No platform token is sent; the platform is chosen only by the url.
        val sign = uid + loginToken + gameCode + timeStamp + secretKey
        val encryptSign = MD5Util.getMd5(sign)
        val param = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("uid", uid)
            putString("sign", encryptSign)
            putString("loginToken", loginToken)
            putString("gameServerId", serverId)
            putString("gameId", productId)
            putString("gameCode", gameCode)
        }
        // Runs in GlobalScope on Dispatchers.Main, so the request is not tied to the activity's
        // lifecycle and the callback fires on the main thread. Only CoroutineNetException is
        // caught, and it is reported as onError with code 10001.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val request = RequestEntity.obtain(param)
                val result = CoroutineNetRequestUtils.postRequestServer(activity, url, request)
                handleUnbindSuccess(activity, result!!, userType, callback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback.onError(10001, e.message)
            }
        }
    }

    private fun requestBindServer(activity: Activity, url: String, userType: UserType,
                                  requestBundle: Bundle, callback: ResultCallback<Map<String, String>>) {
        // Shared by every native bind override. It posts the prepared Bundle and hands the JSON
        // reply to handleBindSuccess on the main thread, and a network exception becomes
        // onError(10001, message).
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val request = RequestEntity.obtain(requestBundle)
                val result = CoroutineNetRequestUtils.postRequestServer(activity, url, request)
                handleBindSuccess(activity, result!!, userType, callback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * 绑定账号 成功回调
     */
    private fun handleBindSuccess(activity: Activity, res: JSONObject, userType: UserType,
                                  callback: ResultCallback<Map<String, String>>) {
        // The org.json opt* getters do not throw. A missing msg gives "", a missing data gives
        // null and a missing result gives 0, so a reply without result counts as a failure.
        val msg = res.optString("msg")
        val data = res.optJSONObject("data")
        val result = res.optInt("result")

        if (result == 1) {
            // The bind data is stored first, so buildResultMap reads GlobalUserInformation after
            // this update. Success is always reported with code 1.
            GlobalLoginDao.updateUserBindInfo(activity, userType, data)
            callback.onSuccess(1, buildResultMap(userType, msg, data))
        } else {
            handleBindFailure(activity, userType, msg, data, callback);
        }
    }

    /**
     * 服务端绑定 失败
     */
    private fun handleBindFailure(activity: Activity, type: UserType, msg: String, data: JSONObject?,
                                  callback: ResultCallback<Map<String, String>>) {
        // data may be null. For example, a reply of {"result":0,"msg":"x"} gives an empty
        // errorCode and ends in onFailure(0, "x").
        val errorCode = data?.optString("ERROR_CODE") ?: ""
        when (type) {
            UserType.TWITTER_TYPE -> handleTwitterBindError(activity, data, msg, callback)
            UserType.GOOGLE_GAME_TYPE -> {
                // optString also turns a numeric ERROR_CODE into text. So both {"ERROR_CODE":301}
                // and {"ERROR_CODE":"301"} on a Play Games bind give
                // onFailure(PSG_ID_ALREADY_BIND, msg). Any other value gives code 0.
                if ("301" == errorCode) {
                    callback.onFailure(PSG_ID_ALREADY_BIND, msg)
                } else {
                    callback.onFailure(0, msg)
                }
            }
            else -> callback.onFailure(0, msg)
        }
    }

    /**
     * Twitter 绑定失败处理
     */
    private fun handleTwitterBindError(activity: Activity, data: JSONObject?, msg: String,
                                       callback: ResultCallback<Map<String, String>>) {

        if (data != null) {
            val errorCode = data.optString("ERROR_CODE")
            // For ERROR_CODE "89", the stored Twitter authorization is deleted and the whole bind
            // is run again through bind. That new result goes to the original callback, and every
            // other code ends in onFailure(0, msg).
            if ("89" == errorCode) {
                delAuth(activity, UserType.TWITTER_TYPE, null)

                // bind is a suspend function and this method is not, so the retry is launched on
                // Main. The caller's callback then fires later, from inside that coroutine.
                GlobalScope.launch(Dispatchers.Main) {
                    val result = bind(activity, UserType.TWITTER_TYPE)
                    if (result.isSuccess()) {
                        // The retry's outcome is passed on as is: code and map on success, code
                        // and message on failure.
                        callback.onSuccess(result.code, result.data)
                    } else {
                        callback.onFailure(result.code, result.msg)
                    }
                }
            } else {
                callback.onFailure(0, msg)
            }
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * 解绑账号 成功回调
     */
    private fun handleUnbindSuccess(context: Context, res: JSONObject, userType: UserType,
                                    callback: ResultCallback<Map<String, String>>) {
        val msg = res.optString("msg")
        // Unlike a bind, a failed unbind gets no per-platform handling. Any result other than 1
        // gives onFailure(0, msg).
        val result = res.optInt("result")
        if (result == 1) {
            val data = res.optJSONObject("data")
            // Unbinding stores its state through the same updateUserBindInfo call as binding,
            // keyed by the same userType.
            GlobalLoginDao.updateUserBindInfo(context, userType, data)
            callback.onSuccess(1,
                    buildResultMap(userType, msg, data))
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * 构建返回的结果的String map
     */
    private fun buildResultMap(userType: UserType, msg: String, data: JSONObject?): MutableMap<String, String> {
        // Every value goes into a String-to-String map, so the IS_BIND_* flags and names reach the
        // caller as text. msg is the server message, and the remaining entries come from global
        // SDK and user state rather than from the reply.
        val result: MutableMap<String, String> = HashMap(32)
        result["msg"] = msg
        result["IS_BIND_GP"] = GlobalUserInformation.isBindGooglePlay()
        result["GP_NAME"] = GlobalUserInformation.getGpName()
        result["IS_BIND_FB"] = GlobalUserInformation.isBindFacebook()
        result["FB_NAME"] = GlobalUserInformation.getFbName()
        result["IS_BIND_TW"] = GlobalUserInformation.isBindTwitter()
        result["TW_NAME"] = GlobalUserInformation.getTwName()

        result["IS_BIND_LINE"] = GlobalUserInformation.isBindLine()
        result["LINE_NAME"] = GlobalUserInformation.getLineName()

        result["IS_BIND_NAVER"] = GlobalUserInformation.isBindNaver()
        result["NAVER_NAME"] = GlobalUserInformation.getNaverName()
        result["IS_BIND_HW"] = GlobalUserInformation.isBindHuawei()
        result["HUAWEI_NAME"] = GlobalUserInformation.getHuaweiName()

        result["IS_BIND_VK"] = GlobalUserInformation.isBindVK()
        result["IS_BIND_PGS"] = GlobalUserInformation.isBindPGS()
        result["VK_NAME"] = GlobalUserInformation.getVKName()

        result["IS_BIND_THIRD"] = GlobalUserInformation.isBindThird()

        // userType is stored with toString(), so its text form depends on the UserType type.
        result["userType"] = userType.toString()
        result["userId"] = UserInformation.getInstance().userId
        result["device"] = SDKInformation.getInstance().deviceType
        result["gameCode"] = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        result["channelId"] = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.PublishPlatform")
        result["uniqueId"] = SDKInformation.getInstance().gpid
        // afid is read from ADPlugin at the moment the map is built, like every other entry here.
        result["afid"] = ADPlugin.getInstance().apps
        return result
    }

}
