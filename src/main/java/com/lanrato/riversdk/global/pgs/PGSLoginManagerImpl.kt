/*
 * Singleton login implementation that turns PGS login results into the SDK's success callback.
 * handlePGSLoginCallback takes the profile cached by GlobalPGSManagerImpl, together with the
 * stored user type, and passes them to handleCallbackSuccess. loginSuccessCallback flattens the
 * server JSON into a string map for the caller. PGS id login failures are sent back to
 * GlobalPGSManagerImpl, which may clear its bind flag.
 */
package com.lanrato.riversdk.global.pgs

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import org.json.JSONObject

object PGSLoginManagerImpl : BaseLoginImpl() {
    override fun handlePGSIdLoginFailure(activity: Activity?, statusCode: Int) {
        GlobalPGSManagerImpl.handlePGSIdUnBind(activity, statusCode)
    }

    fun handlePGSLoginCallback(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        val result = GlobalPGSManagerImpl.userProfile
        val strUserType = GlobalLoginDao.getUserType(activity)
        // Falls back to NULL_TYPE when no user type is stored. Otherwise the stored name is mapped
        // through UserType.toUserType.
        var userType = UserType.NULL_TYPE
        if (StringVerifyUtil.isNotEmpty(strUserType)) {
            userType = UserType.toUserType(strUserType)
        }
        LogHelper.i("GlobalBaseLoginManager", "PGSManager LOGIN:" + result + "，userType:" + strUserType)
        if (result != null) {
            handleCallbackSuccess(activity, userType, null, result, callback)
        }
    }

    override fun loginSuccessCallback(activity: Activity, userType: UserType, msg: String, result: JSONObject,
                                      callback: ResultCallback<Map<String, String>>) {
        // Each field is read with optString, so a key missing from the JSON becomes an empty
        // string rather than being left out. USER_TYPE and msg come from the arguments, not from
        // the JSON.
        val params: MutableMap<String, String> = HashMap()
        val uid = result.optString("UID")
        val timeStamp = result.optString("TIMESTAMP")
        val loginId = result.optString("LOGIN_ACCOUNT")
        val playGameToken = result.optString("GAME_TOKEN")
        val loginToken = result.optString("LOGIN_TOKEN")
        val sid = result.optString("SID")
        val pid = result.optString("PID")
        val needComplete = result.optString("NEED_COMPLETE")
        val remark = result.optString("REMARK")
        val isUpgrade = result.optString("IS_UPGRADE")
        val upgradeName = result.optString("UPGRADE_NAME")
        val isBindPGS = result.optString("IS_BIND_PGS")
        params["USER_TYPE"] = userType.toString()
        params["UID"] = uid
        params["TIMESTAMP"] = timeStamp
        params["LOGIN_ACCOUNT"] = loginId
        params["GAME_TOKEN"] = playGameToken
        params["LOGIN_TOKEN"] = loginToken
        params["SID"] = sid
        params["PID"] = pid
        params["msg"] = msg
        params["NEED_COMPLETE"] = needComplete
        params["REMARK"] = remark
        params["IS_UPGRADE"] = isUpgrade
        params["UPGRADE_NAME"] = upgradeName
        params["IS_BIND_PGS"] = isBindPGS
        // Success is always reported with status code 1.
        callback.onSuccess(1, params)
    }
}
