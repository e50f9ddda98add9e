/*
 * Review invitation: title and content from the config's showInfo. Confirm opens the config's good
 * link through the game's ReviewDialogListener; either button closes the dialog. Showing it is
 * reported to the server (appScore/collectData) with the triggering event.
 */
package com.lanrato.riversdk.core.review.view

import android.app.Activity
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.view.MaterialDialog

class GameReviewDialog(private val activity: Activity?, private val params: DialogParams?) {

    fun show() {
        if (activity == null || params == null) {
            return
        }
        val dialog = MaterialDialog(activity)
        dialog.setTitle(params.showInfo?.title ?: "")
            .setMessage(params.showInfo?.content ?: "")
            .setNegativeButton(params.showInfo?.cancelText ?: "Cancel") { dialog.dismiss() }
            .setPositiveButton(params.showInfo?.confirmText ?: "OK") {
                dialog.dismiss()
                val url = params.content?.goodUrl
                if (!url.isNullOrEmpty()) {
                    GameReviewManager.getInstance().reviewDialogListener?.openBrowserWithSession(activity, url)
                }
            }
        dialog.show()
        GameReviewManager.getInstance().reportReviewDialogShow(activity, params.eventName, params.eventValue)
    }
}
