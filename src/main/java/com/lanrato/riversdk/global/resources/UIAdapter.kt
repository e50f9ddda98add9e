/*
 * Base UI strategy with default hooks for the SDK's screens, dialogs and float view. Most hooks
 * return a global implementation or a fixed value, so a subclass overrides only what its variant
 * changes. showLoginErrorDialog is the one hook every subclass must supply.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.dialog.ICommonDialog
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.dialog.GlobalDialog
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global.floatview.GlobalBaseFloatViewManager
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.GlobalRegisterView
import com.lanrato.riversdk.global.tca.actions.FloatViewAction
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

abstract class UIAdapter : ResourceStrategy() {

    /**
     * Empty unless overridden; DefaultUIAdapter returns a named color resource.
     */
    open val skinColorRes: String
        get() = ""

    open fun isShowThirdLoginName(context: Context?): Boolean {
        return true
    }

    /**
     * Opens the game helper with no login or role check, unlike sqSDKOpenGameHelper, and always
     * reports the click as handled.
     */
    open fun onLogoClick(activity: Activity): Boolean {
        activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        return true
    }

    /**
     * The checks run in order. If the user is not logged in, the login toast shows. If logged in
     * with a null or empty role id, the choose-role toast shows. The game helper starts only when
     * both checks pass.
     */
    open fun sqSDKOpenGameHelper(activity: Activity, globalSDKApi: GlobalSDKApi?) {
        if (!UserInformation.getInstance().loginStatus) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }
        if (TextUtils.isEmpty(UserInformation.getInstance().roleId)) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info")
            return
        }
        activity.startActivity(Intent(activity, GameHelperActivity::class.java))
    }

    open fun openUserCenter(activity: Activity?) {
        // The !! makes a null activity throw NullPointerException before any web view opens.
        GlobalWebViewUtil.openWebView(activity!!, WebViewUtil.WebType.ACCOUNT, null)
    }

    open fun createLoginView(activity: Activity?, presenter: GlobalLoginPresenter): IView {
        return GlobalLoginView.newInstance(activity, presenter)
    }

    open fun createRegisterView(activity: Activity?, data: Bundle?, presenter: GlobalLoginPresenter): IView {
        return GlobalRegisterView.newInstance(activity, data, presenter)
    }

    open fun getCommonDialog(): ICommonDialog {
        return GlobalDialog()
    }

    open fun getUserCenterUrl(): String {
        return GlobalURLConstant.userCenterUrl
    }

    abstract fun showLoginErrorDialog(activity: Activity, msg:String, btnText:String, link:String)

    /**
     * The class is named as a string, so renaming or moving it is not caught at compile time.
     */
    open fun getLoginContentClassPath():String {
        return "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
    }

    /**
     * Same rule as the login path: this string must match the web content class's full name.
     */
    open fun getWebContentClassPath(): String {
        return "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
    }

    open fun getFloatViewManager(): GlobalBaseFloatViewManager {
        // GlobalFloatViewManager is a Kotlin object, so every caller shares one manager instance.
        return GlobalFloatViewManager
    }

    open fun getFloatViewAction(): BaseRealTimeAction {
        // A new action is created on each call, always with the refreshRiverSdk name.
        return FloatViewAction("refreshRiverSdk")
    }
}
