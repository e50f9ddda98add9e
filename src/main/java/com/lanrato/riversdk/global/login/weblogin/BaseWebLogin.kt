/*
 * Shared helpers for web login flows. getForwardUrl asks the subclass's getSchemeUrl for a value
 * built from the deep link and appends it, with the other params, to the web URL. getServerResult
 * reads the callback deep link's Base64 "data" query parameter and decodes it, and
 * buildFailedJSONResult gives failures a uniform JSON shape.
 */
package com.lanrato.riversdk.global.login.weblogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.Base64
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

abstract class BaseWebLogin : IWebLogin {

    /**
     * 获取转发的Url
     */
    internal fun getForwardUrl(webUrl: String, deepLink: String, params: Bundle): String {
        // This changes the caller's Bundle, so the same Bundle still holds "schemeURL" after the
        // call.
        params.putString("schemeURL", getSchemeUrl(deepLink))
        return GlobalWebViewUtil.putParams2URL(webUrl, params)
    }

    /**
     * 构建失败返回值
     */
    internal fun buildFailedJSONResult(errorCode: Int, errorMsg: String): JSONObject {
        val result = JSONObject()
        // The error code is stored as a string and "data" is always empty.
        result.put("result", errorCode.toString())
        result.put("msg", errorMsg)
        result.put("data", "")
        return result
    }
    /**
     *  获取回调返回参数
     */
    fun getServerResult(deepLink: String): String {
        val data = Uri.parse(deepLink).getQueryParameter("data")
        // A missing "data" parameter decodes an empty string instead of passing null.
        return String(Base64.decode(data ?: ""))
    }

    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
