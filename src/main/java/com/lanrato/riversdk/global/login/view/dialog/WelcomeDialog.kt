/*
 * Short welcome shown at the top of the screen after a login, greeting the logged-in account. It
 * closes itself after a moment and then tells its FinishCallback. Its window alpha comes from the
 * showWelcomeDialog setting (meta-data RiverSDK.WelcomeDialogAlpha, default "1").
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.model.GlobalUserInformation

class WelcomeDialog(private val activity: Activity, private val finishCallback: FinishCallback?) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {

    interface FinishCallback {
        fun onFinished()
    }

    init {
        val contentView = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_welcome_dialog_layout"), null)
        val tvWelcome = contentView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_welcome"))
        // The display name is preferred; without one the login account is greeted.
        val displayName = GlobalUserInformation.getDisplayName()
        val name = if (StringVerifyUtil.isNotEmpty(displayName)) displayName else UserInformation.getInstance().loginAccount
        tvWelcome?.text = ResourceUtils.getString(activity, "g1_sdk_welcome_tip", name)
        setContentView(contentView)
        setCanceledOnTouchOutside(false)
        window?.let {
            it.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            val alpha = GlobalUserInformation.getRiverSDKSettings(activity).showWelcomeDialog?.toFloatOrNull() ?: 1f
            it.attributes = it.attributes.apply { this.alpha = alpha }
        }
        setOnDismissListener { finishCallback?.onFinished() }
        setTag(TAG)
    }

    override fun show() {
        super.show()
        Handler(Looper.getMainLooper()).postDelayed({
            if (isShowing && CommonUtils.isValidActivity(activity)) {
                dismiss()
            }
        }, SHOW_MILLIS)
    }

    companion object {
        const val TAG = "WelcomeDialog"
        private const val SHOW_MILLIS = 2000L
    }
}
