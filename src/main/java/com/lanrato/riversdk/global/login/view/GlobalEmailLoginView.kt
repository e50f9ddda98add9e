/*
 * Email login view: it inflates its layout, reads an address and asks the presenter to send a
 * login code to it. A click on the login button trims the field into account and rejects empty
 * input with a toast. Otherwise it calls sendEmailCode with this view as the callback, so the base
 * class opens the EMAIL_LOGIN code dialog on success. The close button dismisses the hosting
 * dialog when one is set.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/* ****************************************
 *
 * Description : Email login plan
 *
 * **************************************** */
open class GlobalEmailLoginView(context: Activity, presenter: GlobalLoginPresenter) : BasePlatformLoginView(context, presenter) {
    private var contentView: View? = null
    private var etAccount: EditText? = null
    private var btnLogin: Button? = null
    private var ivClose: ImageView? = null

    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN
    }

    override fun initView() {
        // Inflating with this as root attaches the children to this LinearLayout and returns this,
        // so later lookups search the view itself.
        contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_email_login_view_layout"), this)
        etAccount = contentView?.findViewById<EditText>(ResourceUtils.getResourceId(context, "et_account"))
        btnLogin = contentView?.findViewById<Button>(ResourceUtils.getResourceId(context, "btn_login"))
        ivClose = contentView?.findViewById<ImageView>(ResourceUtils.getResourceId(context, "iv_sdk_close"))
        btnLogin?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)

        // Tags the view with its class-name constant.
        tag = TAG
    }

    override fun onClick(v: View) {
        // 埋点
        RiverDataMonitor.getInstance().trackViewClick(this, v)

        // Clicks are matched by reference against the stored button and close icon; any other view
        // does nothing.
        if (v == btnLogin) {
            login()
        } else if (v == ivClose) {
            if (mBaseDialog != null) {
                mBaseDialog!!.dismiss()
            }
        }
    }

    // 登录
    private fun login() {
        account = etAccount?.text.toString().trim { it <= ' ' }

        // Only emptiness is checked here; the address format is not.
        if (TextUtils.isEmpty(account)) {
            mPresenter.showCenterToastByResName(mActivity, "g1_sdk_email_error_tip")
            return
        }

        // Passing this routes the result to the base onSuccess, onFailure or onError.
        mPresenter.sendEmailCode(mActivity, account, this)
    }

    companion object {
        const val TAG = "GlobalEmailLoginView"
    }
}
