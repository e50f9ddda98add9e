/*
 * Turns the server result string of a web login into a JSONObject for callbackSuccessAction. Empty
 * or unparsable input is reported as a failure with code 0. After a success, the starting activity
 * is closed if it is a WebViewActivity.
 */
package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * 处理web登录返回的结果，结果为空或解析失败时回调失败信息
 */
internal class WebLoginCallback(
    private val callbackSuccessAction: (JSONObject) -> Unit,
    private val webLogin: FBWebLoginImpl,
    private val activity: Activity
) : (String) -> Unit {
    override fun invoke(it: String) {
        try {
            LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webLogin it=$it")
            // An empty result, such as from a back press, reports the localized login failure text
            // and leaves the activity open.
            if (StringVerifyUtil.isEmpty(it)) {
                callbackSuccessAction(webLogin.buildFailedJSONResult(0,
                    ResourceUtils.getString(activity, "r1_sdk_login_failed")))
            } else {
                // If parsing throws, callbackSuccessAction is not called with a result, so the
                // activity is not finished.
                callbackSuccessAction(JSONObject(it))
                (activity as? WebViewActivity)?.finish()
            }
        } catch (e: JSONException) {
            LogHelper.e("FBWebLoginImpl webLogin JSONException=$e")
            callbackSuccessAction.invoke(webLogin.buildFailedJSONResult(0,
                "${ResourceUtils.getString(activity, "r1_sdk_login_failed")}:'$e'"))
        }
    }
}
