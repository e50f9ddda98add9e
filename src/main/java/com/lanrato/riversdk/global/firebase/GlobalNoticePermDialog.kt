/*
 * Shows the push-notification permission dialog, built on NoticePermissionDialog. The constructor
 * dims the screen behind the dialog. initView inflates a layout found by resource name, binds the
 * inherited view fields and makes this dialog the click listener for the close icon and the commit
 * button. It then widens the content area when the title would not fit its default width.
 */
package com.lanrato.riversdk.global.firebase

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog

/**
 * 全球sdk的推送通知权限申请窗口UI
 */
class GlobalNoticePermDialog(context: Context?, params: NoticePermissionDialog.DialogParams?) :
    NoticePermissionDialog(context, params), View.OnClickListener {

    private val TAG: String = "GlobalNoticePermDialog"

    /**
     * Dims what is behind the dialog to 40% darkness.
     */
    init {
        val lp = window?.attributes
        lp?.dimAmount = 0.4f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Measures the title in pixels at the g1_sp_18 text size and compares it with the g1_dp_205
     * width. If the title is 600 px wide and the content is 410 px wide, the content width becomes
     * 600 plus 5 dp in pixels.
     */
    private fun adaptTitleTooLong(contentView: RelativeLayout) {
        if (StringVerifyUtil.isNotEmpty(mParams.title)) {
            val p = Paint()
            p.textSize = context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_sp_18")).toFloat()
            val titleLen = p.measureText(mParams.title)
            val contentWidth = context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_dp_205"))
            // Widen the content area when the title does not fit
            if (titleLen > contentWidth) {
                LogHelper.d(TAG, "adaptTitleTooLong titleLen:$titleLen contentWidth:$contentWidth")
                val params = contentView.layoutParams
                params.width = titleLen.toInt() + DisPlayUtil.dip2px(mContext, 5f)
                contentView.layoutParams = params
            }
        }
    }

    /**
     * Binds the views by their resource names before listeners are attached, and runs the title
     * check last because it needs rl_content.
     */
    override fun initView() {
        val activityContent = LayoutInflater.from(mContext)
            .inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_notice_permission_dialog"), null)
        setContentView(activityContent)

        tvContent = activityContent.findViewById(
            ResourceUtils.getResourceId(
                mContext,
                "tv_content"
            )
        )
        tvTitle = activityContent.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"))
        btnCommit = activityContent.findViewById(
            ResourceUtils.getResourceId(
                mContext,
                "btn_commit"
            )
        )
        ivCancel = activityContent.findViewById(
            ResourceUtils.getResourceId(
                mContext,
                "iv_close_btn"
            )
        )
        ivNoticeIcon = activityContent.findViewById(
            ResourceUtils.getResourceId(
                mContext,
                "iv_notice_icon"
            )
        )
        // Clicks on the close icon and the commit button are handled by this dialog's onClick.
        ivCancel.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        val rlContent = activityContent.findViewById<RelativeLayout>(ResourceUtils.getResourceId(mContext, "rl_content"))
        adaptTitleTooLong(rlContent)
    }
}
