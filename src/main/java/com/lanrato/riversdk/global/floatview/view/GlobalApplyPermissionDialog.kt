/*
 * Shows a permission request dialog built from a layout looked up by name at runtime. It has a
 * close icon, a commit button and an underlined "never show" text. Each tap is tracked, dismisses
 * the dialog, and then calls exactly one listener method chosen by which view was tapped.
 */
package com.lanrato.riversdk.global.floatview.view

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * 描述: 显示权限申请窗口
 *
 */
class GlobalApplyPermissionDialog(context: Context, private val listener: OnBtnClickListener) :
    BaseDialog(context),
    View.OnClickListener {

    private val ivClose: ImageView
    private val btnCommit: Button
    private val tvNeverShow: TextView

    init {
        val inflate = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(
                context,
                "g1_sdk_floatview_apply_permission_dialog"
            ),
            null
        )
        setContentView(inflate)

        ivClose = inflate.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        btnCommit = inflate.findViewById(ResourceUtils.getResourceId(context, "btn_commit"))

        tvNeverShow =
            inflate.findViewById(ResourceUtils.getResourceId(context, "tv_never_show"))
        // Assigning flags replaces every existing paint flag, so anti-aliasing is switched back on
        // in the next line.
        tvNeverShow.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvNeverShow.paint.isAntiAlias = true

        ivClose.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        tvNeverShow.setOnClickListener(this)

        // Taps outside the dialog do nothing, so outside touches never produce a listener call.
        this.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {

        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog does not stack it over this one.
        this.dismiss()
        if (v == ivClose) {
            listener.onCancel()
        } else if (v == btnCommit) {
            listener.onConfirm()
        } else if (v == tvNeverShow) {
            listener.onNeverShow()
        }
    }
}
