/*
 * Contract for privacy-dialog strategies: build the dialog around a click listener, and say
 * whether to show the reject dialog.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity

import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.view.BaseDialog

abstract class PrivacyDialogProvider : ResourceStrategy() {
    abstract fun needShowRejectPrivacyDialog(): Boolean

    abstract fun getPrivacyDialog(activity:Activity, listener: OnBtnClickListener): BaseDialog
}
