/*
 * Chooses how a saved session is resumed and reports auto-login failures through an error dialog.
 * autoLogin reads the saved user type from GlobalLoginDao and normalises it. It then hands off to
 * either serverCacheLogin or doLoginAction, both inherited from BaseLoginImpl.
 * handleAutoLoginFailed runs when that attempt fails.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.BaseCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager

open class DirectLoginImpl : BaseLoginImpl() {

    override fun autoLogin(activity: Activity, callback: ResultCallback<Map<String, String>>) {
        var userCenterDao = GlobalLoginDao
        var userType = userCenterDao.getUserType(activity)
        var loginType = UserType.toUserType(userType)
        // A missing or NULL_TYPE record falls back to guest login, so a device with no saved
        // session still signs in anonymously.
        if (StringVerifyUtil.isEmpty(userType) || UserType.NULL_TYPE.toString() == userType) {
            loginType = UserType.ANYNOMOUS_TYPE
        } else if (loginType == UserType.MIGRATE_CODE) {
            loginType = UserType.ANYNOMOUS_TYPE
            userCenterDao.setUserType(activity, loginType)
        } else {
            //打开服务器缓存时走服务器的自动登录
            if (SDKInformation.getInstance().metaDataBundle.getBoolData("RiverSDK.OpenServerCache",true)
                && userCenterDao.getAutoLoginV2(activity)) {
                serverCacheLogin(activity, loginType, callback)
                return
            }
        }

        doLoginAction(activity, loginType, null, callback)
    }

    override fun handleAutoLoginFailed(
        activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        //自动登录失败
        LogHelper.w("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")

        // Prefers the callback registered under LOGIN and falls back to the passed one only when
        // removeCallback yields null.
        var activityCallback: BaseCallback = SDKCallbackInstance.getInstance()
            .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback

        // Cancel and confirm both report the same errorCode, with the dialog's message under
        // "msg", so the caller gets one outcome whichever button is pressed.
        GlobalLoginManager.showLoginErrorDialog(
            activity, errorMsg,
            successAction = {
                var param = HashMap<String?, String?>(4)
                param["msg"] = it
                activityCallback.onResult(errorCode, param)
            },
            errorAction = {
                var param = HashMap<String?, String?>(4)
                param["msg"] = it
                activityCallback.onResult(errorCode, param)
            }
        )
    }
}
