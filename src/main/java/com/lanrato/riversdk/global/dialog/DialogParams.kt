/*
 * Holds every setting for one dialog: title, message text and styling, an optional custom view,
 * button labels and style, and confirm, cancel and close callbacks. All properties are mutable and
 * have defaults, so callers set only what differs.
 */
package com.lanrato.riversdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 * As a data class, its equals and copy cover every property, and copy shares the same listener and
 * View objects rather than duplicating them.
 */
data class DialogParams(
    var titleColor: Int = 0,
    var iconResId: Int = 0,
    var iconDrawable: Drawable? = null,
    var titleContent: String = "",

    var titleBold: Boolean = false,

    var messageContent: String = "",
    var lineSpacing: Float = 0F,
    var messageColor: Int = 0,
    var messageSize: Float = 0F,
    var textGravity: TextGravity = TextGravity.CENTER,

    // 中间文本高亮显示
    var highLightText: String = "",
    var customContentView: View? = null,

    var labelContent: String = "",

    var confirmContent: String = "",

    var cancelContent: String = "",

    // 底部提示文本
    var bottomTipsContent: String = "",


    var buttonStyle: ButtonStyle = ButtonStyle.BOTH,

    var confirmListener: IConfirmListener? = null,
    var cancelListener: ICancelListener? = null,
    var closeListener: ICloseListener? = null,

    var showCloseBtn: Boolean = false,

    // 确认按钮是否可点击
    var confirmBtnClickable: Boolean = true
) {

    /**
     * Names which buttons a dialog offers; buttonStyle defaults to BOTH.
     */
    enum class ButtonStyle {
        BOTH,
        ONLY_CONFIRM,
        ONLY_CANCEL
    }

    enum class TextGravity {
        START,
        CENTER,
        END
    }

    interface IConfirmListener {
        fun onConfirm()
    }

    interface ICancelListener {
        fun onCancel()
    }

    interface ICloseListener {
        fun onClose()
    }

}
