/*
 * Reports two role events to the game's server: creating a character and entering a server with
 * role details. Both functions read the logged-in account and uid from UserInformation and the
 * game settings from the SDK config. They sign the request with an MD5 of those values plus a
 * timestamp and secret key, and put them in a Bundle. The request is queued on NetRequestManager
 * with up to three retries. On a network error the same parameters are stored through
 * DatastorePlugin under a business key, while a reply with a result other than 1 is only logged.
 */
package com.lanrato.riversdk.global.enterserver

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.datastore.DatastorePlugin
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant

import org.json.JSONObject

/**
 * 进服管理类
 *
 */
class EnterServerManager {

    companion object {

        private const val LOG_TAG = "EnterServerManager"

        /**
         * 创角上报
         * @param roleData RoleData
         */
        fun reportCreateCharacter(roleData: RoleData) {
            // Only this function logs the incoming role data, turned into a string.
            LogHelper.i(LOG_TAG, "reportCreateCharacter roleData=" + StringVerifyUtil.objectToString(roleData))
            val userInfo = UserInformation.getInstance()
            val account = userInfo.loginAccount
            val userId = userInfo.userId
            val timestamp = CommonUtils.getSystemTimeMillis()
            val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
            // The sign is the MD5 of account, uid, game code, timestamp and secret key joined with
            // no separator, in that exact order; for example account a, uid u, code g and time t
            // hash the text augt followed by the key. A null value would go into the hash as the
            // text null.
            val sign: String = MD5Util.getMd5(
                account + userId + gameCode + timestamp + SDKInformation.getInstance().sdkConfigMap.getStringData(
                    "SECRETKEY"
                )
            )
            // The number is only a starting capacity; the nine keys put below fit within it.
            val requestParamsBundle = Bundle(16)
            requestParamsBundle.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
            requestParamsBundle.putString("gameCode", gameCode)
            requestParamsBundle.putString("timeStamp", timestamp)
            requestParamsBundle.putString("sign", sign)
            requestParamsBundle.putString("gameServerId", roleData.serverId)
            requestParamsBundle.putString("loginName", account)
            requestParamsBundle.putString("uid", userId)
            requestParamsBundle.putString("roleId", roleData.roleId)
            requestParamsBundle.putString("roleName", roleData.roleName)

            val netRequestManager: NetRequestManager = NetRequestManager.getInstance()
            val message = NetRequestMessage.obtain()
            message?.apply {
                // The request is sent again up to three times; the error callback below is where
                // the payload is kept for later.
                maxRetryTimes = 3
                url = GlobalURLConstant.reportCreateCharacterUrl
                requestMethod = 4
                requestParams = RequestEntity.obtain(requestParamsBundle)
                callback = object : NetCallback<JSONObject> {
                    override fun callbackError(errorMsg: String) {
                        LogHelper.w(LOG_TAG, "reportCreateCharacter net error msg = $errorMsg")
                        // A failure is also tracked with the role data, a fixed code and the error
                        // message, which the enter-server report does not do.
                        RiverDataMonitor.getInstance().trackCreateCharacterFailed(
                            roleData,
                            10001,
                            errorMsg)

                        // A new request entity is built from the same bundle and saved under the
                        // key createCharacter, so it is stored apart from the one in the message.
                        DatastorePlugin.getInstance().saveBizDataSync("createCharacter", RequestEntity.obtain(requestParamsBundle))
                    }

                    override fun callbackSuccess(jsonObject: JSONObject?) {
                        // The request counts as successful only when the reply exists and its
                        // result field equals 1; a missing field reads as 0 and so counts as a
                        // failure.
                        val result: Boolean = null != jsonObject && (1 == jsonObject.optInt("result"))
                        if (result) {
                            LogHelper.i(LOG_TAG, "reportCreateCharacter Enter Server Success!")
                        } else {
                            LogHelper.w(LOG_TAG, "reportCreateCharacter fail msg = " + jsonObject?.optString("msg"))
                        }
                    }
                }
            }
            netRequestManager.enqueue(message)
        }
        /**
         * 进服上报
         * @param context Context
         * @param roleData RoleData
         */
        @RiverLogger
        fun reportServerCodeAndRoleInfo(context: Context, roleData: RoleData) {
            // The signing and common fields repeat those of reportCreateCharacter, so a change to
            // the sign rule must be made in both functions.
            val userInfo = UserInformation.getInstance()
            val account = userInfo.loginAccount
            val userId = userInfo.userId
            val timestamp = CommonUtils.getSystemTimeMillis()
            val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
            // The sign covers only account, uid, game code and timestamp; none of the role fields
            // are part of it.
            val sign: String = MD5Util.getMd5(
                account + userId + gameCode + timestamp + SDKInformation.getInstance()
                    .sdkConfigMap.getStringData("SECRETKEY")
            )
            val requestParamsBundle = Bundle(16)
            requestParamsBundle.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
            requestParamsBundle.putString("gameCode", gameCode)
            requestParamsBundle.putString("timeStamp", timestamp)
            requestParamsBundle.putString("sign", sign)
            requestParamsBundle.putString("gameServerId", roleData.serverId)
            requestParamsBundle.putString("loginName", account)
            requestParamsBundle.putString("uid", userId)
            requestParamsBundle.putString("roleId", roleData.roleId)
            requestParamsBundle.putString("roleName", roleData.roleName)
            // These four role fields are sent only with the enter-server report and make up the
            // difference from the create-character payload.
            requestParamsBundle.putString("roleLevel", roleData.roleLevel)
            requestParamsBundle.putString("vipLevel", roleData.vipLevel)
            requestParamsBundle.putString("diamonds", roleData.diamonds)
            requestParamsBundle.putString("castleLevel", roleData.castleLevel)

            val netRequestManager: NetRequestManager = NetRequestManager.getInstance()
            val message = NetRequestMessage.obtain()
            message?.apply {
                // Only this report gives the request a Context.
                setContext(context)
                maxRetryTimes = 3
                requestMethod = 4
                url = GlobalURLConstant.reportServerUrl
                requestParams = RequestEntity.obtain(requestParamsBundle)
                callback = object : NetCallback<JSONObject> {
                    override fun callbackError(errorMsg: String) {
                        LogHelper.w(LOG_TAG, "reportServerCodeAndRoleInfo net error msg = $errorMsg")
                        // A failed report is saved under the key enterServer, with no failure
                        // tracking; a reply with result 0 is only logged and not saved.
                        DatastorePlugin.getInstance().saveBizDataSync("enterServer", RequestEntity.obtain(requestParamsBundle))
                    }

                    override fun callbackSuccess(jsonObject: JSONObject?) {
                        val result: Boolean = null != jsonObject && (1 == jsonObject.optInt("result"))
                        if (result) {
                            LogHelper.i(LOG_TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
                        } else {
                            LogHelper.w(LOG_TAG, "reportServerCodeAndRoleInfo fail msg = " + jsonObject?.optString("msg"))
                        }
                    }
                }
            }
            // Enqueuing returns at once, and the outcome arrives only through the callback set on
            // the message.
            netRequestManager.enqueue(message)
        }
    }


}
