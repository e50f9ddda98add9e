/*
 * Posts an email verification code request and maps the JSON reply onto the callback. A result of
 * 1 calls onSuccess with an empty map. Any other result calls onFailure with that result and the
 * server's msg. A network exception is logged and calls onError with code 10001.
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
 * 发送邮箱验证码
 *
 * @param activity
 * @param url 请求地址
 * @param requestBundle 请求参数
 * @param callback 回调
 */
internal suspend fun sendEmailVerifyCodeCoroutine(
    activity: Activity,
    url: String,
    requestBundle: Bundle,
    callback: ResultCallback<Map<String, String>>
) {
    val requestEntity = RequestEntity.obtain(requestBundle)
    try {
        val data: JSONObject? =
            BusinessRequestUtil.postRequestServer(activity, url, requestEntity)
        // When the reply is null, none of the callback methods is invoked.
        if (null != data) {
            // optInt yields 0 when result is missing or not numeric, so such a reply goes to
            // onFailure with code 0.
            val result: Int = data.optInt("result")
            val msg: String = data.optString("msg")
            if (result == 1) {
                callback.onSuccess(
                    1,
                    mutableMapOf()
                )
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
