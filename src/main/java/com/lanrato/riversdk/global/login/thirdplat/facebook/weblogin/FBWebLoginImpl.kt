/*
 * Runs a Facebook login or bind in the external browser and turns the result into a callback.
 * webLogin and webBind store a handler for their kind, then start a proxy activity whose presenter
 * opens the forward URL. When the browser comes back through a deep link with host riversdk_fb, or
 * the user presses back, the presenter posts its bundle on RiverEventBus. The subscriber
 * registered in init reads the request code and passes the string that getServerResult derives
 * from the deep link to the stored handler of that kind. A later call of the same kind replaces
 * the earlier handler.
 */
package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import org.json.JSONObject

/**
 * FB web 登录：用浏览器打开登录页，通过deepLink(host为riversdk_fb)回调结果
 */
class FBWebLoginImpl : BaseWebLogin() {

    companion object {

        /**
         * The request code travels in the event bundle and selects which stored handler receives
         * the result.
         */
        const val WEB_LOGIN_REQUEST_CODE = 1

        const val WEB_BIND_REQUEST_CODE = 2

        /**
         * Only intents with this host are treated as the login result; getSchemeUrl builds the
         * full scheme from it.
         */
        const val DEEP_LINK_HOST = "riversdk_fb"

        /** EventBus回调事件 */
        const val WEB_SERVER_RETURN_CALLBACK_EVENT_MSG = "WEB_SERVER_RETURN_CALLBACK_EVENT_MSG"
        /**
         * These keys are shared by the start bundle, the presenter and the subscriber, since all
         * of them use one Bundle instance.
         */
        const val KEY_WEB_REQUEST_CODE = "KEY_WEB_REQUEST_CODE"
        const val KEY_FB_WEB_DEEP_LINK = "KEY_FB_WEB_DEEP_LINK"
        const val KEY_WEB_LOGIN_URL = "KEY_WEB_LOGIN_URL"
    }

    /**
     * Each kind keeps one pending handler, which stays set after it runs.
     */
    private var webLoginCallback: ((String) -> Unit)? = null
    private var webBindCallback: ((String) -> Unit)? = null

    init {
        RiverEventBus.subscribe(object : ISubscriber<Bundle>(eventType = WEB_SERVER_RETURN_CALLBACK_EVENT_MSG) {
            override fun onReceive(t: Bundle) {
                // getInt returns 0 when the key is absent, so such an event matches neither branch
                // and is dropped.
                when (t.getInt(KEY_WEB_REQUEST_CODE)) {
                    WEB_LOGIN_REQUEST_CODE -> {
                        // A missing deep link reads as "", the same value a back press posts.
                        webLoginCallback?.invoke(getServerResult(t.getString(KEY_FB_WEB_DEEP_LINK, "")))
                    }
                    WEB_BIND_REQUEST_CODE -> {
                        webBindCallback?.invoke(getServerResult(t.getString(KEY_FB_WEB_DEEP_LINK, "")))
                    }
                }
            }
        })
    }

    override fun getSchemeUrl(deepLink: String): String {
        return "$deepLink://$DEEP_LINK_HOST"
    }

    override fun webBind(activity: Activity,
                         deepLink: String,
                         url: String,
                         urlParams: Bundle,
                         callbackSuccessAction: (JSONObject) -> Unit) {
        // 用户返回时deepLink为空，也走callbackSuccessAction回调
        webBindCallback = WebBindCallback(callbackSuccessAction, this@FBWebLoginImpl, activity)
        val requestCode = WEB_BIND_REQUEST_CODE
        // The presenter keeps this bundle and later adds the deep link to it, so the posted event
        // still holds the request code.
        ProxyActivity.startActivity(activity, FBActivityPresenter::class.java.name, Bundle(2).apply {
            putString(KEY_WEB_LOGIN_URL, getForwardUrl(url, deepLink, urlParams))
            putInt(KEY_WEB_REQUEST_CODE, requestCode)
        })
    }

    /**
     * Same flow as webBind, but with the login handler and request code 1.
     */
    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        webLoginCallback = WebLoginCallback(callbackSuccessAction, this@FBWebLoginImpl, activity)
        val requestCode = WEB_LOGIN_REQUEST_CODE
        ProxyActivity.startActivity(activity, FBActivityPresenter::class.java.name, Bundle(2).apply {
            putString(KEY_WEB_LOGIN_URL, getForwardUrl(url, deepLink, urlParams))
            putInt(KEY_WEB_REQUEST_CODE, requestCode)
        })
    }

    /**
     * onNewIntent返回deepLink信息
     */
    @RiverLogger
    private class FBActivityPresenter(private val bundle: Bundle) : ProxyActivity.ProxyPresenter(bundle) {
        override fun onCreate(activity: Activity) {
            // The result comes back later through onNewIntent when the deep link reopens this
            // activity.
            WebViewUtil.openBrowser(activity, bundle.getString(KEY_WEB_LOGIN_URL))
        }

        override fun onNewIntent(activity: Activity, intent: Intent?) {
            super.onNewIntent(activity, intent)
            // Intents with any other host, or no data, are ignored and the activity stays open.
            intent?.data?.takeIf { it.host == DEEP_LINK_HOST }?.let {
                activity.finish()
                bundle.putString(KEY_FB_WEB_DEEP_LINK, it.toString())
                RiverEventBus.post(EventMessage(WEB_SERVER_RETURN_CALLBACK_EVENT_MSG, bundle))
            }
        }

        override fun onBackPressed(activity: Activity) {
            super.onBackPressed(activity)
            // An empty deep link is posted so the stored handler still runs and reports a failure.
            bundle.putString(KEY_FB_WEB_DEEP_LINK, "")
            RiverEventBus.post(EventMessage(WEB_SERVER_RETURN_CALLBACK_EVENT_MSG, bundle))
        }
    }
}
