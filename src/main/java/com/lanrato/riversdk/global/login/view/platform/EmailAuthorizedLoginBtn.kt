/*
 * The email login button of the login page.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * A tap does not log in directly. The base class sees EMAIL_TYPE and asks the presenter to open
 * the email login dialog; the icon used is g1_sdk_email_login_icon.
 */
class EmailAuthorizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: ResultCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback, UserType.EMAIL_TYPE, "g1_sdk_email_login_icon")
