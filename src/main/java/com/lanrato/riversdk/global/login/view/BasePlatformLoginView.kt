/*
 * Base layout for account-entry login views that request a verification code and then finish login
 * in a code dialog. A subclass builds its UI in initView, fills account and, where relevant,
 * areaCode, and passes itself to the presenter as the ResultCallback. On success the code dialog
 * for the subclass's getVerifyCodeType opens; on failure or error the message is shown as a
 * centered toast. When that dialog reports a successful login, the hosting dialog closes, a
 * welcome is shown and the pending login callback gets the server params.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog

/**
 *Login plan base view
 */
abstract class BasePlatformLoginView(
    @JvmField protected val mActivity: Activity,
    @JvmField protected val mPresenter: GlobalLoginPresenter
) : LinearLayout(mActivity), View.OnClickListener, ResultCallback<Map<String, String>> {
    /**
     * Empty by default and passed into the code dialog, so a subclass must set it before its code
     * request succeeds.
     */
    @JvmField
    protected var areaCode: String = ""
    @JvmField
    protected var account: String = ""
    /**
     * This is the dialog that hosts this view, dismissed on successful login or by a close button;
     * it may be null.
     */
    @JvmField
    protected var mBaseDialog: BaseDialog? = null

    init {
        // Runs inside the base constructor, so a subclass's initView executes before that
        // subclass's own property initializers.
        initView()
    }

    abstract fun initView()

    fun setBaseDialog(baseDialog: BaseDialog?) {
        mBaseDialog = baseDialog
    }

    override fun onSuccess(statusCode: Int, params: Map<String, String>?) {
        // The status code and params are ignored; any success opens the code dialog using the
        // current areaCode and account.
        showVerifyCodeDialog()
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        mPresenter.showCenterToastByMessage(mActivity, errorMsg)
    }

    override fun onError(statusCode: Int, errorMsg: String) {
        mPresenter.showCenterToastByMessage(mActivity, errorMsg)
    }

    abstract fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType
    private fun showVerifyCodeDialog() {
        val verifyCodeType = getVerifyCodeType()
        GlobalVerifyCodeDialog(
            mActivity,
            mPresenter,
            verifyCodeType,
            areaCode,
            account,
            object : OnLoginListener {
                override fun onLoginSuccess(params: Map<String, String>) {
                    // Closes the hosting dialog before the welcome is shown.
                    mBaseDialog?.dismiss()
                    GlobalLoginManager.showWelcomeToast(mActivity, object : WelcomeDialog.FinishCallback {
                        override fun onFinished() {
                            // The presenter closes the screen only when this view lives in
                            // SDKLoginActivity, and only after the welcome finishes.
                            if (mActivity is SDKLoginActivity) {
                                mPresenter.close(mActivity)
                            }
                        }
                    })
                    //Add sdkCallback trigger
                    SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)?.let {
                        // The LOGIN callback is taken through removeCallback, and the params are
                        // passed on only when it returns non-null.
                        GlobalLoginManager.callback2Game(params, it)
                    }
                }
            }).show()
    }

    /**
     * The code dialog calls this with the server params after login succeeds.
     */
    interface OnLoginListener {
        fun onLoginSuccess(serverParams: Map<String, String>)
    }
}
