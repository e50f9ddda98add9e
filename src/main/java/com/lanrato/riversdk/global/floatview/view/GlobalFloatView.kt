/*
 * The floating logo of the game helper, laid over the game activity's window. It can be dragged
 * and snaps to the nearest side edge on release, where its position is saved; a tap hands the click
 * to the float view presenter. The red point shows while any function still has one.
 */
package com.lanrato.riversdk.global.floatview.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.view.FloatLogo
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import kotlin.math.abs

/**
 * onTouch handles the tap itself instead of calling performClick, and this annotation keeps lint
 * quiet about that.
 */
@SuppressLint("ClickableViewAccessibility")
class GlobalFloatView(private val activity: Activity, private val functionInfo: FunctionInfo) : View.OnTouchListener {

    /**
     * Read once; the saved position, the red point state and taps all go through it.
     */
    private val presenter = GlobalFloatViewManager.presenter

    private val floatLogo: FloatLogo = FloatLogo.Builder()
        .setLogoResName(LOGO_RES_NAME)
        .setHideLeftLogoResName(LOGO_RES_NAME)
        .setHideRightLogoResName(LOGO_RES_NAME)
        .setLogoImgUrl(functionInfo.sdk_icon)
        .setRedPointPicResName(RED_POINT_RES_NAME)
        .build(activity)

    /**
     * The number of pixels a finger must move before the gesture counts as a drag, so a slightly
     * shaky tap still reaches onLogoClick.
     */
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * The logo position at touch down; adding the finger's raw delta to it keeps the grab point
     * under the finger.
     */
    private var downX = 0f
    private var downY = 0f
    private var isDragging = false

    init {
        floatLogo.setOnTouchListener(this)
        setLogoRedPointState()
    }

    fun show() {
        // Only the first show adds the logo; later calls just make the attached logo visible
        // again.
        if (floatLogo.parent == null) {
            val content = activity.window.decorView as? ViewGroup ?: return
            // The layout width serves as both sides, or wrap content when the logo has no layout
            // params.
            val size = floatLogo.layoutParams?.width ?: FrameLayout.LayoutParams.WRAP_CONTENT
            val lp = FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.START)
            content.addView(floatLogo, lp)
            floatLogo.x = presenter.getLastX(activity).toFloat()
            floatLogo.y = presenter.getLastY(activity).toFloat()
            // Any restored x above 0 selects the right-side image, and snapToEdge saves x as
            // either 0 or the right limit.
            floatLogo.refresh(if (floatLogo.x > 0) FloatLogo.RIGHT else FloatLogo.LEFT)
        }
        floatLogo.show()
    }

    fun hide() {
        floatLogo.hide()
    }

    fun destroy() {
        (floatLogo.parent as? ViewGroup)?.removeView(floatLogo)
    }

    fun setLogoRedPointState() {
        floatLogo.setRedPointState(presenter.getLogoRedPointState(functionInfo))
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                downX = floatLogo.x
                downY = floatLogo.y
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // Once dragging starts, every move follows the finger; with a slop of 16, dx 10
                // and dy 20 start the drag.
                if (isDragging || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    isDragging = true
                    floatLogo.x = downX + dx
                    floatLogo.y = downY + dy
                }
            }
            // Cancel after a drag still snaps, cancel without a drag does nothing, and only an
            // undragged up counts as a tap.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    snapToEdge()
                } else if (event.action == MotionEvent.ACTION_UP) {
                    presenter.onLogoClick(activity, functionInfo)
                }
            }
        }
        return true
    }

    /**
     * Moves the logo to the left or right edge, whichever is nearer, keeps it inside the window
     * vertically and saves the position.
     */
    private fun snapToEdge() {
        val parent = floatLogo.parent as? View ?: return
        // Clamping at 0 keeps the coerceIn range below valid when the logo is larger than its
        // parent.
        val maxX = (parent.width - floatLogo.width).coerceAtLeast(0)
        val maxY = (parent.height - floatLogo.height).coerceAtLeast(0)
        // Compares the logo's center with the parent's middle: with parent width 1080, logo width
        // 120 and x 400, the center is 460, which is below 540, so the logo snaps left to x 0.
        val toRight = floatLogo.x + floatLogo.width / 2 > parent.width / 2
        floatLogo.x = if (toRight) maxX.toFloat() else 0f
        floatLogo.y = floatLogo.y.coerceIn(0f, maxY.toFloat())
        floatLogo.refresh(if (toRight) FloatLogo.RIGHT else FloatLogo.LEFT)
        // Saved as truncated ints, which show restores on the next attach.
        presenter.setLastPosition(activity, floatLogo.x.toInt(), floatLogo.y.toInt())
    }

    companion object {
        private const val LOGO_RES_NAME = "g1_sdk_float_logo"
        private const val RED_POINT_RES_NAME = "g1_sdk_float_red_point"
    }
}
