/*
 * Drives the login container. It checks what the user typed, packs credentials into a DataBundle
 * under fixed string keys and passes them to GlobalLoginManager. It then sends each result to the
 * caller's ResultCallback. All credential logins go through login, which reports on the main
 * thread. View switching goes to the optional ILoginContentView, and every such call does nothing
 * when no view was given. Web pages open through GlobalWebViewUtil.
 */
package com.lanrato.riversdk.global.login.presenter

import android.app.Activity
import android.view.Gravity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.BaseCallback
import com.lanrato.riversdk.core.callback.CallbackUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.ILoginContentView
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 描述：控制LoginContainer全局展示
 */
open class GlobalLoginPresenter @JvmOverloads constructor(private val containerView: ILoginContentView? = null) {

    /**
     * Does nothing for a null activity and only finishes one that is not already finishing.
     */
    fun close(activity: Activity?) {
        activity ?: return
        //防止重复调用finish导致崩溃
        val mActivity: Activity? = if (activity.isFinishing) null else activity
        mActivity?.finish()
    }

    /**
     * Takes the pending LOGIN callback out of SDKCallbackInstance before reporting. The game gets
     * the cancel result (code -1 with the r1_user_cancel text), and then the activity closes.
     */
    fun closeLoginView(activity: Activity?) {
        val resultCallback: BaseCallback? = SDKCallbackInstance.getInstance()
            .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        CallbackUtils.errorCallback2Game(
            -1,
            ResourceUtils.getString(activity, "r1_user_cancel"),
            resultCallback as? SDKCallback
        )
        close(activity)
    }

    fun emailLogin(
        activity: Activity,
        email: String?,
        code: String?,
        isCheckBind: Boolean, // 是否跳转绑定
        callback: ResultCallback<Map<String, String>>,
    ) {
        val dataBundle = DataBundle()
        dataBundle.putStringData("LOGIN_PLATFORM_ACCOUNT", email)
        dataBundle.putStringData("LOGIN_VERIFY_CODE", code)
        // Boolean options go to the server side as the strings "1" or "0".
        dataBundle.putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
        login(activity, UserType.EMAIL_TYPE, dataBundle, callback)
    }

    fun login(
        activity: Activity,
        userType: UserType,
        dataBundle: DataBundle,
        callback: ResultCallback<Map<String, String>>,
    ) {
        // Runs the login in a coroutine on Dispatchers.Main, so all three callback methods run on
        // the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val response = GlobalLoginManager.doLoginAction(activity, userType, dataBundle)
            // There are three outcomes: success passes response.data, a network error goes to
            // onError, and any other failure goes to onFailure, each with the response code.
            if (response.isSuccess()) {
                callback.onSuccess(response.code, response.data)
            } else {
                if (response.netError) {
                    callback.onError(response.code, response.msg)
                } else {
                    callback.onFailure(response.code, response.msg)
                }
            }
        }
    }

    fun normalLogin(
        activity: Activity,
        account: String,
        pwd: String,
        callback: ResultCallback<Map<String, String>>,
    ) {
        // The account is checked before the password, so if both are empty only the account tip is
        // shown.
        val tipRes = if (StringVerifyUtil.isEmpty(account)) {
            "g1_sdk_enter_account_text"
        } else if (StringVerifyUtil.isEmpty(pwd)) {
            "g1_sdk_enter_pwd_text"
        } else {
            null
        }
        // The return inside let leaves normalLogin itself, so no request is sent while a tip is
        // shown.
        tipRes?.let {
            showCenterToastByResName(activity, it)
            return
        }
        val dataBundle = DataBundle()
        dataBundle.putStringData("LOGIN_USERNAME", account)
        dataBundle.putStringData("LOGIN_PWD", pwd)
        login(activity, UserType.NORMAL_TYPE, dataBundle, callback)
    }

    fun onBackPressed() {
        containerView?.onBackPressed()
    }

    fun openFindPwd(activity: Activity) {
        GlobalWebViewUtil.openWebView(activity, GlobalWebViewUtil.getFindPwdUrl(), null)
    }

    /**
     * isVGM picks which privacy page to open; openService below makes the same choice.
     */
    fun openPrivacy(activity: Activity) {
        val url =
            if (GlobalURLConstant.isVGM) GlobalWebViewUtil.vGMPrivacyUrl else GlobalWebViewUtil.getPrivacyUrl()
        GlobalWebViewUtil.openWebView(activity, url, null)
    }

    fun openService(activity: Activity) {
        val url =
            if (GlobalURLConstant.isVGM) GlobalWebViewUtil.vGMServiceUrl else GlobalWebViewUtil.getServiceUrl()
        GlobalWebViewUtil.openWebView(activity, url, null)
    }

    /**
     * Open so subclasses can change phone login. On top of the email-style fields it adds the area
     * code and a subscribe-to-news flag.
     */
    open fun phoneLogin(
        activity: Activity,
        phone: String?,
        areaCode: String?,
        code: String?,
        isCheckBind: Boolean,
        isSubNews: Boolean,
        callback: ResultCallback<Map<String, String>>,
    ) {
        val dataBundle = DataBundle()
        dataBundle.putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
        dataBundle.putStringData("LOGIN_VERIFY_CODE", code)
        dataBundle.putStringData("LOGIN_AREA_CODE", areaCode)
        dataBundle.putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
        dataBundle.putStringData("LOGIN_SUB_NEWS", if (isSubNews) "1" else "0")
        login(activity, UserType.PHONE_TYPE, dataBundle, callback)
    }

    fun register(
        activity: Activity,
        account: String,
        pwd: String,
        confirmPwd: String,
        callback: ResultCallback<Map<String, String>>,
    ) {
        // Checks run in order: account, then both password fields, then isPasswdLegal on the pair.
        // Only the first failing check's tip is shown, e.g. a filled account with mismatched
        // passwords gives g1_sdk_password_not_match.
        val tipRes = if (StringVerifyUtil.isEmpty(account)) {
            "g1_sdk_enter_account_text"
        } else if (StringVerifyUtil.isEmpty(pwd) || StringVerifyUtil.isEmpty(confirmPwd)) {
            "g1_sdk_enter_pwd_text"
        } else if (!StringVerifyUtil.isPasswdLegal(pwd, confirmPwd)) {
            "g1_sdk_password_not_match"
        } else {
            null
        }
        // showCenterToastByResName returns Unit, which is not null, so the run branch is reached
        // only when tipRes is null and no tip was shown.
        tipRes?.let {
            showCenterToastByResName(activity, it)
        } ?: run {
            GlobalLoginManager.register(activity, account, pwd, callback)
        }
    }

    fun sendEmailCode(
        activity: Activity,
        email: String?,
        callback: ResultCallback<Map<String, String>>,
    ) {
        // The email must be both non-empty and well formed before a code is requested. This tip
        // uses the default toast position, not the centre.
        if (StringVerifyUtil.isEmpty(email) || !StringVerifyUtil.isEmail(email)) {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip")
            return
        }
        GlobalLoginManager.sendEmailVerifyCode(activity, email, callback)
    }

    open fun sendPhoneCode(
        activity: Activity,
        phone: String?,
        areaCode: String?,
        callback: ResultCallback<Map<String, String>>,
    ) {
        // Sends phone and area code to the manager as given, with no local checks.
        GlobalLoginManager.sendPhoneVerifyCode(activity, phone, areaCode, callback)
    }

    fun showCenterToastByMessage(activity: Activity?, message: String?) {
        ToastUtil.toastByData(activity, message, Gravity.CENTER)
    }

    /**
     * resName is a resource name looked up by ToastUtil, not the text shown.
     */
    fun showCenterToastByResName(activity: Activity?, resName: String?) {
        ToastUtil.toastByResName(activity, resName, Gravity.CENTER)
    }

    fun showEmailLoginView() {
        containerView?.showEmailLoginView()
    }

    fun showLoginView() {
        containerView?.showLoginView()
    }

    open fun showPhoneLoginView() {
        containerView?.showPhoneLoginView()
    }

    fun showRegisterView() {
        containerView?.showRegisterView()
    }
}
