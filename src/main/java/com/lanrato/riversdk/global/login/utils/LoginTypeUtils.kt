/*
 * Maps the login types listed in the SDK settings to binding codes, visibility flags and login
 * widgets for the global login screen. Every query reads that list through getThirdLoginTypeArray,
 * so when the settings hold no list each check returns false or an empty result. Phone entries
 * also depend on PhoneEntranceManager.isShownPhone, and Twitter binding depends on the device not
 * being a PC. The two factory methods turn a UserType into either a clickable authorized login
 * button or a full email or phone input view. Both return null for any type they do not handle.
 */
package com.lanrato.riversdk.global.login.utils

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.manager.PhoneEntranceManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.pgs.PGSManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.view.BasePlatformLoginView
import com.lanrato.riversdk.global.login.view.GlobalEmailLoginView
import com.lanrato.riversdk.global.login.view.GlobalPhoneLoginView
import com.lanrato.riversdk.global.login.view.platform.BaseAuthorizedLoginButton
import com.lanrato.riversdk.global.login.view.platform.EmailAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.FbAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GoogleAuthrizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GuestAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.HuaweiAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.LineAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.NaverAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.PhoneAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.TWAuthorizedLoginBtn
import com.lanrato.riversdk.global.model.GlobalUserInformation

class LoginTypeUtils {
    companion object {
        // True when the configured login list holds the given type
        fun containSupportLoginType(context: Context, userType: UserType): Boolean {
            // A missing list gives false, so when no types are configured no support is reported.
            val loginTypeArray = getThirdLoginTypeArray(context) ?: return false
            // Entries are compared to the enum constant name. For example, with userType
            // GOOGLE_TYPE, a list holding "GOOGLE_TYPE" gives true, while a list of only
            // "EMAIL_TYPE" gives false.
            return loginTypeArray.contains(userType.name)
        }

        /**
         * Returns the area code list from the settings unchanged, which may be null.
         */
        fun getPhoneAreaCodeArray(context: Context?): List<String>? {
            return GlobalUserInformation.getRiverSDKSettings(context).phoneAreaCodeList
        }

        /**
         * Builds short binding codes in the order of the configured list. Nothing removes repeats,
         * so a duplicate entry adds its code twice.
         */
        fun getSupportBindType(context: Context): List<String> {
            val bindingList: MutableList<String> =
                ArrayList<String>()
            val thirdloginTypeArray = getThirdLoginTypeArray(context)
            if (thirdloginTypeArray != null) {
                for (myType in thirdloginTypeArray) {
                    // Each string goes through UserType.toUserType; anything that does not match
                    // one of the cases below falls into else and adds nothing.
                    val loginType = UserType.toUserType(myType)
                    when (loginType) {
                        UserType.FACEBOOK_TYPE -> bindingList.add("fb")
                        UserType.LINE_TYPE -> bindingList.add("ln")
                        UserType.GOOGLE_TYPE -> bindingList.add("gp")
                        // Twitter binding is left out when PGSManager reports a PC device.
                        UserType.TWITTER_TYPE -> if (!PGSManager.isPCDevice(context)) {
                            bindingList.add("tw")
                        }
                        UserType.NAVER_TYPE -> bindingList.add("nv")
                        UserType.HUAWEI_TYPE -> bindingList.add("hw")
                        UserType.EMAIL_TYPE -> {
                            bindingList.add("em")
                        }
                        UserType.PHONE_TYPE -> {
                            // Phone binding is gated by the same entrance flag that
                            // isShowPhoneLogin checks.
                            if (PhoneEntranceManager.getIsShownPhone()) {
                                bindingList.add("ph")
                            }
                        }
                        UserType.MIGRATE_CODE -> bindingList.add("mg")
                        UserType.VK_TYPE -> bindingList.add("vk")
                        else -> {}
                    }
                }
            }
            return bindingList
        }

        /**
         * True only when the list holds the exact EMAIL_TYPE name; a missing list gives false.
         */
        fun isShowEmailLogin(context: Context): Boolean {
            val loginTypeArray = getThirdLoginTypeArray(context)
            return loginTypeArray?.contains(UserType.EMAIL_TYPE.name) ?: false
        }

        fun isShowPhoneLogin(context: Context): Boolean {
            // The entrance flag is checked first, so when it is off the settings list is never
            // read.
            if (!PhoneEntranceManager.getIsShownPhone()) {
                return false
            } else {
                val loginTypeArray = getThirdLoginTypeArray(context)
                return loginTypeArray?.contains(UserType.PHONE_TYPE.name) ?: false
            }
        }

        /**
         * Create login type view, click to jump or open
         * @param userType:Login type
         * @param context activity
         * @param presenter interface
         * @param callback login call back
         */
        fun createLoginButton(
            userType: UserType?,
            context: Context,
            presenter: GlobalLoginPresenter,
            callback: ResultCallback<Map<String, String>>,
        ): BaseAuthorizedLoginButton? {
            // Stays null for null input and for unlisted types, so callers must handle a null
            // button. MIGRATE_CODE and VK_TYPE have binding codes in getSupportBindType but get no
            // button here.
            var baseAuthLoginView: BaseAuthorizedLoginButton? = null
            when (userType) {
                UserType.GOOGLE_TYPE -> {
                    baseAuthLoginView = GoogleAuthrizedLoginBtn(context, presenter, callback)
                }
                UserType.FACEBOOK_TYPE -> {
                    baseAuthLoginView = FbAuthorizedLoginBtn(context, presenter, callback)
                }
                UserType.HUAWEI_TYPE -> {
                    baseAuthLoginView = HuaweiAuthorizedLoginBtn(context, presenter, callback)
                }
                UserType.NAVER_TYPE -> {
                    baseAuthLoginView = NaverAuthorizedLoginBtn(context, presenter, callback)
                }
                UserType.LINE_TYPE -> {
                    baseAuthLoginView = LineAuthorizedLoginBtn(context, presenter, callback)
                }
                // The guest button is built for the constant named ANYNOMOUS_TYPE.
                UserType.ANYNOMOUS_TYPE -> {
                    baseAuthLoginView = GuestAuthorizedLoginBtn(context, presenter, callback)
                }
                UserType.TWITTER_TYPE -> {
                    baseAuthLoginView = TWAuthorizedLoginBtn(context, presenter, callback)
                }
                UserType.EMAIL_TYPE -> {
                    baseAuthLoginView = EmailAuthorizedLoginBtn(context, presenter, callback)
                }
                UserType.PHONE_TYPE -> {
                    baseAuthLoginView = PhoneAuthorizedLoginBtn(context, presenter, callback)
                }
                else -> {}
            }
            return baseAuthLoginView
        }

        /**
         * Takes an Activity rather than a Context because BasePlatformLoginView is built on an
         * Activity.
         */
        fun createPlatformLoginView(
            userType: UserType?,
            context: Activity,
            presenter: GlobalLoginPresenter,
        ): BasePlatformLoginView? {
            // Only email and phone have full input views; every other type, including null,
            // returns null.
            when (userType) {
                UserType.EMAIL_TYPE -> {
                    return GlobalEmailLoginView(context, presenter)
                }
                UserType.PHONE_TYPE -> {
                    return GlobalPhoneLoginView(context, presenter)
                }
                else -> return null
            }
        }

        /**
         * This is the single read point for the configured login list used by every check above,
         * and it is null when the settings hold none.
         */
        fun getThirdLoginTypeArray(context: Context): List<String>? {
            return GlobalUserInformation.getRiverSDKSettings(context).thirdLoginList
        }
    }
}
