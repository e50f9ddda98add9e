/*
 * Shows a brief success message as a dialog. The init block inflates a layout looked up by
 * resource name and keeps its container and message views. The setters restyle those views.
 * showDialog shows the dialog and schedules its own dismissal two seconds later.
 */
package com.lanrato.riversdk.core.score.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog

class GameFeedbackSucDialog(val mActivity: Activity) : BaseDialog(mActivity) {
    private var mContainLayout: ViewGroup? = null
    private var mMsgTv: TextView? = null
    /**
     * Bound to the main looper, so the delayed dismiss always runs on the UI thread, whichever
     * thread calls showDialog.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    init {
        setBackgroundAlpha(0.8f)
        setCancelable(true)
        val rootView = LayoutInflater.from(mActivity)
            .inflate(
                ResourceUtils.getLayoutId(mActivity, "r1_sdk_feedback_success_layout"),
                null
            )
        setContentView(rootView)
        // findViewById returns null when the id is absent from the layout, which is why every
        // setter checks these fields before use.
        mContainLayout = rootView.findViewById(
            ResourceUtils.getResourceId(
                mActivity, "complain_success_layout"
            )
        )
        mMsgTv = rootView.findViewById(
            ResourceUtils.getResourceId(mActivity, "tv_success_tip")
        )
    }

    fun setBackgroundResource(@DrawableRes resid: Int) {
        if (null != mContainLayout) {
            mContainLayout!!.setBackgroundResource(resid)
        }
    }

    fun setMsg(msg: String) {
        if (null != mMsgTv) {
            mMsgTv!!.text = msg
        }
    }

    fun setMsgColor(color: Int) {
        if (null != mMsgTv) {
            mMsgTv!!.setTextColor(color)
        }
    }

    fun showDialog() {

        // For an invalid activity nothing is shown and no dismissal is posted.
        if (CommonUtils.isValidActivity(mActivity)) {
            val dialog: BaseDialog = this
            show()
            handler.postDelayed({ dialog.dismiss() }, DELAY_TIME)
        }
    }

    companion object {
        /**
         * Milliseconds the dialog stays visible before the posted dismiss runs.
         */
        private const val DELAY_TIME = 2000L
    }
}
