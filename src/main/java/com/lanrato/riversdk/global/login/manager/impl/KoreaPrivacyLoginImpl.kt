/*
 * Shows a Korea-specific login dialog whose buttons come from the configured third-party login
 * types plus the account and guest options. A fixed table built in init maps each supported
 * UserType to its button info. buildLoginButtons reads that table, and presentLoginView passes the
 * result to KoreaPrivacyLoginDialog. The dialog's listener can hand over to the parent's login
 * view.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap

import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog.LoginButtonInfo

class KoreaPrivacyLoginImpl : NormalLoginImpl() {

    /**
     * Filled once in init. A type with no entry here never gets a button, so a new login type
     * needs an entry added.
     */
    private val buttonInfoMap = ArrayMap<UserType, LoginButtonInfo>()

    init {
        val googleType = UserType.GOOGLE_TYPE
        buttonInfoMap[googleType] = LoginButtonInfo(googleType, "g1_sdk_google_login_round_icon", "g1_sdk_google")

        val fbType = UserType.FACEBOOK_TYPE
        buttonInfoMap[fbType] = LoginButtonInfo(fbType, "g1_sdk_fb_login_iv", "g1_sdk_fb")

        val guestType = UserType.ANYNOMOUS_TYPE
        buttonInfoMap[guestType] = LoginButtonInfo(guestType, "g1_sdk_guest_login_for_korea_iv", "g1_sdk_guest")

        val normalType = UserType.NORMAL_TYPE
        buttonInfoMap[normalType] = LoginButtonInfo(normalType, "g1_sdk_login_avatar", "g1_sdk_account")

        val twitterType = UserType.TWITTER_TYPE
        buttonInfoMap[twitterType] = LoginButtonInfo(twitterType, "g1_sdk_tw_login_icon", "g1_sdk_twitter")

        val lineType = UserType.LINE_TYPE
        buttonInfoMap[lineType] = LoginButtonInfo(lineType, "g1_sdk_line_login_icon", "g1_sdk_line")

        val naverType = UserType.NAVER_TYPE
        buttonInfoMap[naverType] = LoginButtonInfo(naverType, "g1_sdk_naver_login_icon", "g1_sdk_naver")
    }

    private fun buildLoginButtons(activity: Activity): List<LoginButtonInfo> {
        // This set keeps insertion order, and only table instances are added to it. So NORMAL or
        // guest already in the configured list are not doubled. E.g. configured GOOGLE, NORMAL
        // gives GOOGLE, NORMAL, ANONYMOUS.
        val loginButtons = mutableSetOf<LoginButtonInfo>()

        val thirdSupportTypes = LoginTypeUtils.getThirdLoginTypeArray(activity)
        if (!thirdSupportTypes.isNullOrEmpty()) {
            // Configured types with no table entry are dropped by mapNotNull without any error.
            val buttons = thirdSupportTypes.mapNotNull { buttonInfoMap[UserType.toUserType(it)] }
            loginButtons.addAll(buttons)
        }
        // Account and guest buttons are always present, after the third-party ones. The !! holds
        // because init fills both keys.
        val extraButtons = listOf(
            buttonInfoMap[UserType.NORMAL_TYPE]!!,
            buttonInfoMap[UserType.ANYNOMOUS_TYPE]!!
        )
        loginButtons.addAll(extraButtons)

        return loginButtons.toList()
    }

    override fun presentLoginView(activity: Activity, extraData: Bundle?) {
        val loginButtons = buildLoginButtons(activity)
        val listener = object : GlobalLoginView.LoginViewCallback(activity,
            GlobalLoginPresenter(),false) {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                // Status 37100 reopens the parent login view with HIDE_PRIVACY set, writing into
                // the caller's bundle when one was given. super@ targets NormalLoginImpl, so this
                // dialog is not shown again.
                if (statusCode == 37100) {
                    var data = extraData ?: Bundle()
                    data.putBoolean("HIDE_PRIVACY", true)
                    super@KoreaPrivacyLoginImpl.presentLoginView(activity, data)
                } else {
                    super.onSuccess(statusCode, params)
                }
            }
        }
        val loginDialog = KoreaPrivacyLoginDialog(activity, loginButtons, listener)
        loginDialog.show()
    }
}
