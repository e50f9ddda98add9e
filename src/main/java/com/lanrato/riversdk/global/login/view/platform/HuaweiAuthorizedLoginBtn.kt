/*
 * The Huawei login button of the login page.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * Hands UserType.HUAWEI_TYPE and the resource name "g1_sdk_hw_login_icon" to
 * BaseAuthorizedLoginButton, which receives the context, presenter and result callback given here
 * unchanged; the class adds nothing of its own.
 */
class HuaweiAuthorizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: ResultCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback, UserType.HUAWEI_TYPE, "g1_sdk_hw_login_icon")
