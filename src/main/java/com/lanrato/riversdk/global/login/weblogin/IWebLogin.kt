/*
 * Contract for web-based login and account binding. The success callbacks default to empty
 * lambdas, so callers may leave them out. getSchemeUrl supplies the value that
 * BaseWebLogin.getForwardUrl adds to forwarded URLs.
 */
package com.lanrato.riversdk.global.login.weblogin

import android.app.Activity
import android.os.Bundle
import org.json.JSONObject

interface IWebLogin {
    fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: ((JSONObject) -> Unit) = {})
    fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: ((JSONObject) -> Unit) = {})
    fun getSchemeUrl(deepLink: String): String
}
