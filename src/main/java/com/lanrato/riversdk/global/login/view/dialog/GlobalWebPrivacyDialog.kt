/*
 * Shows a full-screen privacy dialog whose agreement text is a web page loaded into a pooled
 * SDKWebView, with native decline and accept buttons beneath it. Accepting takes a round trip: the
 * accept button asks the page, through callJavascriptMethod, to show its next protocol, and the
 * page later reports completion through viewProtocolFinish on the "sdkCtrl" bridge. That bridge
 * call drives an inner listener, which uses the accept flag to dismiss and call the outer
 * onConfirm. Decline only reports onCancel, and back or outside touches can't close the dialog.
 * Every dismiss destroys the web view.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * 全局隐私协议弹窗
 */
class GlobalWebPrivacyDialog(
    private val activity: Activity,
    private val clickListener: OnBtnClickListener?
) : BaseDialog(activity, ResourceUtils.getStyleId(
    activity,
    "g1_dialog_style")), View.OnClickListener {
    /**
     * Set in initWebView from the pool; every later use checks for null first.
     */
    private var sdkWebView: SDKWebView? = null
    private val btnDecline: Button
    private val btnAccept: Button
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    /**
     * Nullable, and checked before use, because the layout may lack an iv_sdk_icon view.
     */
    private val ivSdkIcon: ImageView?
    private var accept = false
    private val abortFastClickListener: OnAbortFastClickListener =
        object : OnAbortFastClickListener(1000, this) {
            public override fun onClickTooFast(v: View) {
                val tag = v.tag
                LogHelper.i(TAG, "onClickTooFast v = $tag")
            }
        }

    init {
        val view = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(
                getContext(), "g1_sdk_webview_privacy_layout"
            ), null
        )
        setContentView(view)
        btnDecline = view.findViewById<Button>(
            ResourceUtils.getResourceId(
                getContext(), "btn_decline"
            )
        )
        btnAccept = view.findViewById<Button>(
            ResourceUtils.getResourceId(
                getContext(), "btn_accept"
            )
        )
        flContentView = view.findViewById<FrameLayout>(
            ResourceUtils.getResourceId(
                getContext(), "fl_content_view"
            )
        )
        progressBar = view.findViewById<ProgressBar>(
            ResourceUtils.getResourceId(
                getContext(), "pb_progress"
            )
        )
        ivSdkIcon = view.findViewById<ImageView>(
            ResourceUtils.getResourceId(
                getContext(), "iv_sdk_icon"
            )
        )
        // initView runs only after every view field is assigned, because it wires the buttons,
        // hands progressBar to the web view and places the web view in flContentView.
        initView()
        fullScreen()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        RiverDataMonitor.getInstance().trackShowPrivacy()
    }

    private fun initView() {
        btnDecline.text = ResourceUtils.getString(
            getContext(), "g1_sdk_dialog_decline_btn_text"
        )
        btnAccept.text = ResourceUtils.getString(
            getContext(), "g1_sdk_dialog_accept_btn_text"
        )
        btnDecline.setOnClickListener(abortFastClickListener)
        btnAccept.setOnClickListener(abortFastClickListener)
        if (ivSdkIcon != null) {
            ivSdkIcon.setImageResource(
                ResourceUtils.getDrawableId(
                    activity.applicationContext, "g1_sdk_icon"
                )
            )
        }
        // The bridge is registered before loadUrl, because an object added with
        // addJavascriptInterface becomes visible to page script only from the next load.
        initWebView()
        flContentView.addView(sdkWebView)
        if (sdkWebView != null) {
            sdkWebView!!.loadUrl(GlobalWebViewUtil.getInstallServicesUrl())
        }
    }

    /**
     * Overridden so every close path, including the one started from the JavaScript callback,
     * destroys the web view.
     */
    override fun dismiss() {
        if (sdkWebView != null) {
            sdkWebView!!.destroy()
        }
        super.dismiss()
    }

    fun initWebView() {
        sdkWebView = WebViewPool.getInstance().getWebView(activity)
        if (sdkWebView != null) {
            sdkWebView!!.setProgressBar(progressBar)
            val privacyJSMethod: SDKJSMethod =
                PrivacyJSMethod(object : OnBtnClickListener() {
                    public override fun onConfirm() {
                        // On the first finish the flag is set, the dialog is dismissed and then
                        // the outer listener is told; later finishes do nothing until decline
                        // resets the flag.
                        if (!accept) {
                            accept = true
                            dismiss()
                            clickListener?.onConfirm()
                        }
                    }

                    // Decline is reported by the native button in onClick, so nothing happens
                    // here.
                    public override fun onCancel() {
                    }

                    public override fun onConfirm(args: String?) {
                        onConfirm()
                    }
                })
            privacyJSMethod.setWebView(sdkWebView!!)
            // Page script reaches the bridge as the global object sdkCtrl, for example
            // sdkCtrl.viewProtocolFinish(json).
            sdkWebView!!.addJavascriptInterface(
                privacyJSMethod,
                "sdkCtrl"
            )
        }
    }

    public override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Decline clears the flag and notifies the listener but doesn't dismiss, so closing the
        // dialog is left to the listener.
        if (v == btnDecline) {
            accept = false
            if (null != this.clickListener) {
                clickListener.onCancel()
            }
        } else if (v == btnAccept) {
            // Builds the argument list for callJavascriptMethod: the action name in quotes, a
            // comma, then an empty quoted string, giving "showNextProtocol","". Acceptance
            // completes only when the page answers through viewProtocolFinish.
            val param = StringBuilder()
            param.append("\"").append(SHOWNEXTPROTOCOL).append("\"").append(",").append("\"\"")
            if (sdkWebView != null) {
                sdkWebView!!.invokeJSMethod(JS_METHOD, param.toString(), null)
            }
        }
    }

    open class PrivacyJSMethod(protected val listener: OnBtnClickListener?) :
        GlobalJSMethod() {
        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            LogHelper.i(TAG, "viewProtocolFinish params = $jsonParams")
            listener?.onConfirm(jsonParams)
        }

        companion object {
            private const val TAG = "PrivacyJSMethod"
        }
    }

    companion object {
        const val TAG = "GlobalWebPrivacyDialog"
        /**
         * The page-side action the accept button asks for through JS_METHOD.
         */
        const val SHOWNEXTPROTOCOL = "showNextProtocol"
        const val JS_METHOD = "callJavascriptMethod"
    }
}
