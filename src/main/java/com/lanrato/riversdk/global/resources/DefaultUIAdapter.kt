/*
 * Default UI strategy that supplies the theme color resource name and shows the login error
 * dialog. The confirm button carries the given link, with public parameters added, and an
 * openWebview action. The cancel button carries only confirm text. When the dialog asks to open a
 * link, the companion's openLink chooses between the browser and the in-app web view.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.ContentParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.customdialog.model.TitleParams
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

open class DefaultUIAdapter : UIAdapter() {

    /**
     * This is a resource name, not a color value, so callers must resolve it through the resource
     * lookup.
     */
    override val skinColorRes: String
        get() = "g1_sdk_theme_color"

    override fun showLoginErrorDialog(
        activity: Activity,
        msg: String,
        btnText: String,
        link: String
    ) {
        val titleParams = TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
        val contentParams = ContentParams().setText(msg)
        // putPublicParams2URL runs while the dialog is being built, so the URL stored in the
        // button already holds the public parameters.
        val confirmBtnParams =
            BtnParams().setText(btnText).setLink(GlobalWebViewUtil.putPublicParams2URL(link)).setAction("openWebview")
        val cancelBtnParams = BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
        val dialogParams = DialogParams()
            .setTitleParams(titleParams)
            .setContentParams(contentParams)
            .setConfirmBtnParams(confirmBtnParams)
            .setCancelBtnParams(cancelBtnParams)
        // The callback passes the activity, URL and browser flag straight to openLink and adds no
        // logic of its own.
        CustomDialog(activity, dialogParams)
            .setOpenLinkAction { linkActivity, url, useBrowser ->
                openLink(
                    linkActivity,
                    url,
                    useBrowser
                )
            }.show()
    }

    companion object {
        /**
         * When useBrowser is true the URL goes to the system browser. When it is false it opens in
         * the SDK web view with a null third argument.
         */
        private fun openLink(activity: Activity, url: String, useBrowser: Boolean) {
            if (useBrowser) {
                WebViewUtil.openBrowser(activity, url)
            } else {
                GlobalWebViewUtil.openWebView(activity, url, null)
            }
        }
    }
}
