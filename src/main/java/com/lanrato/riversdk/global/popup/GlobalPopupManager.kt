/*
 * Opens and preloads web popups. Both paths turn the popup config's link into a URL through
 * GlobalWebViewUtil.getDirLoginURL. openWindow wraps that URL in an intent for the web content
 * class that RouterUtils supplies, then passes it to the inherited openPopupWindow.
 * preloadPopupWindow instead loads the URL ahead of time into a pooled web view.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.popup.PopupManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

object GlobalPopupManager : PopupManager() {

    override fun openWindow(activity: Activity?, popupConfig: PopupConfig, isNotAllowClose: Boolean) {
        val link = popupConfig.popupLink
        val url = GlobalWebViewUtil.getDirLoginURL(link)
        val intent = GlobalWebViewUtil.getOpenWebViewIntent(activity, url, webContentPath, null)
        openPopupWindow(activity, intent, url, isNotAllowClose)
    }

    override fun preloadPopupWindow(context: Context?, popupConfig: PopupConfig) {
        val link = popupConfig.popupLink
        val url: String = GlobalWebViewUtil.getDirLoginURL(link)
        // The web view comes from the shared pool under the popup tag. The GlobalJSMethod bridge
        // is bound to it and exposed to page script as sdkCtrl before loadUrl, so the bridge is
        // already there when the page's scripts first run.
        var tmpWebView: SDKWebView = WebViewPool.getInstance().peekWebView(context, "TAG_POPUP_WBVIEW")
        val tmpJs: SDKJSMethod = GlobalJSMethod()
        tmpJs.webView = tmpWebView
        tmpWebView.addJavascriptInterface(tmpJs, "sdkCtrl")
        tmpWebView.loadUrl(url)
    }

    private val webContentPath: String
        private get() = RouterUtils.getUIAdapter().getWebContentClassPath()
}
