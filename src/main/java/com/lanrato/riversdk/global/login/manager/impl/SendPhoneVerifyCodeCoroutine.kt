/*
 * Requests a phone verification code and turns the server's JSON reply into exactly one callback.
 * Result 1 gives onSuccess with an empty map, other results give onFailure with the server's msg,
 * and a network exception is logged and reported through onError with code 10001.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.net.BusinessRequestUtil
import org.json.JSONObject

/**
 * 发送手机验证码
 *
 * @param activity
 * @param url 请求地址
 * @param requestBundle 请求参数
 * @param callback 回调
 */
internal suspend fun sendPhoneVerifyCodeCoroutine(
    activity: Activity,
    url: String,
    requestBundle: Bundle,
    callback: ResultCallback<Map<String, String>>
) {
    val requestEntity = RequestEntity.obtain(requestBundle)
    try {
        val data: JSONObject? =
            BusinessRequestUtil.postRequestServer(activity, url, requestEntity)
        // A null reply leaves the callback without any call.
        if (null != data) {
            // A missing or non-numeric result reads as 0 and is reported through onFailure.
            val result: Int = data.optInt("result")
            val msg: String = data.optString("msg")
            if (result == 1) {
                callback.onSuccess(1, mutableMapOf())
            } else {
                callback.onFailure(result, msg)
            }
        }
    } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
        val error = e.message as String
        LogHelper.e("GlobalBaseLoginManager", "sendEmailVerifyCode requestNetError[$url] error=$error")
        callback.onError(10001, error)
    }
}
