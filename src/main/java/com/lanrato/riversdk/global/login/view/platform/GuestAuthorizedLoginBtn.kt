/*
 * The guest login button of the login page.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * Hands UserType.ANYNOMOUS_TYPE and the resource name "g1_sdk_guest_login_for_korea_iv" to
 * BaseAuthorizedLoginButton, which receives the context, presenter and result callback given here
 * unchanged; the class adds nothing else.
 */
class GuestAuthorizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: ResultCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback, UserType.ANYNOMOUS_TYPE, "g1_sdk_guest_login_for_korea_iv")
