/*
 * Singleton PGS manager for the global SDK. It links a player's PGS id to the logged-in account
 * and reports whether cached PGS login data exists. Because it is an object, its init block runs
 * on first access and subscribes it to the event bus. A LOGIN event with code 1 leads to
 * bindPGSId, while LOGOUT and SWITCH_ACCOUNT reset user information. Binding is requested only for
 * an unbound account whose player id has no local bind record, and server replies update that
 * record through setPGSBindFlag. Server bind and login requests are handed to GlobalBindManager
 * and PGSLoginManagerImpl.
 */
package com.lanrato.riversdk.global.pgs

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.core.pgs.PGSManager
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.model.GlobalUserInformation

object GlobalPGSManagerImpl : PGSManager() {
    init {
        // Background-thread LOGIN subscriber. Only event code 1 is acted on, and nothing happens
        // when PGS is not configured.
        RiverEventBus.subscribe(object : ISubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
            override fun onReceive(sdkEvent: SDKEvent) {
                if (sdkEvent.code == 1) {
                    if (!isConfigPGS()) {
                        return
                    }
                    // The bind uses whichever activity is current when the event arrives. The
                    // event params supply the UID.
                    val activity = RiverSDKApplicationProxy.getCurrentActivity()
                    bindPGSId(activity, sdkEvent.params)
                }
            }
        })
        RiverEventBus.subscribe(LoginOutSubscriber("LOGOUT"))
        RiverEventBus.subscribe(LoginOutSubscriber("SWITCH_ACCOUNT"))
    }

    /**
     * Shared handler for logout and account switch. Both clear cached user information through
     * resetUserInformation.
     */
    class LoginOutSubscriber(eventType: Any) : ISubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(sdkEvent: SDKEvent) {
            resetUserInformation()
        }
    }

    /**
     * True only when a player id is known, the account bind flag is exactly "0" and no local bind
     * record exists for that id. For example, a flag of "1", or a flag of "0" with a record, gives
     * false.
     */
    private fun needsPGSBind(activity: Activity): Boolean {
        if (TextUtils.isEmpty(mPlayerId)) {
            return false
        }
        var behaveBind = false
        val bindPGS = GlobalUserInformation.isBindPGS()
        LogHelper.d("PGSManager", "当前账号是否绑定：" + (bindPGS == "1"))
        val isHasBind = isHasPGSIdBind(activity, mPlayerId)
        LogHelper.d("PGSManager", "PGSId是否绑定：$isHasBind,playId:$mPlayerId")
        if (bindPGS == "0" && !isHasBind) {
            behaveBind = true
        }
        return behaveBind
    }

    /**
     * 需要在登录成功之后调用
     */
    fun bindPGSId(activity: Activity, params: Map<String, String>) {
        // Sends an empty auth code and id token with isAutoLogin false. The player id and server
        // auth token come from this manager's state.
        if (needsPGSBind(activity)) {
            requestPGSBindInfo(activity, params["UID"], "", "", false, mPlayerId, mServerAuthToken)
        }
    }

    /**
     *用于处理绑定 pgsId 登录到已有账户请求绑定异常处理
     */
    fun handlePGSIdUnBind(context: Context?, statusCode: Int) {
        // Only status 300 clears the local bind flag for the current player id. Every status is
        // logged.
        if (300 == statusCode) {
            setPGSBindFlag(context, mPlayerId, false)
        }
        LogHelper.d("PGSManager", "PGS Id登录失败，statusCode:$statusCode")
    }

    /**
     * Needs both a PGS login and a loaded profile. AutoLoginDecorator uses this check to bypass
     * its delegate.
     */
    fun hasPGSLoginData(): Boolean {
        return hasPGSLogin() && userProfile != null
    }

    override fun requestBindPGSId(activity: Activity, userId: String?, authCode: String?, idToken: String?,
                                  isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?,
                                  callback: ResultCallback<Map<String, String>>) {
        GlobalBindManager.requestServerForPlayGames(activity, userId, authCode, idToken, isAutoLogin,
                pgsId, serverAuthToken, callback)
    }

    override fun requestPGSLogin(activity: Activity, userId: String?, authCode: String?, idToken: String?,
                                 isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?,
                                 callback: ResultCallback<Map<String, String>>) {
        PGSLoginManagerImpl.requestServerForPlayGames(activity, userId, authCode, idToken, isAutoLogin,
                pgsId, serverAuthToken, callback)
    }

    private fun requestPGSBindInfo(activity: Activity, userId: String?, authCode: String?, idToken: String?,
                                   isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?) {
        requestBindPGSId(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken,
                object : ResultCallback<Map<String, String>> {
                    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                        // A success marks the player as bound only when IS_BIND_PGS is "1". Any
                        // other value leaves the local flag unchanged.
                        val isBindPGS = params["IS_BIND_PGS"]
                        if ("1" == isBindPGS) {
                            setPGSBindFlag(activity, mPlayerId, true)
                        }
                    }

                    // Errors are only logged and leave the bind flag as it was.
                    override fun onError(statusCode: Int, errorMsg: String) {
                        LogHelper.e("PGSManager", "bindPGSInfo onError,statusCode:$statusCode,errorMsg:$errorMsg")
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String) {
                        LogHelper.e("PGSManager", "bindPGSInfo onFailure,statusCode:$statusCode,errorMsg:$errorMsg")
                        // Status 301 on failure also sets the local bind flag to true, so later
                        // logins skip the bind request.
                        if (301 == statusCode) {
                            setPGSBindFlag(activity, mPlayerId, true)
                        }
                    }
                })
    }
}
