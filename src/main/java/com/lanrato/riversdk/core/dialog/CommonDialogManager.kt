/*
 * A process-wide singleton that implements ICommonDialog by forwarding every call, with the same
 * arguments, to a replaceable delegate that starts out as a DefaultDialog. Callers always show
 * dialogs through this object, while setCommonDialog decides which implementation actually builds
 * them, so a host can change the dialogs without touching call sites. Each forward uses a safe
 * call, so a null delegate turns every show method into a silent no-op. The two nested listener
 * interfaces are the callback types that the confirm and cancel parameters across ICommonDialog
 * use.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup

import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.customdialog.IOpenUrlAction
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog

/**
 * SDK通用弹窗类管理
 */
object CommonDialogManager : ICommonDialog {

    /**
     * Target of every forwarded call. It holds a DefaultDialog until setCommonDialog replaces it.
     */
    private var delegate : ICommonDialog? = DefaultDialog()

    /**
     * Affects every call made after it. Passing null disables all dialogs rather than restoring
     * DefaultDialog. Passing a subclass of the open DefaultDialog overrides only the chosen
     * dialogs.
     */
    fun setCommonDialog(commonDialog: ICommonDialog?) {
        delegate = commonDialog
    }

    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((RadioGroup) -> Unit)?) {
        delegate?.showAgeClassificationDialog(activity,confirmListener)
    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: IConfirmListener?,
        cancelListener: ICancelListener?
    ) {
        delegate?.showBetweenAgeDialog(activity, confirmListener, cancelListener)
    }

    override fun showCustomDialog(activity: Activity?, dialogParams: DialogParams?, action: IOpenUrlAction?) {
        delegate?.showCustomDialog(activity, dialogParams, action)
    }

    override fun showGameReviewEmptyDialog(activity: Activity?, msg: String) {
        delegate?.showGameReviewEmptyDialog(activity, msg)
    }

    override fun showGameReviewResultDialog(activity: Activity?, msg: String) {
        delegate?.showGameReviewResultDialog(activity, msg)
    }

    /**
     * Unlike most methods here, it takes a Context rather than an Activity and passes it on
     * unchanged.
     */
    override fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        delegate?.showLackPermissionDialogIfNeed(context, themeColor, type, text, buttonText)
    }

    /**
     * DefaultDialog does not override this method, so with the initial delegate the empty
     * interface default runs and nothing is shown.
     */
    override fun showPermissionDialog(activity: Activity?) {
        delegate?.showPermissionDialog(activity)
    }

    override fun showPurchaseErrorDialog(
        activity: Activity?,
        params: PurchaseErrorTipDialog.DialogParams
    ) {
        delegate?.showPurchaseErrorDialog(activity, params)
    }

    override fun showRefusePrivacyDialog(
        activity: Activity?,
        content: String?,
        clickListener: OnBtnClickListener?
    ) {
        delegate?.showRefusePrivacyDialog(activity, content, clickListener)
    }

    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: OnBtnClickListener?
    ) {
        delegate?.showResupplyDialog(activity, contentResId, confirmTextResId, cancelTextResId, listener)
    }

    override fun showReviewDialog(
        activity: Activity?,
        params: com.lanrato.riversdk.core.score.view.DialogParams?
    ) {
        delegate?.showReviewDialog(activity, params)
    }

    override fun showUnderAgeDialog(activity: Activity?, confirmListener: IConfirmListener?) {
        delegate?.showUnderAgeDialog(activity, confirmListener)
    }

    override fun showUpgradeDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: IConfirmListener?
    ) {
        delegate?.showUpgradeDialog(activity, title, content, confirmText, confirmListener)
    }

    /**
     * As with showPermissionDialog, the initial delegate falls through to the empty interface
     * default.
     */
    override fun showWriteUserInfoDialog(activity: Activity?) {
        delegate?.showWriteUserInfoDialog(activity)
    }

    /**
     * DefaultDialog calls onConfirm only from the upgrade dialog's positive button. The
     * age-related methods that accept this listener are empty there.
     */
    interface IConfirmListener{
        fun onConfirm()
    }

    /**
     * Only showBetweenAgeDialog accepts this listener, and DefaultDialog never invokes it.
     */
    interface ICancelListener {
        fun onCancel()
    }

}
