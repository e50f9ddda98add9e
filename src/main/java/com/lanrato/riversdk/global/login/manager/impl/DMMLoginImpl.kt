/*
 * Handles DMM login on top of DirectLoginImpl. Auto login reads the stored user type, falls back
 * to DMM, and runs doLoginAction. requestServerForDMM builds a signed request from the DMM id and
 * signature plus SDK config values, then sends it to the DMM login URL through
 * requestServerByCoroutine. When both values are supplied, the pair is saved in
 * GlobalUserInformation, so later calls that lack either value reuse the last saved pair.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.model.GlobalUserInformation

class DMMLoginImpl : DirectLoginImpl() {
    override fun autoLogin(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        val railsUserTypeString: String = GlobalLoginDao.getUserType(activity)
        // A stored type that is empty or equal to the NULL_TYPE string falls back to DMM_TYPE; any
        // other value is converted with toUserType.
        val userType: UserType =
            if (!StringVerifyUtil.isEmpty(railsUserTypeString)
                && UserType.NULL_TYPE.toString() != railsUserTypeString
            ) {
                UserType.toUserType(railsUserTypeString)
            } else {
                UserType.DMM_TYPE
            }
        doLoginAction(activity, userType, null, callback)
    }

    override fun requestServerForDMM(
        activity: Activity,
        dmmGamesId: String?,
        dmmGamesIdSignature: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback<Map<String, String>>
    ) {
        var optDmmGameId = dmmGamesId
        var optDmmGamesIdSignature = dmmGamesIdSignature
        // This sets thirdPlatform on the shared UserInformation singleton before the request is
        // built.
        UserInformation.getInstance().thirdPlatform = "dmm"
        val timeStamp: String = CommonUtils.getSystemTimeMillis()
        val gameCode: String =
            SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE")
        val gameId: String =
            SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID")
        val secretKey: String =
            SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY")
        // If either argument is missing, both are replaced from storage, so a supplied id is never
        // paired with a saved signature or the reverse.
        if (StringVerifyUtil.isEmpty(dmmGamesIdSignature) || StringVerifyUtil.isEmpty(
                dmmGamesId
            )
        ) {
            //获取最新保存的一组签名信息
            optDmmGamesIdSignature = GlobalUserInformation.getDmmGamesIdSignature()
            optDmmGameId = GlobalUserInformation.getDmmGamesId()
        } else {
            //存储签名信息
            GlobalUserInformation.setDmmLoginInfo(dmmGamesId!!, dmmGamesIdSignature!!)
        }
        // The MD5 input joins signature, id, gameCode, timeStamp and secretKey in that order. The
        // secret key goes into the hash but is not placed in the bundle.
        val sign: String =
            MD5Util.getMd5(optDmmGamesIdSignature + optDmmGameId + gameCode + timeStamp + secretKey)
        // The 8 passed to Bundle only sets the initial capacity; six entries are stored.
        val requestEntity: Bundle = Bundle(8).apply {
            putString("dmmUserId", optDmmGameId)
            putString("dmmGamesIdSignature", optDmmGamesIdSignature)
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        // The user id passed on is the one actually signed, which may have come from storage
        // rather than from the arguments.
        requestServerByCoroutine(activity, GlobalURLConstant.dMMLoginUrl, requestEntity, UserType.DMM_TYPE, optDmmGameId, callback)
    }
}
