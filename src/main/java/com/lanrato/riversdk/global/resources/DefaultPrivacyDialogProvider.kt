/*
 * Default privacy-dialog strategy: it builds a GlobalPrivacyDialog wired to the caller's listener
 * and always asks for the reject dialog.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity

import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog

open class DefaultPrivacyDialogProvider : PrivacyDialogProvider() {
    /**
     * A new dialog is built on every call, and nothing is cached.
     */
    override fun getPrivacyDialog(activity:Activity, listener: OnBtnClickListener): BaseDialog = GlobalPrivacyDialog(activity, listener)

    override fun needShowRejectPrivacyDialog() = true
}
