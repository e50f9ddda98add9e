/*
 * Shows a full-screen, non-cancelable dialog that loads a DMA consent page in a pooled SDKWebView
 * and reports the user's choice through the given OnBtnClickListener. Construction inflates the
 * layout, takes a web view from WebViewPool, attaches a page-load listener and an "sdkCtrl"
 * JavaScript bridge, then starts loading. A failed load hides the web view behind a tagged retry
 * view, and a later successful load removes that view again. The page's confirm call closes the
 * dialog once and forwards the parsed consentMode, while back presses, exitApp and a fourth
 * retry tap forward onCancel.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

/** 韩国本地dma弹窗对象 */
class GlobalWebDMADialog(
    private val activity: Activity,
    private val clickListener: OnBtnClickListener?
) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")),
    SDKWebViewClient.OnPageLoadResultListener {
    private var sdkWebView: SDKWebView? = null
    private var progressBar: ProgressBar? = null
    private var errorRetryView: View? = null
    private var flContentView: FrameLayout? = null
    /**
     * Counts retry taps; with MAX_RETRY_NUM 3, taps one to three only reload, and the fourth
     * reloads, dismisses and forwards onCancel because 4 > 3.
     */
    private var retryNum = 0
    /**
     * Only assigned in loadUrl, so it starts null and is filled from
     * GlobalWebViewUtil.getDMAServicesUrl().
     */
    private var url: String? = null
    /**
     * Makes confirmation one-shot: any later onConfirm(jsonParams) from the page is ignored.
     */
    private var accept = false

    init {
        initView()
        fullScreen()
        // Outside touches and system cancel cannot close the dialog; back presses go to
        // onBackPressed instead.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    /**
     * A view that already has a parent must be detached first, because ViewGroup.addView throws
     * for a child that still has one.
     */
    private fun addChild(v: View?) {
        if (v != null && flContentView != null) {
            if (v.parent != null) {
                val parent = v.parent
                (parent as ViewGroup).removeView(v)
            }
            flContentView?.addView(v)
        }
    }

    /**
     * Inflates the error layout only once and caches it; the tag is how the load callbacks find it
     * inside flContentView.
     */
    private fun createSDKErrorView() {
        if (errorRetryView == null) {
            errorRetryView =
                View.inflate(
                    activity,
                    ResourceUtils.getLayoutId(activity, "g1_sdk_webview_error_layout"),
                    null
                )
            if (errorRetryView != null) {
                errorRetryView?.tag = ERROR_RETRY_TAG
            }
            if (errorRetryView != null) {
                val view =
                    errorRetryView?.findViewById<View>(
                        ResourceUtils.getResourceId(context, "iv_retry")
                    )
                if (view != null) {
                    view.setOnClickListener {
                        retryNum++
                        sdkWebView?.reload()
                        if (retryNum > MAX_RETRY_NUM) {
                            dismiss()
                            clickListener?.onCancel()
                        }
                    }
                }
            }
        }
    }

    /** 初始化view inflate dialog */
    private fun initView() {
        // Reports a privacy-dialog show every time a dialog is constructed.
        RiverDataMonitor.getInstance().trackShowPrivacy()
        val rootView =
            LayoutInflater.from(context)
                .inflate(
                    ResourceUtils.getLayoutId(context, "g1_sdk_webview_korea_privacy_layout"),
                    null
                )
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        flContentView =
            rootView.findViewById<View>(ResourceUtils.getResourceId(context, "fl_content_view")) as FrameLayout
        progressBar =
            rootView.findViewById<View>(ResourceUtils.getResourceId(context, "pb_progress")) as ProgressBar
        initWebView()
        // The web view is placed and the content set before loadUrl, so load callbacks always find
        // flContentView populated.
        flContentView?.addView(sdkWebView)
        setContentView(rootView)
        loadUrl()
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().getWebView(activity)
        sdkWebView?.setProgressBar(progressBar)
        val client = object : SDKWebViewClient(activity) {}
        // Routes load results to this dialog's onPageLoadFail and onPageLoadSuc.
        client.setOnPageLoadResultListener(this)
        sdkWebView?.setWebViewClient(client)
        sdkWebView?.setBackgroundColor(Color.TRANSPARENT)
        // add method for sdkCtrl RiverSDK
        val method =
            DMAPrivacyJSMethod(
                object : OnBtnClickListener() {
                    // The no-argument confirm does nothing; only the variant carrying jsonParams
                    // acts.
                    override fun onConfirm() {}

                    override fun onConfirm(jsonParams: String) {
                        if (!accept) {
                            accept = true
                            // Dismissing first destroys the web view before the caller's listener
                            // runs.
                            dismiss()
                            if (clickListener != null) {
                                val mResult = getConsentModeResult(jsonParams)
                                clickListener.onConfirm(mResult)
                            }
                        }
                    }

                    override fun onCancel() {
                        clickListener?.onCancel()
                    }
                }
            )
        method.setWebView(sdkWebView)
        // The page reaches the DMAPrivacyJSMethod methods under the name "sdkCtrl".
        sdkWebView?.addJavascriptInterface(method, "sdkCtrl")
    }

    /** 加载url */
    private fun loadUrl() {
        if (StringVerifyUtil.isEmpty(url)) {
            url = GlobalWebViewUtil.getDMAServicesUrl()
        }
        // If url were still null, an empty string is loaded instead.
        sdkWebView?.loadUrl(url ?: "")
    }

    override fun dismiss() {
        sdkWebView?.destroy()
        super.dismiss()
    }

    override fun onBackPressed() {
        // canReturn reports whether the web view could go back; only when it could not is onCancel
        // forwarded, and the dialog is never closed here.
        sdkWebView?.canReturn { result -> if (!result) clickListener?.onCancel() }
    }

    override fun onPageLoadFail(url: String, description: String, errorCode: Int) {
        // If the cached view exists but is detached, createSDKErrorView keeps it, and addChild
        // reattaches it.
        if (flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG) == null) {
            createSDKErrorView()
        }
        addChild(errorRetryView)
        // The web view is hidden, not removed, so a retry reload can still run and trigger
        // onPageLoadSuc.
        sdkWebView?.visibility = View.GONE
    }

    override fun onPageLoadSuc(url: String) {
        if (flContentView != null && flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG) != null) {
            removeChild(errorRetryView)
        }
        // Restores the web view that a previous failure hid.
        sdkWebView?.visibility = View.VISIBLE
    }

    fun removeChild(view: View?) {
        if (view != null && flContentView != null) {
            flContentView!!.removeView(view)
        }
    }

    override fun show() {
        super.show()
    }

    /** 解析jsonParams中的consentMode，解析失败返回"2" */
    private fun getConsentModeResult(jsonParams: String): String {
        try {
            val jsonObject = JSONObject(jsonParams)
            // A missing key yields an empty string from optString, not "2"; "2" is returned only
            // when jsonParams is not valid JSON, e.g. "abc".
            return jsonObject.optString("consentMode")
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "openBrowser Exception = $e")
        }
        return "2"
    }

    /** 在PrivacyJSMethod基础上添加特殊化的JS方法 */
    private inner class DMAPrivacyJSMethod(listener: OnBtnClickListener?) :
        GlobalWebPrivacyDialog.PrivacyJSMethod(listener) {
        /** 关闭游戏 */
        @JavascriptInterface
        fun exitApp(jsonParams: String) {
            LogHelper.i(TAG, "exitApp params = $jsonParams")
            // Only forwards onCancel to the wrapped listener; the dialog itself stays open.
            listener?.onCancel()
        }

        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            super.viewProtocolFinish(jsonParams)
        }
    }

    companion object {
        val TAG: String = "GlobalWebDMADialog"
        val MAX_RETRY_NUM: Int = 3
        val ERROR_RETRY_TAG = "errorRetryView"
    }
}
