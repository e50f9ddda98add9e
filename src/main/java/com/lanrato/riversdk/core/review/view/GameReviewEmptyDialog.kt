/*
 * Notice shown when there is nothing to review: the message and one button that closes it.
 */
package com.lanrato.riversdk.core.review.view

import android.app.Activity
import com.lanrato.riversdk.core.view.MaterialDialog

class GameReviewEmptyDialog(private val activity: Activity?, private val msg: String) {

    fun show() {
        if (activity == null) {
            return
        }
        val dialog = MaterialDialog(activity)
        dialog.setMessage(msg).setPositiveButton("OK") { dialog.dismiss() }
        dialog.show()
    }
}
