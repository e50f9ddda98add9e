/*
 * Runs Twitter login and bind through a web page opened for result, then turns the returned
 * deep-link URL into a JSON result for the caller. webLogin and webBind each store a callback and
 * open TWWebContentView with their own request code. onActivityResult picks the stored callback by
 * that code and passes it the value from getServerResult. The deep-link scheme is the game's deep
 * link plus a fixed host, and the shared key constants connect this class to the view's client. An
 * empty or unparsable result becomes a failed JSON built from a localized message.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

import org.json.JSONException
import org.json.JSONObject

class TwitterWebLoginImpl: BaseWebLogin() {


    companion object {
        private const val SCHEME_HOST = "riversdk_twitter"

        const val KEY_GAME_DEEP_LINK = "KEY_GAME_DEEP_LINK"
        const val KEY_TW_WEB_DEEP_LINK = "KEY_TW_WEB_DEEP_LINK"
    }


    /**
     * Holds only the latest login callback, so a second webLogin replaces the first before any
     * result arrives.
     */
    private var loginCallback: ((String) -> Unit)? = null


    private var bindCallback: ((String) -> Unit)? = null


    /**
     * getForwardUrl builds the page URL from the deep link and params. The bundle gives the view
     * the scheme URL under KEY_GAME_DEEP_LINK.
     */
    private fun openWebContentForResult(activity: Activity, url: String, urlParams: Bundle, deepLink: String, requestCode: Int) {
        val forwardUrl = getForwardUrl(url, deepLink, urlParams)
        GlobalWebViewUtil.openWebViewForResult(activity, forwardUrl, TWWebContentView::class.java.name,
                Bundle().apply {
                        putString(KEY_GAME_DEEP_LINK, getSchemeUrl(deepLink))
                },requestCode)
    }

    override fun getSchemeUrl(deepLink: String): String {
        return "${deepLink}://$SCHEME_HOST"
    }

    /**
     * Other request codes are ignored and resultCode is not consulted. With no data, the extra is
     * null and is passed on as an empty string.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // web login
            14138 -> {
                loginCallback?.let {
                    // The extra holds the whole intercepted URL, and getServerResult pulls the
                    // server result out of it.
                    val serverResultJson = data?.getStringExtra(KEY_TW_WEB_DEEP_LINK)
                    it(getServerResult(serverResultJson?:""))
                }
            }
            // web bind
            14139 -> {
                bindCallback?.let {
                    val serverResultJson = data?.getStringExtra(KEY_TW_WEB_DEEP_LINK)
                    it(getServerResult(serverResultJson?:""))
                }
            }
        }
    }

    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle,
                         callbackSuccessAction: (JSONObject) -> Unit) {
        bindCallback = {
            try {
                LogHelper.i("TwitterLoginImpl","TwitterWebLoginImpl webBind it=$it")
                // An empty result becomes a failed JSON with code 0 and the localized bind-failure
                // message.
                if(StringVerifyUtil.isEmpty(it)) {
                    val failedMsg = ResourceUtils.getString(activity,"r1_sdk_bind_failed")
                    callbackSuccessAction(buildFailedJSONResult(0,failedMsg))
                }else {
                    val bindResultData = JSONObject(it)
                    callbackSuccessAction(bindResultData)
                }
            }catch (e: JSONException) {
                // Malformed JSON is still reported through callbackSuccessAction, with the
                // exception text appended to the failure message.
                LogHelper.e("TwitterWebLoginImpl webBind JSONException=$e")
                val failedMsg = ResourceUtils.getString(activity,"r1_sdk_bind_failed")
                callbackSuccessAction(buildFailedJSONResult(0,
                    failedMsg + ":\'${e}\'"))
            }
        }
        openWebContentForResult(activity,url,urlParams,deepLink, 14139)
    }

    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle,
                          callbackSuccessAction: (JSONObject) -> Unit) {
        loginCallback = {
            try {
                LogHelper.i("TwitterLoginImpl","TwitterWebLoginImpl webLogin it=$it")
                if(StringVerifyUtil.isEmpty(it)) {
                    val failedMsg = ResourceUtils.getString(activity,"r1_sdk_login_failed")
                    callbackSuccessAction(buildFailedJSONResult(0,failedMsg))
                }else {
                    val loginResultData = JSONObject(it)
                    // Only on successful login, if the passed activity is a WebViewActivity, it is
                    // finished as well.
                    callbackSuccessAction(loginResultData)
                    (activity as? WebViewActivity)?.finish()
                }
            }catch (e: JSONException) {
                LogHelper.e("TwitterWebLoginImpl webLogin JSONException=$e")
                val failedMsg = ResourceUtils.getString(activity,"r1_sdk_login_failed")
                callbackSuccessAction(buildFailedJSONResult(0,
                        failedMsg + ":\'${e}\'"))
            }

        }
        // This code must match the login branch in onActivityResult, as 14139 does for bind.
        openWebContentForResult(activity,url,urlParams,deepLink, 14138)
    }

}
