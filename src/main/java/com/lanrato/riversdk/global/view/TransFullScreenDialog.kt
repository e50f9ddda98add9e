/*
 * A transparent, non-cancelable full-screen dialog whose only content is an empty view, and
 * touching that view passes the dialog to the optional Callback.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class TransFullScreenDialog(context: Context, callback: Callback?) :
    Dialog(context) {
    init {
        val empty = View(context)
        this.setContentView(empty)
        this.setWindowFullScreen()
        // Back and outside touches cannot dismiss it, so dismissing is left to whoever handles the
        // touch.
        setCancelable(false)
        // With a null callback, touches do nothing.
        empty.setOnClickListener { callback?.onTouch(this@TransFullScreenDialog) }
    }

    private fun setWindowFullScreen() {
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }
}
