/*
 * Rating prompt of the score popup: optional image (uiConfig.bgUrl), title and content from
 * showInfo, a 1-5 star choice and confirm / cancel. On confirm a score of at least goodScore hands
 * on to store / link rating (AppRateHandler), a lower one to the feedback handler; cancel ends the
 * chain. Each button is tracked under score_log. loadData loads the image first and reports loaded()
 * when the dialog can be shown (also when there is no image or it fails to load).
 */
package com.lanrato.riversdk.core.score.view

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.lanrato.riversdk.core.score.AppRateHandler
import com.lanrato.riversdk.core.score.GameFeedbackHandler
import com.lanrato.riversdk.core.score.IScoreHandlerInterface
import com.lanrato.riversdk.core.score.PopupScoreManager
import com.lanrato.riversdk.core.view.BaseDialog
import java.net.URL

/**
 * Builds all views in init with the image hidden. The caller sets the listeners, calls loadData,
 * and shows the dialog once loaded() arrives. Each button tracks its click, dismisses, and then
 * tells OperationResultListener the outcome. On confirm, the listener gets the next chain handler,
 * chosen by comparing the stars with goodScore.
 */
class PopupScoreDialog(private val activity: Activity, private val params: DialogParams) :
    BaseDialog(activity) {

    /**
     * When there is no bgUrl, loaded() runs at once on the thread that called loadData. Otherwise
     * it is posted to the main thread after the download.
     */
    interface ImageLoaderListener {
        fun loaded()
    }

    /**
     * onConfirm receives the handler the caller should run next; onCancel carries no handler.
     */
    interface OperationResultListener {
        fun onCancel()
        fun onConfirm(handler: IScoreHandlerInterface)
    }

    private var imageLoaderListener: ImageLoaderListener? = null
    private var operationResultListener: OperationResultListener? = null
    private val imageView = ImageView(activity)
    private val ratingBar = RatingBar(activity)

    init {
        // The back key and outside touches do not close the dialog, so it ends through one of its
        // buttons.
        setCancelable(false)
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics
        ).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
        }
        // The image stays hidden until a bitmap decodes, so a missing or failed image leaves no
        // empty space.
        imageView.visibility = View.GONE
        imageView.adjustViewBounds = true
        root.addView(imageView)
        root.addView(TextView(activity).apply {
            text = params.showInfo?.title ?: ""
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
        root.addView(TextView(activity).apply {
            text = params.showInfo?.content ?: ""
            setTextColor(Color.DKGRAY)
        })
        ratingBar.numStars = 5
        // With whole-star steps, the toInt on confirm loses no fraction.
        ratingBar.stepSize = 1f
        // Starts at 5 stars, so confirming without touching the bar scores 5.
        ratingBar.rating = 5f
        root.addView(ratingBar, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        val buttons = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(Button(activity).apply {
            text = params.showInfo?.cancelText ?: "Cancel"
            isAllCaps = false
            setOnClickListener { onCancelClick() }
        })
        buttons.addView(Button(activity).apply {
            text = params.showInfo?.confirmText ?: "OK"
            isAllCaps = false
            setOnClickListener { onConfirmClick() }
        })
        root.addView(buttons)
        setContentView(root)
    }

    fun setImageLoaderListener(listener: ImageLoaderListener?) {
        imageLoaderListener = listener
    }

    fun setOperationResultListener(listener: OperationResultListener?) {
        operationResultListener = listener
    }

    fun loadData() {
        val url = params.uiConfig?.bgUrl
        if (url.isNullOrEmpty()) {
            imageLoaderListener?.loaded()
            return
        }
        // The handler is bound to the main looper, so the posted view updates run on the UI
        // thread.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val bitmap = try {
                // The download runs on a new thread. A network or URL exception becomes null, and
                // decodeStream returns null for data it cannot decode.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                    imageView.visibility = View.VISIBLE
                }
                // This is called on success and on failure, so the caller can always show the
                // dialog afterwards.
                imageLoaderListener?.loaded()
            }
        }.start()
    }

    private fun onCancelClick() {
        // Tracked before dismissing; the close event carries no value.
        PopupScoreManager.trackEvent(params, "close")
        dismiss()
        operationResultListener?.onCancel()
    }

    private fun onConfirmClick() {
        val score = ratingBar.rating.toInt()
        PopupScoreManager.trackEvent(params, "score", score.toString())
        dismiss()
        // A missing or non-numeric goodScore becomes 0, so every score goes to AppRateHandler.
        // With goodScore "4", a score of 4 or 5 goes to AppRateHandler and 3 goes to
        // GameFeedbackHandler("3").
        val goodScore = params.content?.goodScore?.toIntOrNull() ?: 0
        val handler = if (score >= goodScore) AppRateHandler() else GameFeedbackHandler(score.toString())
        operationResultListener?.onConfirm(handler)
    }
}
