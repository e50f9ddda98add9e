/*
 * Choice shown when a web page asks for a file: photo album, camera or video album. Closing the
 * dialog without a choice reports cancelCallback, so the page always gets an answer.
 */
package com.lanrato.riversdk.core.webveiew.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.Button
import android.widget.LinearLayout
import com.lanrato.riversdk.core.view.BaseDialog

class FAQSelectDialog(context: Context, private val listener: FAQListener) : BaseDialog(context) {

    interface FAQListener {
        fun cancelCallback()
        fun openAlbum()
        fun openCamera()
        fun openAlbumForVideo()
    }

    /**
     * Set when a choice was made, so the dismiss that follows does not also report a cancel.
     */
    private var chosen = false

    init {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics
            ).toInt()
            setPadding(padding, padding, padding, padding)
        }
        root.addView(option(context, "Photo album") { listener.openAlbum() })
        root.addView(option(context, "Camera") { listener.openCamera() })
        root.addView(option(context, "Video album") { listener.openAlbumForVideo() })
        root.addView(option(context, "Cancel", null))
        setContentView(root)
        setOnDismissListener {
            if (!chosen) {
                listener.cancelCallback()
            }
        }
    }

    private fun option(context: Context, text: String, action: (() -> Unit)?): Button {
        return Button(context).apply {
            this.text = text
            isAllCaps = false
            setOnClickListener {
                chosen = action != null
                action?.invoke()
                dismiss()
            }
        }
    }

    override fun show() {
        chosen = false
        super.show()
    }
}
