/*
 * Shows the privacy terms page in a pooled SDK WebView, in a full-screen dialog that the user
 * cannot cancel. The page talks back through a JavaScript bridge named "sdkCtrl". Acceptance
 * becomes a single confirm followed by dismissal, while exit, a page cancel, or a back press the
 * page declines becomes a cancel. The presenter tracks three events: when the dialog is displayed,
 * when the page finishes loading and when the terms are agreed to. The WebView is destroyed
 * whenever the dialog is dismissed.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.presenter.KoreaPrivacyLoginPresenter
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper

/**
 * The listener may be null, and every call on it is null-safe.
 */
internal class KoreaWebPrivacyDialog(val activity: Activity,
                                     val listener: OnBtnClickListener?) :
        BaseDialog(activity,
                ResourceUtils.getStyleId(activity, "g1_dialog_style")) {

    /**
     * Guards the confirm path so that listener.onConfirm fires at most once, even if the page
     * confirms more than once.
     */
    private var accept = false

    private val privacyLoginPresenter = KoreaPrivacyLoginPresenter()

    private var url: String? = null
    private var sdkWebView: SDKWebView? = null
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar

    /**
     * initWebView must run before addView, because it is what sets sdkWebView. The page is loaded
     * last, after the content view is set. Outside touches and the default back cancel are both
     * disabled, and the back key is handled by onBackPressed instead.
     */
    init {
        RiverDataMonitor.getInstance().trackShowPrivacy()
        val view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_webview_korea_privacy_layout"), null)
        this.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        flContentView = view.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = view.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        initWebView()
        flContentView.addView(sdkWebView)
        setContentView(view)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        fullScreen()
        loadUrl()
    }

    /**
     * Adds the privacy page address under the "url" key of the public web parameters, then turns
     * the whole map into a URL string with WebViewUtil.
     */
    private fun getKoreaPrivacyUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.koreaPrivacyUrl)
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().getWebView(activity)
        sdkWebView!!.setProgressBar(progressBar)
        sdkWebView!!.setWebViewClient(object : SDKWebViewClient(activity) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                privacyLoginPresenter.trackShowKoreaPrivacy("load_finish")
            }
        })
        sdkWebView!!.setBackgroundColor(Color.TRANSPARENT)
        // The bridge callbacks route into this dialog. The confirm overload that takes params
        // ignores them and goes through the guarded confirm.
        val koreaPrivacyJSMethod = KoreaPrivacyJSMethod(privacyLoginPresenter, object : OnBtnClickListener() {
            override fun onCancel() {
                listener?.onCancel()
            }

            override fun onConfirm(params: String?) {
                onConfirm()
            }

            override fun onConfirm() {
                if (!accept) {
                    accept = true
                    this@KoreaWebPrivacyDialog.dismiss()
                    listener?.onConfirm()
                }
            }
        })
        koreaPrivacyJSMethod.setWebView(sdkWebView)
        // "sdkCtrl" is the name under which page scripts reach the bridge object.
        sdkWebView!!.addJavascriptInterface(koreaPrivacyJSMethod, "sdkCtrl")
    }

    /**
     * The URL is built once and cached in url, so later calls reuse it.
     */
    private fun loadUrl() {
        if (StringVerifyUtil.isEmpty(url)) {
            url = getKoreaPrivacyUrl()
        }
        if (sdkWebView != null) {
            sdkWebView!!.loadUrl(url!!)
        }
    }

    /**
     * The WebView is destroyed before the dialog is dismissed, and this also happens on the
     * confirm path.
     */
    override fun dismiss() {
        if (sdkWebView != null) {
            sdkWebView!!.destroy()
        }
        super.dismiss()
    }

    @RiverLogger
    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        if (sdkWebView != null) {
            sdkWebView!!.canReturn {
                LogHelper.i(TAG, "canReturn js return callback->$it")
                if (!it) {
                    listener?.onCancel()
                }
            }
        }
    }

    /**
     * The display event is tracked on every show call, before the dialog actually appears.
     */
    override fun show() {
        privacyLoginPresenter.trackShowKoreaPrivacy("display")
        super.show()
    }

    /**
     * Extends the shared privacy bridge with exitApp and with tracking of the agree event before
     * the parent handles viewProtocolFinish.
     */
    private class KoreaPrivacyJSMethod(val presenter: KoreaPrivacyLoginPresenter,
                                         listener: OnBtnClickListener?):
            GlobalWebPrivacyDialog.PrivacyJSMethod(listener) {

        /**
         * Treats an exit request from the page as a cancel; jsonParams is only logged.
         */
        @JavascriptInterface
        fun exitApp(jsonParams: String) {
            LogHelper.i("SDKJSMethod", "exitApp params = $jsonParams")
            listener?.onCancel()
        }

        /**
         * web端查看协议完成
         */
        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            presenter.trackShowKoreaPrivacy("agree")
            super.viewProtocolFinish(jsonParams)
        }
    }

    companion object {

        private const val TAG = "KoreaWebPrivacyDialog"
    }
}
