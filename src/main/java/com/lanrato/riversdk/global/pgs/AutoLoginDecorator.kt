/*
 * Wraps another BaseLoginImpl and changes only how auto-login starts. When GlobalPGSManagerImpl
 * holds cached PGS login data, PGSLoginManagerImpl answers the callback directly. Otherwise the
 * delegate's autoLogin runs, after first fetching the phone entrance config if phone is one of the
 * third-party login types.
 */
package com.lanrato.riversdk.global.pgs

import android.app.Activity
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.manager.PhoneEntranceManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils

class AutoLoginDecorator(private val delegate: BaseLoginImpl) : BaseLoginImpl() {

    override fun autoLogin(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        if (GlobalPGSManagerImpl.hasPGSLoginData()) {
            PGSLoginManagerImpl.handlePGSLoginCallback(activity, callback)
        } else {
            val list = LoginTypeUtils.getThirdLoginTypeArray(activity)
            // A null type array counts as no phone login, so the delegate is called at once.
            val phoneLogin = list?.contains(UserType.PHONE_TYPE.name) ?: false
            if (phoneLogin) {
                PhoneEntranceManager.getEntranceConfig(activity, GlobalURLConstant.phoneLoginConfig,
                        object : PhoneEntranceManager.EntranceListener {
                            // The delegate starts only after the entrance config request has
                            // answered. Its auto-login follows the same path whatever isAllow
                            // holds.
                            override fun onResult(isAllow: Boolean) {
                                delegate.autoLogin(activity, callback)
                            }
                        })
            } else {
                delegate.autoLogin(activity, callback)
            }
        }
    }
}
