/*
 * Drives the account-and-password login flow and the hand-off to the login screen. autoLogin picks
 * a stored user type and either logs in directly or uses the server-side cached session, and sends
 * the user to the login screen when auto login is not allowed. normalLogin and register build a
 * signed request and share handleLoginResult, which writes the caches on success and clears them
 * on failure. Launching the login screen always clears the autoLoginV2 flag. Only a successful
 * third-party login sets that flag again, so the server-cache path is taken just after such a
 * login.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.manager.LoginManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.utils.RouterUtils
import org.json.JSONException
import org.json.JSONObject

open class NormalLoginImpl : BaseLoginImpl() {
    /**
     * Used by presentLoginView; launchLoginActivityWithExtras opens the same activity with the
     * same request code but leaves the autoLoginV2 flag unchanged.
     */
    private fun launchLoginActivity(activity: Activity, isNotForbidCloseLoginView: Boolean, extraData: Bundle?) {
        // 关闭自动登录v2的标记
        GlobalLoginDao.setAutoLoginV2(activity, false)
        // A null extraData becomes an empty Bundle so the IS_CLOSE flag can always be added.
        val extraData = extraData ?: Bundle()
        // 把是否可以关闭的标示放进去
        extraData.putBoolean("IS_CLOSE", isNotForbidCloseLoginView)

        SDKLoginActivity.startActivityForResult(activity, RouterUtils.getUIAdapter().getLoginContentClassPath(),
            extraData, 14136)
    }

    override fun autoLogin(
        activity: Activity,
        callback: ResultCallback<Map<String, String>>
    ) {
        // When auto login is not allowed, the user is sent to the login screen and no login
        // request is made.
        val canAutologin = canAutoLogin(activity)
        if(!canAutologin) {
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=${canAutologin}")
            presentLoginView(activity)
            return
        }

        val lastUserType = GlobalLoginDao.getUserType(activity)
        // A stored value that is empty or equals the NULL_TYPE string falls back to NORMAL_TYPE;
        // any other stored string is converted by UserType.toUserType.
        val userType: UserType = if (StringVerifyUtil.isNotEmpty(lastUserType) && lastUserType != UserType.NULL_TYPE.toString()) {
            UserType.toUserType(lastUserType)
        } else {
            // 默认账号登录
            UserType.NORMAL_TYPE
        }
        val paramBundle = DataBundle(4)
        // Only the account type needs the saved name and password; other types send an empty
        // bundle and rely on their own platform credentials.
        if (userType == UserType.NORMAL_TYPE) {
            paramBundle.putStringData("LOGIN_USERNAME", GlobalLoginDao.getLastLoginAccount(activity))
            paramBundle.putStringData("LOGIN_PWD", GlobalLoginDao.getLastLoginPwd(activity))
        }

        // 可以判定用户是否登录过,如果登陆过，则直接用缓存的用户信息登录服务器
        val isOpenServerLoginCache =  SDKInformation.getInstance().getMetaDataBundle().getBoolData(
            "RiverSDK.OpenServerCache", true)

        // The server cache is used only when the meta-data switch is on (it defaults to true) and
        // the autoLoginV2 flag is set. For example, with the switch on but the flag false, the
        // login goes straight to doLoginAction.
        if (!isOpenServerLoginCache || !GlobalLoginDao.getAutoLoginV2(activity)) {
            // 没有开启缓存或者没有绑定第三方的账号直接进行登录
            doLoginAction(activity, userType, paramBundle, callback)
        } else {
            // 走服务器缓存自动登录
            serverCacheLogin(activity, userType, callback)
        }
    }

    override fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
        LogHelper.i("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        try {
            val infoBundle = Bundle(4)
            // The error text is parsed as JSON and passed back out as a string, so only JSON text
            // reaches the login screen as LOGIN_FAIL_INFO. Plain text throws JSONException and
            // takes the toast path instead.
            infoBundle.putString("LOGIN_FAIL_INFO", JSONObject(errorMsg).toString())
            launchLoginActivityWithExtras(activity, infoBundle)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            ToastUtil.toastByData(activity, errorMsg, 17)
            // 弹出所有的登录按钮,不传递extraData
            presentLoginView(activity)
        }
    }

    override fun handleLoginErrorCode1(activity: Activity, userType: UserType, callback: ResultCallback<Map<String, String>>) {
        // 拉起登录UI
        presentLoginView(activity)
        // The login screen is already open before the platform logout starts, and every outcome of
        // the logout is ignored.
        platformLogout(activity, userType, object : ResultCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {}
            override fun onError(statusCode: Int, msg: String) {}
            override fun onFailure(statusCode: Int, errorMsg: String) {}
        })
    }

    override fun normalLogin(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: ResultCallback<Map<String, String>>
    ) {
        val username = dataBundle.getStringData("LOGIN_USERNAME", "")
        val pwd = dataBundle.getStringData("LOGIN_PWD", "")
        LogHelper.i("GlobalBaseLoginManager", "normalLogin activity = $activity username = $username")

        // With an empty name or password, no request is sent and the login screen is shown so the
        // user can type them in.
        if (StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd)) {
            LogHelper.w("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!")
            presentLoginView(activity)
            return
        }

        /////////// 设置账号类型为 normal ///////////
        UserInformation.getInstance().setThirdPlatform("mac")
        // 2、参数
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY")
        // The signature is the MD5 of the fields joined in a fixed order: username, password, game
        // code, timestamp, secret key. The same timestamp is also sent as a field, so the server
        // has what it needs to check the signature.
        val sign = MD5Util.getMd5(username + pwd + gameCode + timeStamp + secretKey)

        val paramBundle = Bundle(8)
        paramBundle.putString("loginName", username)
        paramBundle.putString("loginPwd", pwd)
        paramBundle.putString("timeStamp", timeStamp)
        paramBundle.putString("gameCode", gameCode)
        paramBundle.putString("gameId", gameId)
        paramBundle.putString("sign", sign)

        // The lambda gets the parsed JSON reply; handleLoginResult is called with isRegister
        // false, so a success saves the login cache.
        requestServerByCoroutine(activity, GlobalURLConstant.normalLoginUrl, paramBundle, UserType.NORMAL_TYPE, username, loginCallback, {
            handleLoginResult(activity, UserType.NORMAL_TYPE, false, username, pwd, it, loginCallback)
        })
    }

    override fun presentLoginView(activity: Activity) {
        presentLoginView(activity, null)
    }

    override fun register(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: ResultCallback<Map<String, String>>
    ) {
        // Registration stops early with error 10001 and a localized message when the device has no
        // network.
        if (!NetUtil.hasNetwork(activity)) {
            loginCallback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }
        val username = dataBundle.getStringData("LOGIN_USERNAME", "")
        val pwd = dataBundle.getStringData("LOGIN_PWD", "")
        LogHelper.i("GlobalBaseLoginManager", "register activity = $activity username = $username")

        if (StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd)) {
            LogHelper.w("GlobalBaseLoginManager", "register the username or pwd is empty!")
            return
        }

        // 设置账号类型为 normal
        UserInformation.getInstance().setThirdPlatform("mac")
        // 2.参数
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY")
        val sign = MD5Util.getMd5(username + pwd + gameCode + timeStamp + secretKey)

        val paramBundle = Bundle(8)
        paramBundle.putString("loginName", username)
        paramBundle.putString("loginPwd", pwd)
        paramBundle.putString("timeStamp", timeStamp)
        paramBundle.putString("gameCode", gameCode)
        paramBundle.putString("gameId", gameId)
        paramBundle.putString("sign", sign)

        // Same request shape as normalLogin but sent to the register URL; isRegister true skips
        // saving the cache on success and clearing it on failure.
        requestServerByCoroutine(activity, GlobalURLConstant.registerUrl, paramBundle, UserType.NORMAL_TYPE, username, loginCallback, {
            handleLoginResult(activity, UserType.NORMAL_TYPE, true, username, pwd, it, loginCallback)
        }, true)
    }

    open fun presentLoginView(activity: Activity, extraData: Bundle?) {
        // The screen can be closed unless the allowCloseLoginView setting is exactly "1". For
        // example, "1" gives false, while "0" or null gives true.
        val isAllowClose = SDKInformation.getInstance().getRiverSDKSettings(activity).allowCloseLoginView != "1"
        launchLoginActivity(activity, isAllowClose, extraData)
    }

    private fun launchLoginActivityWithExtras(activity: Activity, extraData: Bundle?) {
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra("IVIEW_CLASS_PATH", RouterUtils.getUIAdapter().getLoginContentClassPath())
        if (null != extraData) {
            intent.putExtras(extraData)
        }
        // Extras from the bundle are merged into the intent after IVIEW_CLASS_PATH is set.
        activity.startActivityForResult(intent, 14136)
    }

    /**
     * Collects the reply of both normalLogin and register and sends it to loginSuccessCallback or
     * loginFailedCallback.
     */
    private fun handleLoginResult(activity: Activity, loginType : UserType, isRegister: Boolean, username : String, pwd : String, result : JSONObject, callback: ResultCallback<Map<String, String>>) {
        val resultCode = result.optInt("result")
        val resultMsg = result.optString("msg")
        val data = result.optJSONObject("data")

        // Success needs result == 1 and a data object. If data is missing even with result 1, the
        // failure path runs.
        if (resultCode == 1 && data != null) {
            // 更新登录信息缓存
            GlobalLoginDao.updateUserProfileInApps(activity, loginType, data)

            // 更新基础的用户数据
            GlobalLoginDao.updateUserProfileInMemory(activity, username, pwd, loginType)

            // FIRST_PLAY equal to "1" in the reply is tracked as a registration, even when it came
            // from a normal login.
            if ("1" == data.optString("FIRST_PLAY")) {
                // 统计注册登录
                RiverDataMonitor.getInstance().trackSDKRegister(loginType)
            }

            // 进行本地缓存保存, 如果是注册的就不用缓存了。
            if (!isRegister) {
                saveLoginCache(activity, loginType, username, result)
            }

            // 第三方登录的方式 autoLoginV2进行自动登录
            if (LoginManager.isThirdPlatLogin(loginType)) {
                // Setting autoLoginV2 here is what lets the next autoLogin use serverCacheLogin.
                GlobalLoginDao.setAutoLoginV2(activity, true)
            }

            // 登录成功回调
            loginSuccessCallback(activity, loginType, resultMsg, data, callback)
        } else {
            // 注册不清理缓存
            if (!isRegister) {
                // clear cache
                clearLoginCache(activity, loginType)
            }

            val errorCode = result.optInt("error_code")

            // Only for error_code -900209 is that code sent to the failure callback; every other
            // failure sends the result code instead.
            if (errorCode == -900209) {
                loginFailedCallback(activity, loginType, isRegister, errorCode, resultMsg, data, callback)
            } else {
                loginFailedCallback(activity, loginType, isRegister, resultCode, resultMsg, data, callback)
            }
        }
    }
}
