/*
 * Builds a full-screen web overlay for an activity. It inflates a layout with a toolbar (back,
 * close and logo buttons), a progress bar and a content frame, then takes a pooled web view,
 * places it in that frame, attaches a client and hands the data bundle to the JS bridge. The
 * constructor must inflate before any view lookup, and must set flContentView and progressBar
 * before initWebView runs. Back and close taps navigate or finish the activity. The logo turns on
 * log saving on a long press and starts one guarded log upload after five taps.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.log.LogStrategy
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.Task
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener
import com.lanrato.riversdk.core.util.ScreenAdaptUtil
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient

internal open class GlobalWebContentView : IContentView {
    private val TAG = "GlobalWebContentView"
    private val toolBar: RelativeLayout
    private val ivBack: ImageView
    private val ivClose: ImageView
    private val ivLogo: ImageView
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    private var clickLogoTime = 0
    /**
     * True while a log upload is running. salvageLog sets it, and the listener's stop, finish and
     * error callbacks clear it, so only one upload runs at a time.
     */
    private var uploadFlag: Boolean = false

    constructor(activity: Activity, dataBundle: DataBundle) : super(activity, dataBundle) {
        tag = "GlobalWebContentView"
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        layoutParams = params
        setBackgroundColor(Color.parseColor("#80000000"))
        // Inflates into this view itself, so the findViewById calls below only work after this
        // line.
        View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this)
        toolBar = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
        ivBack = findViewById(ResourceUtils.getResourceId(context, "iv_back"))
        ivClose = findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivLogo = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        if (null != ivLogo) {
            ivLogo.setImageResource(ResourceUtils.getDrawableId(this.activity, "g1_sdk_icon"))
        }
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivLogo.setOnClickListener(this)
        // A long press on the logo switches log saving on
        ivLogo.setOnLongClickListener(View.OnLongClickListener {
            LogHelper.saveLogMode(mActivity, 1)
            LogHelper.d(TAG, "成功开启log！")
            true
        })
        // The logo is shown only when the showSDKLogo setting is exactly "1". Any other value,
        // including null, hides it but keeps its space in the toolbar.
        if (!(SDKInformation.getInstance().getRiverSDKSettings(activity).showSDKLogo == "1")) {
            ivLogo.setVisibility(INVISIBLE)
        }
        toolBar.setTag("NavigationContainer")
        if (options.isHideToolbar) {
            toolBar.setVisibility(GONE)
        }
        flContentView = findViewById<FrameLayout>(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        // The web view must exist before initWebView uses it, and the JS bridge gets the bundle
        // only after the view is set up.
        createSDKWebView()
        initWebView()
        sdkJSMethod.setExtraData(dataBundle)
    }

    /**
     * Uploads the saved logs at most once at a time; a second call while uploadFlag is set only
     * logs a warning. On success it clears the uploaded file by the task's path and stops the task
     * handler.
     */
    private fun salvageLog() {
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        LogStrategy.uploadLog(object : TaskHandlerListener {
            override fun onReady(task: Task) {
                Log.i(TAG, "salvageLog onReady task=" + task.getName())
            }

            override fun onStart(task: Task) {
                Log.i(TAG, "salvageLog onStart ttask=" + task.getName())
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.i(TAG, "salvageLog onProgress completedSize=$completedSize totalSize=$totalSize")
            }

            override fun onStop(task: Task) {
                uploadFlag = false
                Log.i(TAG, "salvageLog onStop task=" + task.getName())
            }

            override fun onFinished(task: Task) {
                Log.i(TAG, "salvageLog onFinished task=" + task.getName())
                uploadFlag = false
                LogStrategy.clear(task.getFilePath())
                task.getHandler().stop()
            }

            override fun onError(code: Int, task: Task, e: Exception) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=$code")
                Log.e(TAG, "salvageLog onError task=" + task.getName())
                Log.e(TAG, "salvageLog onError Exception=$e")
            }
        })
    }


    override fun addChild(view: View?) {
        if (null != view) {
            flContentView.addView(view)
        }
    }

    override fun createSDKWebView() {
        // Takes a view from the shared pool keyed by the bundle's WEBVIEW_TAG string, or by an
        // empty key when the bundle or the entry is missing.
        sdkWebView = WebViewPool.getInstance().getWebView(
            mActivity, dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        )
    }

    protected open fun initWebView() {
        sdkWebView.setProgressBar(progressBar)
        // Transparent mode clears the backgrounds of the web view, its container and this overlay.
        // Otherwise the notch area is filled white.
        if (options.isTransparent) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(
                Color.TRANSPARENT
            )
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            ScreenAdaptUtil.fillNorchAreaWhiteColor(mActivity, this)
        }
        sdkWebView.setWebviewScroolCallback(this)
        initJSData()
        // The web view joins the frame before its client is attached, and the client also gets a
        // reference back to the same web view.
        flContentView.addView(sdkWebView)
        val client: SDKWebViewClient = GlobalWebViewClient(mActivity)
        sdkWebView.webViewClient = client
        client.setSDKWebView(sdkWebView)
    }

    override fun onBackPressed() {
        if (sdkWebView == null) return
        // The web view first decides whether a dialog takes the back press; if the callback
        // reports true, nothing else happens. Otherwise history goes back one page, or, with no
        // history, the activity finishes only when isBackToFinish is set.
        sdkWebView.canHideDialog { shouldTerminate ->
            if (shouldTerminate) return@canHideDialog
            if (null != sdkWebView && sdkWebView.canGoBack()) {
                sdkWebView.goBack()
            } else if (CommonUtils.isValidActivity(activity)) {
                if (options.isBackToFinish) {
                    activity.finish()
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Every click is tracked first, then matched by identity against the three toolbar views.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v == ivBack) {
            onBackPressed()
        } else if (v == ivClose) {
            if (null != mActivity) {
                mActivity.finish()
            }
        } else if (v == ivLogo) {
            // Tapping the logo five times uploads the saved logs
            clickLogoTime++
            if (clickLogoTime == 5) {
                // The counter resets even when an upload is already running, so taps 5 and 10 each
                // call salvageLog.
                salvageLog()
                clickLogoTime = 0
            }
        }
    }
}
