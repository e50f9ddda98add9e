/*
 * Asks the player for an age bracket and reports the result through AgeClassificationCallback.
 * show checks the activity, records a UI-show event and opens a radio-group dialog. The checked
 * button decides whether the callback fires at once or a follow-up dialog opens first. Every
 * choice is also logged as a custom_age_classification event.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity

import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

import java.util.HashMap

class AgeClassificationDialog(
    private val activity: Activity,
    private val callback: AgeClassificationCallback
) {
    private fun showAgeClassification(activity: Activity) {
        CommonDialogManager.showAgeClassificationDialog(
            activity
        ) { group ->
            val tag: String
            // Each branch compares the checked id with ids looked up by resource name. If none
            // matches, for example when no button is checked, no callback fires, but the event tag
            // still falls through to adult_age.
            val rbId = group.checkedRadioButtonId
            if (rbId == ResourceUtils.getResourceId(
                    activity, "rb_under_age"
                )
            ) {
                showUnderAgeDialog(activity, callback)
                tag = "under_required_age"
            } else if (rbId == ResourceUtils.getResourceId(
                    activity, "rb_between_age"
                )
            ) {
                // This path decides only after the follow-up dialog, whose confirm and cancel
                // handlers log their own parent-agreement events before calling back.
                showBetweenAgeDialog(activity, callback)
                tag = "need_parent_agreement_age"
            } else {
                if (rbId == ResourceUtils.getResourceId(
                        activity, "rb_above_age"
                    )
                ) {
                    callback.satifyRequiredAge()
                }
                tag = "adult_age"
            }
            RiverDataMonitor.getInstance().trackEvent("custom_age_classification", tag, HashMap<String, String>(0))
        }
    }

    private fun showUnderAgeDialog(
        activity: Activity, callback: AgeClassificationCallback
    ) {
        // Only a confirm listener is passed here, and it always reports underRequiredAge.
        CommonDialogManager.showUnderAgeDialog(
            activity, object : CommonDialogManager.IConfirmListener {
                override fun onConfirm() {
                    callback.underRequiredAge()
                }
            })
    }

    fun show() {
        // When the activity fails CommonUtils.isValidActivity, this call neither tracks, shows a
        // dialog nor reaches the callback.
        if (CommonUtils.isValidActivity(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(this)
            showAgeClassification(activity)
        }
    }

    private fun showBetweenAgeDialog(
        activity: Activity, callback: AgeClassificationCallback
    ) {
        CommonDialogManager.showBetweenAgeDialog(
            activity, object : CommonDialogManager.IConfirmListener {
                override fun onConfirm() {
                    RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "with_parent_agreement", HashMap<String, String>(0))
                    callback.satifyRequiredAge()
                }
            }, object : CommonDialogManager.ICancelListener {
                override fun onCancel() {
                    RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "without_parent_agreement", HashMap<String, String>(0))
                    callback.underRequiredAge()
                }
            }
        )
    }
}
