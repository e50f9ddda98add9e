/*
 * Colours a view's background with a theme colour. A shape background keeps its shape (corners,
 * stroke) and only takes the new fill colour; any other background is replaced by the colour.
 */
package com.lanrato.riversdk.core.util

import android.graphics.drawable.GradientDrawable
import android.view.View

object ViewFeedbackUtils {

    fun setViewBackColor(view: View?, color: Int) {
        if (view == null) return
        val background = view.background
        if (background is GradientDrawable) {
            background.mutate()
            background.setColor(color)
        } else {
            view.setBackgroundColor(color)
        }
    }
}
