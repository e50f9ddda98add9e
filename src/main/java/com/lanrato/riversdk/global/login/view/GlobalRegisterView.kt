/*
 * The register page: account, password and password confirmation. A successful register logs the
 * new account in through the same LoginViewCallback as the login page; back returns to the login
 * page.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * Shown by the container in place of the login page. Checking the three inputs, such as whether
 * the passwords match, is left to presenter.register.
 */
open class GlobalRegisterView(activity: Activity, bundle: Bundle, private val presenter: GlobalLoginPresenter) :
    IView(activity, bundle) {

    private var etAccount: EditText? = null
    private var etPassword: EditText? = null
    private var etConfirmPassword: EditText? = null
    private var btnRegister: View? = null
    private var ivBack: View? = null

    /**
     * This is the same callback class the login page uses, with closeOnFinish true. A successful
     * register therefore shows the welcome, notifies the game and closes the page.
     */
    private val registerCallback = GlobalLoginView.LoginViewCallback(activity, presenter, true)

    override fun onCreate(activity: Activity) {
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_register_view_layout"), this)
        etAccount = findViewById(ResourceUtils.getResourceId(activity, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(activity, "et_password"))
        etConfirmPassword = findViewById(ResourceUtils.getResourceId(activity, "et_confirm_password"))
        btnRegister = findViewById(ResourceUtils.getResourceId(activity, "btn_register"))
        ivBack = findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        // Both password fields are masked; the account field is not.
        etPassword?.let { setEditTextPwdInputType(it) }
        etConfirmPassword?.let { setEditTextPwdInputType(it) }
        btnRegister?.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view) {
            // All three values are trimmed before they are sent, so a trailing space in either
            // password does not count.
            btnRegister -> presenter.register(
                mActivity,
                etAccount?.text.toString().trim(),
                etPassword?.text.toString().trim(),
                etConfirmPassword?.text.toString().trim(),
                registerCallback
            )
            // Asks the presenter for the login page rather than switching views itself.
            ivBack -> presenter.showLoginView()
        }
    }

    override fun onStart(activity: Activity) {}

    override fun onRestart(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun onPause(activity: Activity) {}

    override fun onStop(activity: Activity) {}

    override fun onDestroy(activity: Activity) {}

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?, data: Bundle?, presenter: GlobalLoginPresenter): IView {
            // A null bundle is replaced by an empty Bundle, but a null activity throws through !!.
            return GlobalRegisterView(activity!!, data ?: Bundle(), presenter)
        }
    }
}
