/*
 * Sends a login or register request through BusinessRequestUtil as an extension on BaseLoginImpl,
 * and passes the parsed JSON reply to the caller's success action. On a CoroutineNetException it
 * logs the URL and message, records a failure event in RiverDataMonitor, then hands off to
 * handleCallbackNetError on the given baseLoginImpl with the fixed code 10001.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.net.BusinessRequestUtil
import org.json.JSONObject

/**
 * 向服务端发起登录网络请求通用函数
 *
 * @param activity
 * @param url 请求地址
 * @param requestBundle 请求参数
 * @param callbackSuccessAction 请求成功时的处理
 * @param isRegister 是否注册请求
 * @param userType 当前的登录方式
 * @param baseLoginImpl 目前仅作为BaseLoginImpl#handleCallbackNetError()函数的调用者
 * @param userId 当前的账号
 * @param callback 登录回调
 */
internal suspend fun BaseLoginImpl.loginRequestCoroutine(
    activity: Activity,
    url: String,
    requestBundle: Bundle,
    callbackSuccessAction: (JSONObject) -> Unit,
    isRegister: Boolean,
    userType: UserType,
    baseLoginImpl: BaseLoginImpl,
    userId: String,
    callback: ResultCallback<Map<String, String>>
) {
    // This entity is used only for the request; the error path below obtains a fresh entity from
    // the same bundle.
    val requestEntity= RequestEntity.obtain(requestBundle)
    try {
        val data: JSONObject? =
            BusinessRequestUtil.postRequestServer(activity, url, requestEntity)
        // Only CoroutineNetException is caught below, so anything thrown inside the success action
        // propagates to the caller.
        callbackSuccessAction(data!!)
    } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
        val error = e.message as String
        LogHelper.e("GlobalBaseLoginManager", "login requestNetError[$url] error=$error")
        // isRegister chooses the monitor event: register failures carry only the code and message,
        // while login failures are also tagged with userType and the step name request_login_api.
        if (isRegister) {
            RiverDataMonitor.getInstance()
                .trackRegisterFailed(10001, error)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(
                userType,
                "request_login_api",
                10001,
                error
            )
        }
        baseLoginImpl.handleCallbackNetError(
            activity,
            userType,
            userId,
            RequestEntity.obtain(requestBundle),
            10001,
            error,
            callback
        )
    }
}
