/*
 * Shows a cancelable message dialog with one confirm button, built from a layout looked up by
 * name. Callers set the message and button text, then call showDialog.
 */
package com.lanrato.riversdk.core.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * 消息提示弹窗，支持自行修改确认按钮文案
 */
class MsgTipDialog(val mActivity: Activity) : BaseDialog(mActivity) {

    private val TAG = "MsgTipDialog"

    private var mMsgTv: TextView? = null

    private var mConfirmBtn: Button? = null

    /**
     * Views are found by resource name at construction, so the setters work before or after
     * showing. If a lookup yields no view, the field stays null and its setter does nothing.
     */
    init {
        setBackgroundAlpha(0.4f)
        setCancelable(true)
        val view: View = LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_msg_tip"), null)
        setContentView(view)
        mMsgTv = view.findViewById(ResourceUtils.getResourceId(mActivity, "tv_sdk_dialog_msg_content"))
        mConfirmBtn = view.findViewById(ResourceUtils.getResourceId(mActivity, "btn_dialog_confirm"))
        mConfirmBtn?.setOnClickListener { dismiss() }
    }

    /**
     * 显示当前弹窗
     */
    fun showDialog() {
        // Shows only when CommonUtils.isValidActivity accepts the activity; otherwise the call
        // does nothing.
        if (CommonUtils.isValidActivity(mActivity)) {
            show()
        }
    }

    /**
     * 设置确认按钮文案
     */
    fun setConfirmBtnText(text: String) {
        mConfirmBtn?.text = text
    }

    /**
     * 设置消息内容
     */
    fun setMsg(msg: String?) {
        mMsgTv?.text = msg
    }
}
