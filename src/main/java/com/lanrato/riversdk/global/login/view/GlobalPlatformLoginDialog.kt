/*
 * Hosts a platform login view chosen by user type inside a dialog that neither the back key nor an
 * outside tap can dismiss.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils

/**
 * 平台登录弹框
 */
class GlobalPlatformLoginDialog(
    private val activity: Activity,
    private val presenter: GlobalLoginPresenter,
    private val userType: UserType,
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")) {

    companion object {
        const val TAG = "GlobalPlatformLoginDialog"
    }

    init {
        initView()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        // 登录的UI视图
        val baseLoginView = LoginTypeUtils.createPlatformLoginView(userType, activity, presenter)
        // If LoginTypeUtils returns null, the dialog gets no content view but is still tagged.
        if (baseLoginView != null) {
            // Gives the view this dialog so its close button can dismiss it.
            baseLoginView.setBaseDialog(this)
            setContentView(baseLoginView)
        }
        setTag(TAG)
    }
}
