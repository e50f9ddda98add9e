/*
 * Runs the Twitter web login page and watches its navigation for the game's deep-link scheme URL.
 * The WebView comes from a shared pool keyed by this class's simple name. initWebView reads the
 * scheme URL from the data bundle and installs a client for it. When a load starts with that URL,
 * the client puts the full URL into the result intent and finishes the activity.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView

internal class TWWebContentView(activity: Activity, dataBundle: DataBundle) : GlobalWebContentView(activity, dataBundle) {


    /**
     * Takes sdkWebView from WebViewPool, keyed by the class's simple name, instead of building it
     * in the base class.
     */
    override fun createSDKWebView() {
        sdkWebView = WebViewPool.getInstance()
                .getWebView(mActivity,this::class.java.simpleName)
    }

    override fun initWebView() {
        // Must run first so sdkWebView is set up before its client is replaced below.
        super.initWebView()
        val gameDeepLink = dataBundle.getStringData(TwitterWebLoginImpl.KEY_GAME_DEEP_LINK)
        val deepLinkWebViewClient = DeepLinkWebViewClient(mActivity,gameDeepLink)
        // Assigned after super, so this client replaces whatever client the base class installed.
        sdkWebView.webViewClient = deepLinkWebViewClient
        deepLinkWebViewClient.setSDKWebView(sdkWebView)
    }



    // Intercepts the redirect to the game's deep link and returns it to the caller as the activity result
    private class DeepLinkWebViewClient(context: Context, private val deepLinkUrl: String):
        GlobalWebViewClient(context, null) {

        /**
         * This parameter shadows the field: the value passed in is the full loaded URL, not the
         * prefix.
         */
        private fun finishWithUrl(deepLinkUrl: String) {
            val resultInent = Intent().also {
                it.putExtra(TwitterWebLoginImpl.KEY_TW_WEB_DEEP_LINK, deepLinkUrl)
            }
            activity.setResult(Activity.RESULT_OK, resultInent)
            activity.finish()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val loadUrl = request.url.toString()
            if (loadUrl.startsWith(deepLinkUrl)) {
                finishWithUrl(loadUrl)
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Applies the same check to the String-based callback, which WebView uses where the
         * request overload is not called.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val loadUrl = url
            if (loadUrl.startsWith(deepLinkUrl)) {
                finishWithUrl(loadUrl)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

    }
}
