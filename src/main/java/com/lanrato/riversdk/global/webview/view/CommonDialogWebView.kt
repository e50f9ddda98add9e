/*
 * Shows a web page inside a dialog that the user cannot cancel, sized by DialogWebViewParams. The
 * constructor does all setup: initView inflates the layout, takes a pooled SDKWebView, connects
 * the JS bridge, starts the load and sizes the window, so the caller only has to call show(). The
 * WEBVIEW callback in SDKCallbackInstance is read and notified on show, and removed and notified
 * on dismiss. The web view is destroyed after dismiss.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod

class CommonDialogWebView(
    val activity: Activity,
    val url: String,
    val params: DialogWebViewParams
) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")),
    View.OnClickListener {

    private val TAG = "CommonDialogWebView"

    /**
     * These lateinit views are assigned in initView, which runs from init, so they are set before
     * any other method uses them.
     */
    private lateinit var headerToolBar: RelativeLayout
    private lateinit var flContentView: FrameLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var ivBack: ImageView
    private lateinit var ivClose: ImageView
    private var ivLogo: ImageView? = null
    private lateinit var sdkWebView: SDKWebView

    init {
        initView()
    }

    private fun destroyWebView() {
        sdkWebView.onDestroy()
    }

    /**
     * The callback is removed rather than read, so a ShowViewCallback gets onViewDismiss at most
     * once for each registration; a missing callback or one of another type is skipped.
     */
    private fun dismissCallback() {
        val showViewCallback =
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW) as? ShowViewCallback
        showViewCallback?.onViewDismiss()
    }

    // A zoom factor outside (0, 1) means the dialog fills the screen in that dimension
    private fun getLayoutParams(): ViewGroup.LayoutParams {
        val screenSize = DisPlayUtil.getRealScreenSize(activity)
        // With screenSize[0] = 1080 and zoomSizeForLandscape = 0.8, the width is 864; with 0 or 1,
        // it is MATCH_PARENT.
        val width: Int =
            if (params.zoomSizeForLandscape > 0 && params.zoomSizeForLandscape < 1) (screenSize[0] * params.zoomSizeForLandscape).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        // The portrait factor scales screenSize[1] into the height, independently of the width.
        val height: Int =
            if (params.zoomSizeForPortrait > 0 && params.zoomSizeForPortrait < 1) (screenSize[1] * params.zoomSizeForPortrait).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        return ViewGroup.LayoutParams(
            width, height
        )
    }

    private fun initDialog() {
        val layoutParams = getLayoutParams()
        // The dialog goes full screen only when both sizes are MATCH_PARENT. Otherwise the window
        // is centered with the computed size, and any unscaled side stays MATCH_PARENT.
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            fullScreen()
        } else {
            val lp = window?.attributes
            window?.setGravity(Gravity.CENTER)
            lp?.gravity = Gravity.CENTER
            lp?.width = layoutParams.width
            lp?.height = layoutParams.height
            window?.attributes = lp
        }
    }

    private fun initView() {
        // Touching outside the dialog and the back key do nothing, so only explicit dismiss calls,
        // such as those from the toolbar icons, close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val layoutId = ResourceUtils.getLayoutId(activity, "g1_sdk_webview_content_layout")
        val contentView = View.inflate(activity, layoutId, null)
        headerToolBar =
            contentView.findViewById<RelativeLayout>(ResourceUtils.getResourceId(activity, "rl_container"))
        ivBack = contentView.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_back"))
        ivClose =
            contentView.findViewById<ImageView>(ResourceUtils.getResourceId(context, "iv_close"))
        ivLogo = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))

        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        headerToolBar.visibility = if (params.showToolBar) View.VISIBLE else View.GONE
        // Hidden icons become INVISIBLE, so they keep their space in the toolbar. A hidden toolbar
        // is GONE and takes up no space.
        ivLogo?.visibility = if (params.showLogo) View.VISIBLE else View.INVISIBLE
        ivClose.visibility = if (params.showCloseIcon) View.VISIBLE else View.INVISIBLE
        ivBack.visibility = if (params.showBackIcon) View.VISIBLE else View.INVISIBLE

        flContentView =
            contentView.findViewById<FrameLayout>(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar =
            contentView.findViewById<ProgressBar>(ResourceUtils.getResourceId(context, "pb_progress"))
        setTag(TAG)
        // progressBar must be found before this call because initWebView hands it to the web view.
        // The web view exists only after this call, so addView follows it.
        initWebView()

        flContentView.addView(sdkWebView)

        setContentView(contentView)

        // Loading starts before the dialog is shown. An empty url dismisses the dialog in show().
        loadUrl()

        initDialog()
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().getWebView(activity)
        sdkWebView.setProgressBar(progressBar)
        // Page scripts reach this GlobalJSMethod, bound to the same web view, under the name
        // sdkCtrl.
        val jsMethod: SDKJSMethod = GlobalJSMethod()
        jsMethod.setWebView(sdkWebView)
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun loadUrl() {
        if (StringVerifyUtil.isEmpty(url)) {
            return
        }
        sdkWebView.loadUrl(url)
    }

    private fun showCallback() {
        val showWebViewCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW) as? ShowViewCallback
        showWebViewCallback?.onViewShow()
    }

    /**
     * The dialog closes first, then the callback fires, and the web view is destroyed last.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback()
        destroyWebView()
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v.id) {
            // Back walks the web view history first and closes the dialog only when there is no
            // page to go back to.
            ivBack.id -> {
                if (sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    dismiss()
                }
            }
            ivClose.id -> dismiss()
        }
    }

    override fun show() {
        if (StringVerifyUtil.isEmpty(url)) {
            dismiss()
            return
        }
        super.show()
        showCallback()
    }

}
