/*
 * The account login page: account and password fields with the login button, links to register,
 * find the password and read the terms and privacy policy, and one button for each configured
 * third-party login type. Login results go to a LoginViewCallback, which shows the welcome, hands
 * the server params to the pending LOGIN callback and closes the page.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog

/**
 * Holds no login logic of its own: it reads the fields, sends each tap to the presenter, and is
 * built through newInstance. Its views are looked up in onCreate, so no click can arrive before
 * that.
 */
open class GlobalLoginView(activity: Activity, private val presenter: GlobalLoginPresenter) : IView(activity) {

    /**
     * Each field stays null if the layout lacks that id. Every use goes through ?., so a missing
     * view is skipped rather than crashing.
     */
    private var etAccount: EditText? = null
    private var etPassword: EditText? = null
    private var btnLogin: View? = null
    private var tvRegister: View? = null
    private var tvFindPwd: View? = null
    private var tvPrivacy: View? = null
    private var tvTerms: View? = null
    private var ivClose: View? = null

    /**
     * One callback instance serves both the account login button and every third-party button. Its
     * closeOnFinish is true, so any successful login closes the page after the welcome.
     */
    private val loginCallback = LoginViewCallback(activity, presenter, true)

    override fun onCreate(activity: Activity) {
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_login_view_layout"), this)
        etAccount = findViewById(ResourceUtils.getResourceId(activity, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(activity, "et_password"))
        btnLogin = findViewById(ResourceUtils.getResourceId(activity, "btn_login"))
        tvRegister = findViewById(ResourceUtils.getResourceId(activity, "tv_register"))
        tvFindPwd = findViewById(ResourceUtils.getResourceId(activity, "tv_find_pwd"))
        tvPrivacy = findViewById(ResourceUtils.getResourceId(activity, "tv_privacy"))
        tvTerms = findViewById(ResourceUtils.getResourceId(activity, "tv_terms"))
        ivClose = findViewById(ResourceUtils.getResourceId(activity, "iv_sdk_close"))
        // The password field is masked before the saved password is put into it.
        etPassword?.let { setEditTextPwdInputType(it) }
        // The last account and password fill the form.
        etAccount?.setText(GlobalLoginDao.getLastLoginAccount(activity))
        etPassword?.setText(GlobalLoginDao.getLastLoginPwd(activity))
        // All six views share this one listener. onClick then tells them apart by matching the
        // tapped view against these fields.
        for (view in listOf(btnLogin, tvRegister, tvFindPwd, tvPrivacy, tvTerms, ivClose)) {
            view?.setOnClickListener(this)
        }
        addLoginButtons(activity)
    }

    private fun addLoginButtons(activity: Activity) {
        // If the layout has no ll_login_buttons container, no third-party buttons are added and
        // the page still works.
        val container = findViewById<LinearLayout>(ResourceUtils.getResourceId(activity, "ll_login_buttons")) ?: return
        // A null type array adds no buttons. Buttons appear in the order of the array. A type for
        // which createLoginButton returns null is left out.
        LoginTypeUtils.getThirdLoginTypeArray(activity)?.forEach {
            val button = LoginTypeUtils.createLoginButton(UserType.toUserType(it), activity, presenter, loginCallback)
            if (button != null) {
                container.addView(button)
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view) {
            // Both values are trimmed before login, so " bob " is sent as "bob". Checking for
            // empty input is left to the presenter.
            btnLogin -> presenter.normalLogin(
                mActivity,
                etAccount?.text.toString().trim(),
                etPassword?.text.toString().trim(),
                loginCallback
            )
            tvRegister -> presenter.showRegisterView()
            tvFindPwd -> presenter.openFindPwd(mActivity)
            tvPrivacy -> presenter.openPrivacy(mActivity)
            tvTerms -> presenter.openService(mActivity)
            ivClose -> presenter.closeLoginView(mActivity)
        }
    }

    /**
     * These lifecycle hooks do nothing even though the container forwards to them, so this page
     * keeps no state across pause, stop or destroy.
     */
    override fun onStart(activity: Activity) {}

    override fun onRestart(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun onPause(activity: Activity) {}

    override fun onStop(activity: Activity) {}

    override fun onDestroy(activity: Activity) {}

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Result of a login started from a login page. Success shows the welcome, gives the server
     * params to the pending LOGIN callback and, when closeOnFinish is set, closes the page once the
     * welcome is over; failures are shown as a centred toast.
     */
    open class LoginViewCallback(
        private val activity: Activity,
        private val presenter: GlobalLoginPresenter,
        private val closeOnFinish: Boolean
    ) : ResultCallback<Map<String, String>> {

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            GlobalLoginManager.showWelcomeToast(activity, object : WelcomeDialog.FinishCallback {
                override fun onFinished() {
                    // The page closes only when the welcome dialog is dismissed, not as soon as
                    // login succeeds.
                    if (closeOnFinish) {
                        presenter.close(activity)
                    }
                }
            })
            // removeCallback takes the pending LOGIN callback out, so the game is told at most
            // once per pending callback. If none is pending, the params are dropped while the
            // welcome still shows.
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)?.let {
                GlobalLoginManager.callback2Game(params, it)
            }
        }

        /**
         * Failure and error are handled alike: each just shows the message and leaves the page
         * open for another try.
         */
        override fun onFailure(statusCode: Int, errorMsg: String) {
            presenter.showCenterToastByMessage(activity, errorMsg)
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            presenter.showCenterToastByMessage(activity, errorMsg)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?, presenter: GlobalLoginPresenter): IView {
            // A null activity throws here through !!.
            return GlobalLoginView(activity!!, presenter)
        }
    }
}
