/*
 * Shows a full-screen, non-cancelable dialog that hosts a pooled SDKWebView loading a bundled
 * captcha page, with GlobalJSMethod exposed to the page as "sdkCtrl". The constructor builds the
 * layout, wires the WebView client and starts the load. The client reports each page load to a
 * listener as either success or failure. On failure, an error view with a retry button replaces
 * the WebView in the content frame; on success, that view is removed and the WebView is shown
 * again. After more than three retries, a confirm-only dialog resets the count and closes this
 * dialog, which also destroys the WebView.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.captcha.CaptchaManager
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod

class GlobalWebCaptchaDialog : BaseDialog {

    private val activity: Activity
    private var progressBar: ProgressBar? = null
    private var flContentView: FrameLayout? = null
    /**
     * Inflated on the first load failure and reused afterwards; it is tagged so it can be found
     * inside the content frame.
     */
    private var errorRetryView: View? = null
    private var sdkWebView: SDKWebView? = null
    /**
     * Counts retry taps and is reset only when the retry-later dialog is confirmed.
     */
    private var retryNum: Int = 0

    companion object {
        const val TAG: String = "GlobalWebDMADialog"
        const val ERROR_RETRY_TAG = "errorRetryView"
        /**
         * The check uses "greater than", so the fourth tap is the one that brings up the
         * retry-later dialog.
         */
        const val MAX_RETRY_NUM = 3
    }

    constructor(
        activity: Activity,
        dialogStyleId: Int = ResourceUtils.getStyleId(
            activity, "g1_dialog_style"
        )
    ) : super(activity, dialogStyleId) {
        this.activity = activity
        // initView also starts the page load, so the WebView and its client already exist by the
        // time the constructor finishes.
        initView()
        fullScreen()
        setCanceledOnTouchOutside(false)
        // Neither back nor an outside tap closes the dialog; it closes through the retry-later
        // confirm or an explicit dismiss call.
        setCancelable(false)
    }

    private fun addChild(child: View?) {
        if (child != null) {
            if (flContentView != null) {
                // A view can have only one parent, and addView throws for a view that still has
                // one, so the reused error view is detached first.
                if (child.parent != null) {
                    (child.parent as ViewGroup).removeView(child)
                }
                flContentView?.addView(child)
            }
        }
    }

    private fun createSDKErrorView(activity: Activity) {
        // The view is built only once; later failures reuse the same instance.
        if (errorRetryView == null) {
            errorRetryView = View.inflate(
                activity, ResourceUtils.getLayoutId(
                    activity, "g1_sdk_webview_error_layout"
                ), null
            )
            errorRetryView?.tag = ERROR_RETRY_TAG
            errorRetryView?.findViewById<View>(
                ResourceUtils.getResourceId(
                    context, "iv_retry"
                )
            )?.setOnClickListener {

                // Taps 1 to 3 only reload. On tap 4, retryNum is 4, which is greater than 3, so
                // the page reloads and the retry-later dialog also opens.
                retryNum++
                sdkWebView?.reload()
                if (retryNum > MAX_RETRY_NUM) {
                    showRetryLaterDialog(activity)
                }
            }
        }
    }

    /**
     * Returns null for an empty tag or when the content frame is not set up.
     */
    private fun findChild(tag: String?): View? {
        if (StringVerifyUtil.isNotEmpty(tag)) {
            if (flContentView != null) {
                return flContentView!!.findViewWithTag(tag)
            }
        }
        return null
    }


    private fun initView() {
        val container =
            LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(
                    context, "g1_sdk_webview_captcha_layout"), null)

        window?.setBackgroundDrawableResource(
            ResourceUtils.getColorId(
                activity,"r1_transparent"
            )
        )
        // The layout must contain these ids with these view types, otherwise the casts throw.
        flContentView = container.findViewById<View>(ResourceUtils.getResourceId(context, "fl_content_view")) as FrameLayout
        progressBar = container.findViewById<View>(ResourceUtils.getResourceId(context, "pb_progress")) as ProgressBar

        // The WebView has to be created here, after the progress bar is found, because the next
        // lines and loadUrl all use sdkWebView.
        initWebView()
        flContentView?.addView(sdkWebView)

        setContentView(container)
        loadUrl()
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().getWebView(activity)
        sdkWebView?.setProgressBar(progressBar)
        val webViewClient = SDKWebViewClientCallback(activity, object : OnSinglePageLoadResultListener {
            override fun onPageLoadFail(url: String, description: String, errorCode: Int) {
                // A new error view is created only when none is attached; addChild then attaches
                // whichever instance exists.
                if (flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG) == null) {
                    createSDKErrorView(activity)
                }
                addChild(errorRetryView)
                sdkWebView?.visibility = View.GONE
                // Every failure also sends the failing url, code and description to the monitor.
                RiverDataMonitor.getInstance().trackCaptchaLoadHtmlFailed(url, errorCode, description)
            }

            override fun onPageLoadSuc(url: String) {
                if (flContentView != null) {
                    // The error view is removed only if it is currently attached to the frame.
                    if (flContentView!!.findViewWithTag<View>(ERROR_RETRY_TAG) != null) {
                        removeChild(errorRetryView)
                    }
                }
                sdkWebView?.visibility = View.VISIBLE
            }
        })
        sdkWebView?.setWebViewClient(webViewClient)
        sdkWebView?.setBackgroundColor(Color.TRANSPARENT)
        val jsMethod = GlobalJSMethod()
        jsMethod.setWebView(sdkWebView)
        sdkWebView?.addJavascriptInterface(jsMethod, "sdkCtrl")
    }


    private fun loadUrl() {
        // The page is read from app assets; only the language query parameter changes, and
        // CaptchaManager derives it from the app locale.
        val captchaUrl = "file:///android_asset/captcha/captcha.html" +
                "?userLanguage=" +
                CaptchaManager.getCaptchaLanguage(
                    UserInformation.getInstance().appLocale
                )

        sdkWebView?.loadUrl(captchaUrl)
    }

    /**
     * 展示稍后重试弹窗
     */
    private fun showRetryLaterDialog(activity: Activity) {
        val dialog: CommonDialog = CommonDialog(activity)
        dialog.setShowCloseBtn(false)
            .setMessageContent(
                ResourceUtils.getString(
                    activity, "g1_sdk_webview_retry_later_tip"
                )
            )
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener(object : DialogParams.IConfirmListener {
                override fun onConfirm() {

                    // Sets the counter back to zero so retries start fresh if this instance is
                    // used again.
                    retryNum = 0
                    removeChild(findChild(ERROR_RETRY_TAG))
                    // Dismissing this dialog also destroys the WebView through the dismiss
                    // override below.
                    dismiss()
                    dialog.dismiss()
                }
            })
            .show()
    }

    interface OnSinglePageLoadResultListener {
        fun onPageLoadFail(url: String, description: String, errorCode: Int)
        fun onPageLoadSuc(url: String)
    }

    class SDKWebViewClientCallback(activity: Activity, singlePageLoadResultListener: OnSinglePageLoadResultListener?) :
        SDKWebViewClient(activity) {

        /**
         * Set when an error is reported during the current load, so that onPageFinished, which
         * still runs after an error, does not also report success.
         */
        private var isLoadFailed = false
        private var onSinglePageLoadResultListener: OnSinglePageLoadResultListener? = null
        init {
            onSinglePageLoadResultListener = singlePageLoadResultListener
        }
        override fun onPageFinished(view: WebView, url: String) {
            LogHelper.d("SDKWebViewClient", "GlobalWebViewClient:$url")
            super.onPageFinished(view, url)
            if (!isLoadFailed) {
                onSinglePageLoadResultListener?.onPageLoadSuc(url)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Cleared at every new load so that a reload after a failure can report success.
            isLoadFailed = false
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // This older overload reports only below API 23, and the request-based overload
            // reports only from API 23 upward, so each error goes through one path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                onSinglePageLoadResultListener?.onPageLoadFail(
                    failingUrl,
                    description,
                    errorCode
                )
                isLoadFailed = true
            }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame) {
                // objectToString turns the Uri and the CharSequence into strings for the listener.
                val failingUrl= StringVerifyUtil.objectToString(request.url)
                val description = StringVerifyUtil.objectToString(error.description)
                val errorCode = error.errorCode
                onSinglePageLoadResultListener?.onPageLoadFail(
                    failingUrl,
                    description,
                    errorCode
                )
                isLoadFailed = true
            }
        }
    }

    override fun dismiss() {

        // The WebView is destroyed before the window closes, so the dialog cannot load pages after
        // this call.
        if (sdkWebView != null) {
            sdkWebView?.destroy()
        }
        super.dismiss()
    }

    /**
     * Ignores null views and does nothing until the content frame exists.
     */
    fun removeChild(child: View?) {
        if (child != null) {
            if (flContentView != null) {
                flContentView?.removeView(child)
            }
        }
    }

}
