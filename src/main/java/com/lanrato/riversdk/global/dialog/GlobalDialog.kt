/*
 * Builds and shows the SDK's global-edition dialogs by overriding the DefaultDialog hooks. Each
 * method looks up its layouts, views and texts by resource name through ResourceUtils, fills a
 * MaterialDialog or a dedicated dialog class, and shows it at once. Button handlers first call the
 * caller's listener, if one was given, and then dismiss the dialog, so caller code runs while the
 * dialog is still up. No state is kept between calls, so every call creates and shows a new
 * dialog.
 */
package com.lanrato.riversdk.global.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.dialog.DefaultDialog
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.util.NotificationUtil
import com.lanrato.riversdk.core.view.MaterialDialog
import com.lanrato.riversdk.global.firebase.GlobalNoticePermDialog
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.dialog.RefusePrivacyDialog

/**
 * Global包各种Dialog展示逻辑封装类
 */
class GlobalDialog : DefaultDialog() {


    /**
     * 展示年龄分类弹窗
     *
     * @param activity 上下文对象
     */
    override fun showAgeClassificationDialog(
        activity: Activity?,
        confirmListener: ((RadioGroup) -> Unit)?
    ) {
        val materialDialog = MaterialDialog(activity)
        materialDialog?.apply {
            // The content comes from a layout looked up by name, so the layout must contain a
            // RadioGroup whose id is named rg_age.
            val contentView: View = LayoutInflater.from(activity)
                .inflate(
                    ResourceUtils.getLayoutId(
                        activity,
                        "g1_sdk_age_classification_dialog_layout"
                    ),
                    null
                )

            val rgAge = contentView.findViewById<RadioGroup>(
                ResourceUtils.getResourceId(
                    activity,
                    "rg_age"
                )
            )

            setContentView(contentView)

            // The whole RadioGroup is passed to the caller rather than a chosen age, so the caller
            // reads the checked button itself; with a null listener the button only closes the
            // dialog.
            setPositiveButton(
                ResourceUtils.getStringId(
                    activity,
                    "g1_sdk_dialog_confirm_btn_text"
                )
            ) { v ->
                confirmListener?.let {
                    confirmListener(rgAge)
                }
                dismiss()
            }

            show()

        }
    }

    /**
     * 需征得家长同意的年龄段提示框
     */
    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    ) {

        val materialDialog = MaterialDialog(activity)
        materialDialog?.apply {

            // A shared tip layout is reused here, and its title and message views are filled from
            // string resources, so that layout must keep views named tv_title and tv_message.
            val contentView: View = LayoutInflater.from(activity)
                .inflate(
                    ResourceUtils.getLayoutId(
                        activity,
                        "r1_sdk_tip_dialog_content_layout"
                    ),
                    null
                )
            val tvTitle = contentView.findViewById<TextView>(
                ResourceUtils.getResourceId(
                    activity,
                    "tv_title"
                )
            )
            tvTitle.text = ResourceUtils.getString(activity, "g1_sdk_dialog_notice")

            val tvContent = contentView.findViewById<TextView>(
                ResourceUtils.getResourceId(
                    activity,
                    "tv_message"
                )
            )
            tvContent.text = ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement")

            setContentView(contentView)
            // Yes and No each call their own listener and then dismiss; closing the dialog any
            // other way calls neither listener.
            setPositiveButton(
                ResourceUtils.getStringId(
                    activity,
                    "g1_sdk_yes"
                )
            ) { v ->
                confirmListener?.onConfirm()
                materialDialog?.dismiss()
            }
            setNegativeButton(
                ResourceUtils.getStringId(
                    activity,
                    "g1_sdk_no"
                )
            ) { v ->
                cancelListener?.onCancel()
                materialDialog?.dismiss()
            }
            show()
        }
    }

    override fun showPermissionDialog(activity: Activity?) {
        // The title, content and button text all come from string resources and are carried to the
        // dialog in one params object.
        val params = NoticePermissionDialog.DialogParams()
        params.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title")
        params.content =
            ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content")
        params.comfirmText =
            ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text")
        val noticePermDialog = GlobalNoticePermDialog(activity, params)
        // The listener is set on the same params instance the dialog was given, after the dialog
        // was created; cancel is deliberately a no-op.
        params.onBtnClickListener = object : OnBtnClickListener() {
            override fun onConfirm() {
                // Confirm sends the user to the system notification settings, where notification
                // permission can be granted.
                NotificationUtil.openNotificationSettins(activity)
            }

            override fun onCancel() {}
        }
        noticePermDialog.show()
    }

    override fun showRefusePrivacyDialog(
        activity: Activity?,
        content: String?,
        clickListener: OnBtnClickListener?
    ) {
        // With a null activity nothing is shown and the click listener is never called.
        activity?.let {
            val refuseDialog: RefusePrivacyDialog
            // Wraps the caller's listener so a null listener is tolerated; each button click is
            // forwarded unchanged.
            refuseDialog = RefusePrivacyDialog(activity, content, object : OnBtnClickListener() {
                override fun onCancel() {
                    clickListener?.onCancel()
                }

                override fun onConfirm() {
                    clickListener?.onConfirm()
                }

            })
            refuseDialog.show()
        }

    }

    /**
     * 显示年龄不足的提示框
     *
     * @param activity 上下文对象
     */
    override fun showUnderAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?
    ) {
        val materialDialog = MaterialDialog(activity)
        materialDialog?.apply {
            // Title and message are set by resource id here, with no custom layout, unlike the age
            // classification and parental consent dialogs.
            setTitle(
                ResourceUtils.getStringId(
                    activity,
                    "g1_sdk_dialog_notice"
                )
            )
            setMessage(
                ResourceUtils.getStringId(
                    activity,
                    "g1_sdk_cant_continue_game"
                )
            )
            setPositiveButton(
                ResourceUtils.getStringId(
                    activity,
                    "g1_sdk_dialog_confirm_btn_text"
                )
            ) { v ->
                confirmListener?.onConfirm()
                dismiss()
            }

            show()
        }
    }

    /**
     * 显示需要写入用户信息的弹窗
     *
     * @param activity 上下文对象
     */
    override fun showWriteUserInfoDialog(activity: Activity?) {
        val materialDialog = MaterialDialog(activity)
        materialDialog?.apply {
            setTitle(ResourceUtils.getString(activity, "g1_sdk_tip"))
            setMessage(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"))

            // The button text is passed as a resolved string here, not a resource id as in the
            // other dialogs.
            setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_write")) { v ->
                if (activity != null) {
                    GlobalLoginManager.openWriteUserInfoPage(activity)
                }
                // The dialog is dismissed even when the activity is null and no page was opened.
                dismiss()

            }

            show()
        }
    }
}
