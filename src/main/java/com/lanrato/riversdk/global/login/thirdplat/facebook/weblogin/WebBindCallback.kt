/*
 * Turns the server result string of a web bind into a JSONObject for callbackSuccessAction. Both
 * the success path and the failure paths go through that one callback, with failures built by
 * buildFailedJSONResult using code 0.
 */
package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 处理web绑定返回的结果，结果为空或解析失败时回调失败信息
 */
internal class WebBindCallback(
    private val callbackSuccessAction: (JSONObject) -> Unit,
    private val webLogin: FBWebLoginImpl,
    private val activity: Activity
) : (String) -> Unit {

    override fun invoke(it: String) {
        try {
            LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webBind it=$it")
            // Empty input, for example after a back press, gives the localized bind failure text.
            if (StringVerifyUtil.isEmpty(it)) {
                callbackSuccessAction(webLogin.buildFailedJSONResult(0,
                    ResourceUtils.getString(activity, "r1_sdk_bind_failed")))
            } else {
                // Text that is not a JSON object throws here, and the catch block reports failure
                // with the exception text appended in quotes.
                callbackSuccessAction(JSONObject(it))
            }
        } catch (e: JSONException) {
            LogHelper.e("FBWebLoginImpl webBind JSONException=$e")
            callbackSuccessAction.invoke(webLogin.buildFailedJSONResult(0,
                "${ResourceUtils.getString(activity, "r1_sdk_bind_failed")}:'$e'"))
        }
    }
}
