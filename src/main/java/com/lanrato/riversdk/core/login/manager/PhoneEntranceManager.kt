/*
 * Fetches whether the phone login entrance should be shown and keeps the answer in one in-memory
 * flag. getEntranceConfig enqueues a signed request; on success handleEntranceConfig updates
 * allowPhoneLogin, and each response then reports the flag to the optional EntranceListener.
 * Failures leave the flag at its previous value, which is false until a fetch succeeds, and
 * getIsShownPhone returns it synchronously.
 */
package com.lanrato.riversdk.core.login.manager

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.data.annotation.RiverLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * 电话登录入口管理
 */
object PhoneEntranceManager {
    private const val LOG_TAG = "SDKPhoneManager"
    private const val ALLOW_PHONE_LOGIN_KEY = "is_allow_phone_login"
    /**
     * Never reset on failure, so a value from an earlier success survives later errors.
     */
    private var allowPhoneLogin = false

    /**
     * 电话登录入口是否展示
     */
    fun getIsShownPhone(): Boolean {
        return allowPhoneLogin
    }

    private fun handleEntranceConfig(result: JSONObject) {
        val data = result.optString("data")
        // A missing or empty data field leaves allowPhoneLogin unchanged.
        if (data.isNullOrEmpty()) {
            LogHelper.w(LOG_TAG, "handleEntranceConfig data is null")
            return
        }
        val dataObj = try {
            JSONObject(data)
        } catch (e: JSONException) {
            LogHelper.w(LOG_TAG, "handleEntranceConfig data is not an object")
            return
        }
        // A missing key sets the flag to false, which overwrites any earlier true.
        allowPhoneLogin = dataObj.optBoolean(ALLOW_PHONE_LOGIN_KEY, false)
    }

    @RiverLogger
    fun getEntranceConfig(context: Context, url: String, callback: EntranceListener?) {
        LogHelper.d("PhoneEntranceManager", "getEntranceConfig context=$context url=$url callback=$callback")
        val timestamp = CommonUtils.getSystemTimeMillis()
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        // The sign is the MD5 of the SECRETKEY config value, the device ID, the game code and the
        // timestamp, concatenated in that order. The game code and timestamp are also sent as
        // plain parameters.
        val sign = MD5Util.getMd5(
            SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
                + SDKInformation.getInstance().deviceID + gameCode + timestamp
        )
        val params = Bundle(5)
        params.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", timestamp)
        params.putString("sign", sign)
        NetRequestManager.getInstance().enqueue(
            NetRequestMessage.obtain().let {
                it.context = context
                it.maxRetryTimes = 1
                it.requestMethod = 4
                it.url = url
                it.requestParams = RequestEntity.obtain(params)
                it.callback = object : NetCallback<JSONObject> {
                    override fun callbackError(error: String) {
                        LogHelper.w(LOG_TAG, "getEntranceConfig net error msg = $error")
                        // 错误时调用， 默认值 allowPhoneLogin
                        callback?.onResult(allowPhoneLogin)
                    }

                    override fun callbackSuccess(result: JSONObject?) {
                        // Only result == 1 updates the flag; a null body or any other code just
                        // logs msg.
                        if (result != null && result.optInt("result") == 1) {
                            handleEntranceConfig(result)
                            LogHelper.i(LOG_TAG, "getEntranceConfig success!")
                        } else {
                            val msg = result?.optString("msg")
                            LogHelper.w(LOG_TAG, "getEntranceConfig fail msg = $msg")
                        }
                        // Reached on both branches, so the listener gets the current flag whether
                        // or not it changed.
                        callback?.onResult(allowPhoneLogin)
                    }
                }
                // let returns the configured message itself, which is what enqueue receives.
                it
            }
        )
    }

    interface EntranceListener {
        fun onResult(isAllow: Boolean)
    }
}
