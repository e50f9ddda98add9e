/*
 * The content of SDKLoginActivity for the global login: a container that shows the login page or
 * the register page from the UI adapter, and opens the email and phone login dialogs. The extras
 * decide whether the page can be closed (IS_CLOSE), whether the privacy links show (HIDE_PRIVACY)
 * and carry a failed auto-login reply to show (LOGIN_FAIL_INFO). Closing reports a user cancel
 * to the game.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.dereflection.annotation.Instance
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.utils.RouterUtils

@Instance
open class GlobalLoginContentView(activity: Activity, bundle: Bundle) : IView(activity, bundle), ILoginContentView {

    constructor(activity: Activity) : this(activity, Bundle())

    private val presenter = GlobalLoginPresenter(this)

    private var currentView: IView? = null

    private var isRegisterShown = false

    override fun onCreate(activity: Activity) {
        showLoginView()
        val failInfo = mBundle.getString("LOGIN_FAIL_INFO")
        if (StringVerifyUtil.isNotEmpty(failInfo)) {
            GlobalLoginManager.showLoginErrorDialog(activity, failInfo!!, {}, {
                presenter.showCenterToastByMessage(activity, it)
            })
        }
    }

    override fun showLoginView() {
        isRegisterShown = false
        switchTo(RouterUtils.getUIAdapter().createLoginView(mActivity, presenter))
        // The close button shows only when the page may be closed.
        if (!mBundle.getBoolean("IS_CLOSE", true)) {
            findViewByName("iv_sdk_close")?.visibility = View.GONE
        }
        if (mBundle.getBoolean("HIDE_PRIVACY", false)) {
            findViewByName("tv_privacy")?.visibility = View.GONE
            findViewByName("tv_terms")?.visibility = View.GONE
        }
    }

    override fun showRegisterView() {
        isRegisterShown = true
        switchTo(RouterUtils.getUIAdapter().createRegisterView(mActivity, mBundle, presenter))
    }

    override fun showEmailLoginView() {
        GlobalPlatformLoginDialog(mActivity, presenter, UserType.EMAIL_TYPE).show()
    }

    override fun showPhoneLoginView() {
        GlobalPlatformLoginDialog(mActivity, presenter, UserType.PHONE_TYPE).show()
    }

    /**
     * Back on the register page returns to the login page; on the login page it closes the page
     * when that is allowed.
     */
    override fun onBackPressed() {
        if (isRegisterShown) {
            showLoginView()
        } else if (mBundle.getBoolean("IS_CLOSE", true)) {
            presenter.closeLoginView(mActivity)
        }
    }

    private fun switchTo(view: IView) {
        currentView?.onDestroy(mActivity)
        removeAllViews()
        currentView = view
        addView(view)
        view.onCreate(mActivity)
    }

    private fun findViewByName(idName: String): View? {
        return findViewById(ResourceUtils.getResourceId(mActivity, idName))
    }

    override fun onStart(activity: Activity) {
        currentView?.onStart(activity)
    }

    override fun onRestart(activity: Activity) {
        currentView?.onRestart(activity)
    }

    override fun onResume(activity: Activity) {
        currentView?.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        currentView?.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        currentView?.onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        currentView?.onDestroy(activity)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        currentView?.onActivityResult(activity, requestCode, resultCode, data)
    }
}
