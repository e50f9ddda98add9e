/*
 * Contract for every dialog that CommonDialogManager can show; DefaultDialog is the built-in
 * implementation and setCommonDialog installs others. Most methods are abstract, so an implementer
 * must provide them all. showPermissionDialog and showWriteUserInfoDialog have empty default
 * bodies and may be left out. Activities, listeners and most params are nullable, so
 * implementations have to handle null. Two different DialogParams types appear here. The review
 * one is always written fully qualified to keep them apart.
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
 * SDK 通用Dialog 接口类
 */
interface ICommonDialog {


    /**
     * The confirm callback receives the dialog's RadioGroup rather than a plain confirm signal.
     */
    fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((RadioGroup) -> Unit)?)

    fun showBetweenAgeDialog(activity: Activity?, confirmListener: CommonDialogManager.IConfirmListener?, cancelListener: CommonDialogManager.ICancelListener?)

    fun showCustomDialog(activity: Activity?, dialogParams: DialogParams?, action: IOpenUrlAction?)

    fun showGameReviewEmptyDialog(activity: Activity?, msg: String)

    fun showGameReviewResultDialog(activity: Activity?, msg: String)

    fun showLackPermissionDialogIfNeed(context: Context?, themeColor: Int, type: PurchaseErrorTipDialog.Type?, text: String, buttonText: String)

    /**
     * An empty default body, so an implementer that skips this method shows nothing.
     */
    fun showPermissionDialog(activity: Activity?){}

    fun showPurchaseErrorDialog(activity: Activity?, params: PurchaseErrorTipDialog.DialogParams)

    /**
     * 用户拒绝隐私政策弹窗展示
     * @param clickListener 用于接收点击事件
     */
    fun showRefusePrivacyDialog(activity: Activity?, content: String?, clickListener: OnBtnClickListener?)

    /**
     * The three Int parameters are resource ids, which DefaultDialog hands straight to
     * ResupplyDialog's setters.
     */
    fun showResupplyDialog(activity: Activity?, contentResId: Int, confirmTextResId: Int, cancelTextResId: Int, listener: OnBtnClickListener?)

    fun showReviewDialog(activity: Activity?, params: com.lanrato.riversdk.core.score.view.DialogParams?)

    /**
     * 玩家年龄在隐私政策限定值以下
     */
    fun showUnderAgeDialog(activity: Activity?, confirmListener: CommonDialogManager.IConfirmListener?)

    /**
     * SDK 引导游戏更新的弹窗
     * @param title 弹窗标题文案
     * @param content 弹窗内容文案
     * @param confirmText 确定按钮文案
     */
    fun showUpgradeDialog(activity: Activity?, title: String, content: String, confirmText: String, confirmListener: CommonDialogManager.IConfirmListener?)

    /**
     * An empty default body, like showPermissionDialog.
     */
    fun showWriteUserInfoDialog(activity: Activity?){}


}
