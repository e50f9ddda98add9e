/*
 * Asks the player who refused the privacy agreement to confirm: confirm keeps the refusal, cancel
 * goes back to the agreement. The message is the given text, or the default refusal tip.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams

/**
 * Each call to show builds a new CommonDialog. The caller's listener decides what confirming or
 * cancelling leads to.
 */
class RefusePrivacyDialog(
    private val activity: Activity,
    private val content: String?,
    private val listener: OnBtnClickListener
) {
    fun show() {
        // Null or empty content falls back to the default refusal tip string.
        val message = if (StringVerifyUtil.isNotEmpty(content)) content!!
        else ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
        val dialog = CommonDialog(activity)
        dialog.setTitleContent(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
            .setMessageContent(message)
            .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
            .setCancelContent(ResourceUtils.getString(activity, "g1_sdk_cancel_text"))
            .setConfirmListener(object : DialogParams.IConfirmListener {
                override fun onConfirm() {
                    // In both button handlers the dialog is dismissed first, and only then is the
                    // listener called.
                    dialog.dismiss()
                    listener.onConfirm()
                }
            })
            .setCancelListener(object : DialogParams.ICancelListener {
                override fun onCancel() {
                    dialog.dismiss()
                    listener.onCancel()
                }
            })
        // With cancelling disabled, the back key cannot dismiss the dialog. Only the two buttons
        // close it, and each makes exactly one listener call.
        dialog.setCancelable(false)
        dialog.show()
    }
}
