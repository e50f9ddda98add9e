/*
 * Feedback for a low score: the player ticks reasons from the config's badWord list and submits.
 * The submit is tracked under score_log with the score, then a short thank-you
 * (GameFeedbackSucDialog) is shown.
 */
package com.lanrato.riversdk.core.score.view

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.core.score.PopupScoreManager
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * Builds its layout in code during construction: a white vertical column with the title, one
 * CheckBox per badWord entry, and a submit button labelled with confirmText or "OK". Submitting
 * tracks first, then dismisses, then opens the thank-you dialog, so this dialog is closed before
 * the next one appears.
 */
class GameFeedbackDialog(
    private val activity: Activity,
    private val params: DialogParams,
    private val scoreStar: String
) : BaseDialog(activity) {

    init {
        // Converts 16dp to pixels for the screen density; a density of 2.0 gives 32 px.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics
        ).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
        }
        root.addView(TextView(activity).apply {
            text = params.showInfo?.title ?: ""
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
        // If content or badWord is null, no boxes are added, and only the title and the button
        // remain.
        params.content?.badWord?.forEach { word ->
            root.addView(CheckBox(activity).apply { text = word })
        }
        root.addView(Button(activity).apply {
            text = params.showInfo?.confirmText ?: "OK"
            isAllCaps = false
            setOnClickListener { onSubmit() }
        })
        setContentView(root)
    }

    private fun onSubmit() {
        // Sends scoreStar, as the caller gave it, as the value of the complain_submit event.
        PopupScoreManager.trackEvent(params, "complain_submit", scoreStar)
        dismiss()
        GameFeedbackSucDialog(activity).showDialog()
    }
}
