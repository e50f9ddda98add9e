/*
 * An SDKWebView whose setup installs a GlobalWebViewClient and a GlobalWebViewPresenter. Every URL
 * it loads is passed through HostDRManager before the parent class sees it. All constructors lead
 * into the three-argument one, which hands the progress views to SDKWebView.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.widget.ProgressBar
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.dereflection.annotation.Instance
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.global.webview.presenter.GlobalWebViewPresenter

@Instance
open class GlobalSDKWebView : SDKWebView {
    constructor(context: MutableContextWrapper) : this(context, null, null)
    constructor(context: MutableContextWrapper, progressBar: ProgressBar?) : this(
        context,
        progressBar,
        null
    )

    constructor(
        context: MutableContextWrapper, progressDialog: Dialog?
    ) : this(context, null, progressDialog)

    constructor(
        context: MutableContextWrapper,
        progressBar: ProgressBar?,
        progressDialog: Dialog?
    ) : super(context, progressBar, progressDialog)

    /**
     * After the parent's setup, the client is built with the progress dialog when one is given. It
     * is then registered on the view and given a reference back to this web view.
     */
    override fun init(context: Context, progressBar: ProgressBar?, progressDialog: Dialog?) {
        super.init(context, progressBar, progressDialog)
        if (progressDialog != null) {
            webViewClient = GlobalWebViewClient(context, progressDialog)
        } else {
            webViewClient = GlobalWebViewClient(context)
        }
        setWebViewClient(webViewClient)
        webViewClient.setSDKWebView(this)
        mPresenter = GlobalWebViewPresenter()
    }

    override fun loadUrl(url: String) {
        // replaceWebLink2BrandHost rewrites the host before loading; the overload with headers
        // does the same.
        super.loadUrl(HostDRManager.getInstance().replaceWebLink2BrandHost(url))
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(HostDRManager.getInstance().replaceWebLink2BrandHost(url), additionalHttpHeaders)
    }
}
