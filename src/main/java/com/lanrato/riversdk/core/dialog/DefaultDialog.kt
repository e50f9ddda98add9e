/*
 * Built-in ICommonDialog implementation that CommonDialogManager installs as its initial delegate.
 * Each implemented method builds the matching SDK dialog, configures it through chained setters,
 * and shows it at once, and the caller gets no reference back. The age-classification,
 * refuse-privacy and under-age methods have empty bodies. The permission and write-user-info
 * methods fall back to the interface's empty defaults. Those dialogs therefore appear only when a
 * subclass or replacement delegate supplies them. Link clicks and confirm clicks go through the
 * private helpers at the end of the class.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RadioGroup

import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.IOpenUrlAction
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog
import com.lanrato.riversdk.core.review.view.GameReviewDialog
import com.lanrato.riversdk.core.review.view.GameReviewEmptyDialog
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog
import com.lanrato.riversdk.core.view.MaterialDialog

open class DefaultDialog : ICommonDialog {

    /**
     * Empty: the default delegate shows nothing here and never calls confirmListener.
     */
    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((RadioGroup) -> Unit)? ) {

    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    ) {
        // 外部实现
    }

    override fun showCustomDialog(activity: Activity?, dialogParams: DialogParams?, action: IOpenUrlAction?) {
        // The lambda's activity parameter shadows the method's own parameter, so the link opens
        // from the activity that CustomDialog reports. The outer action only chooses how to open
        // the link.
        CustomDialog(activity, dialogParams)
            .setOpenLinkAction { activity, url, openInOutside ->
                openLink(action, activity, url, openInOutside)
            }
            .setTag("prompt_user_dialog")
            .show()
    }

    override fun showGameReviewEmptyDialog(activity: Activity?, msg: String) {
        GameReviewEmptyDialog(activity, msg).show()
    }

    override fun showGameReviewResultDialog(activity: Activity?, msg: String) {
        GameReviewResultDialog(activity, msg).show()
    }

    /**
     * Shows the tip on every call. This method checks no condition first.
     */
    override fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        PurchaseErrorTipDialog(context, themeColor, type)
            .setText(text)
            .setButtonText(buttonText)
            .show()
    }

    /**
     * Delegates to PurchaseErrorTipDialog's static showDialog instead of building the dialog
     * through chained setters.
     */
    override fun showPurchaseErrorDialog(
        activity: Activity?,
        params: PurchaseErrorTipDialog.DialogParams
    ) {
        PurchaseErrorTipDialog.showDialog(activity, params)
    }

    override fun showRefusePrivacyDialog(
        activity: Activity?,
        content: String?,
        clickListener: OnBtnClickListener?
    ) {

    }

    /**
     * The content and both button labels are passed as resource ids, not strings. The labels and
     * listener are attached in a single setClickListener call.
     */
    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: OnBtnClickListener?
    ) {
        ResupplyDialog(activity)
            .setCanceled(false)
            .setContent(contentResId)
            .setClickListener(confirmTextResId, cancelTextResId, listener)
            .show()
    }

    override fun showReviewDialog(
        activity: Activity?,
        params: com.lanrato.riversdk.core.score.view.DialogParams?
    ) {
        GameReviewDialog(activity, params).show()
    }

    override fun showUnderAgeDialog(activity: Activity?, confirmListener: CommonDialogManager.IConfirmListener?) {

    }

    /**
     * Only a positive button is set, so the listener can receive onConfirm and nothing else. A
     * null listener is tolerated because onConfirmClick uses a safe call.
     */
    override fun showUpgradeDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: CommonDialogManager.IConfirmListener?
    ) {
        MaterialDialog(activity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(confirmText) { view -> onConfirmClick(confirmListener, view) }
            .show()
    }

    /**
     * The clicked view is ignored; only the listener matters.
     */
    private fun onConfirmClick(
        confirmListener: CommonDialogManager.IConfirmListener?,
        view: View?
    ) {
        confirmListener?.onConfirm()
    }

    /**
     * When openInOutside is true the URL goes to the browser, otherwise to the in-app webview. The
     * flag values passed are fixed whatever the URL. If action is null, the click does nothing.
     */
    private fun openLink(
        action: IOpenUrlAction?,
        activity: Activity?,
        url: String,
        openInOutside: Boolean
    ) {
        if (openInOutside) {
            action?.openBrowser(
                activity,
                url,
                true,
                true
            )
        } else {
            action?.openWebview(
                activity,
                url,
                true,
                true,
                null
            )
        }
    }


}
