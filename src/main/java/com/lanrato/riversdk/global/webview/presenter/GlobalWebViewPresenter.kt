/*
 * Connects SDK web view events to operation tracking and the game-button list. onCreate sets the
 * tracking base URL to the brand host. Each loadUrl records whether that URL starts the
 * game-button flow. onDispose reports the tracked operations and, if the flag is set, refreshes
 * the button list once.
 */
package com.lanrato.riversdk.global.webview.presenter

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.IWebviewPresenter
import com.lanrato.riversdk.global.gamebtn.GameButtonManager

class GlobalWebViewPresenter : IWebviewPresenter {

    private var gameButtonBizStarted: Boolean = false

    override fun onCreate(webView: SDKWebView) {
        WebOperationTrackManager.getInstance().setSDKBaseUrl(HostDRManager.getInstance().brandSLD)
    }

    override fun onDispose(webView: SDKWebView) {
        WebOperationTrackManager.getInstance().reportOperations()

        if (gameButtonBizStarted) {
            GameButtonManager.refreshGameButtonList(webView.context)
            gameButtonBizStarted = false
        }
    }

    override fun loadUrl(webView: SDKWebView, url: String) {
        // The flag stays set once any loaded URL starts the game-button flow, so onDispose
        // refreshes the list even after later navigation.
        if (GameButtonManager.isMatchGameButtonBizStart(webView.context, url)) {
            gameButtonBizStarted = true
        }
    }

}
