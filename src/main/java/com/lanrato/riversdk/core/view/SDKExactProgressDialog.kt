/*
 * Shows a non-cancelable dialog holding a progress bar. Callers drive it through updateProgress
 * and close it with hideDialog, and the bar starts at 0.
 */
package com.lanrato.riversdk.core.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * 带具体进度值的进度条弹窗
 */
class SDKExactProgressDialog(val mActivity: Activity) : BaseDialog(mActivity) {

    private val TAG = "SDKExactProgressDialog"

    /**
     * 进度条进度
     */
    private var mProgressBar: SDKProgressBar? = null

    init {
        setBackgroundAlpha(0.4f)
        // Not cancelable, so the back key does not close it; hideDialog is the way to close it.
        setCancelable(false)
        val view: View = LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_exact_progress"), null)
        setContentView(view)
        mProgressBar = view.findViewById(ResourceUtils.getResourceId(mActivity, "r1_sdk_progress_bar"))
        mProgressBar?.setProgress(0)
    }

    val activity: Activity
        get() = mActivity

    /**
     * 显示当前弹窗
     */
    fun showDialog() {
        if (CommonUtils.isValidActivity(mActivity)) {
            show()
        }
    }

    /**
     * 隐藏当前弹窗
     */
    fun hideDialog() {
        // Dismisses only while showing, so calling it twice or before showDialog does nothing.
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * 设置进度条颜色
     */
    fun setProgressColor(color: String) {
        mProgressBar?.setProgressLoadingColor(color)
    }

    /**
     * 设置进度显示
     */
    fun updateProgress(progress: Int) {
        // No clamping is done here; the value goes to SDKProgressBar unchanged.
        mProgressBar?.setProgress(progress)
    }
}
