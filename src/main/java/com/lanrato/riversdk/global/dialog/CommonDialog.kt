/*
 * Builds and shows a modal message dialog whose icon, title, message, buttons and optional custom
 * content are configured through chained setters before display. Each setter only records its
 * value in the shared DialogParams object and returns the dialog itself. The layout is inflated in
 * onCreate, which Android runs during the first super.show(). After that call, show() fills in
 * default colours, text size and button labels, then copies every stored parameter onto the
 * inflated views. Setters called after show() take effect only when show() runs again.
 */
package com.lanrato.riversdk.global.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * RiverSDK通用弹框界面
 */
class CommonDialog constructor(
    private val contextDialog: Context,
    themeResId: Int = ResourceUtils.getStyleId(contextDialog, "g1_common_dialog_style")
) : BaseDialog(contextDialog, themeResId) {
    // 整体内容区域
    private lateinit var mCustomView: View
    /**
     * These views are assigned only in initView. Reading them before the first super.show() has
     * run onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var mContentLayout: View
    private lateinit var mIconView: ImageView
    private lateinit var mCloseView: ImageView
    private lateinit var mTitleText: TextView
    private lateinit var mContentText: TextView
    private lateinit var mConfirmBtn: Button
    private lateinit var mCancelBtn: Button

    // 一些基础参数
    private var mDialogParams: DialogParams = DialogParams()

    // 通用弹框内容View的topMargin
    private val DIALOG_CONTENT_MARGIN_TOP = "g1_dp_20"

    // 弹框文字默认大小
    private val DIALOG_CONTENT_DEFAULT_SIZE = "g1_sp_12"

    /**
     * Inflates the resource-named layout, installs it as the dialog content and looks up every
     * child view by resource-name id. Each named id must exist in that layout.
     */
    private fun initView() {
        val view: View = View.inflate(
            contextDialog,
            ResourceUtils.getLayoutId(contextDialog, "g1_sdk_dialog_common_layout"),
            null
        )
        setContentView(view)
        // With both touch-outside and back-key cancelling disabled, the dialog closes only through
        // the close icon or an explicit dismiss() by the caller.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mIconView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_icon"))
        mCloseView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_close"))
        mTitleText = view.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_title"))
        mContentText = view.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_content"))
        mContentLayout = view.findViewById(ResourceUtils.getResourceId(contextDialog, "ll_sdk_dialog_content"))
        mConfirmBtn = view.findViewById(ResourceUtils.getResourceId(contextDialog, "btn_dialog_confirm"))
        mCancelBtn = view.findViewById(ResourceUtils.getResourceId(contextDialog, "btn_dialog_cancel"))
        mCustomView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "layout_sdk_custom_view"))
    }

    /**
     * Runs once per dialog instance, inside the first show(), so views are created once and later
     * show() calls reuse them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Like every setter below, this only stores the value in mDialogParams and returns this, so
     * calls can be chained before show().
     */
    fun setBottomTipsContent(tipsContent: String): CommonDialog {
        mDialogParams.bottomTipsContent = tipsContent
        return this
    }

    fun setButtonStyle(buttonStyle: DialogParams.ButtonStyle): CommonDialog {
        mDialogParams.buttonStyle = buttonStyle
        return this
    }

    fun setCancelContent(content: String): CommonDialog {
        mDialogParams.cancelContent = content
        return this
    }

    fun setCancelListener(listener: DialogParams.ICancelListener?): CommonDialog {
        mDialogParams.cancelListener = listener
        return this
    }

    fun setCloseListener(listener: DialogParams.ICloseListener): CommonDialog {
        mDialogParams.closeListener = listener
        return this
    }

    fun setConfirmBtnClickable(isClickable: Boolean): CommonDialog {
        mDialogParams.confirmBtnClickable = isClickable
        return this
    }

    fun setConfirmContent(content: String): CommonDialog {
        mDialogParams.confirmContent = content
        return this
    }

    fun setConfirmListener(listener: DialogParams.IConfirmListener?): CommonDialog {
        mDialogParams.confirmListener = listener
        return this
    }

    /**
     * A non-null view replaces the standard title/message area when shown. Null keeps the standard
     * area.
     */
    fun setCustomContentView(view: View?): CommonDialog {
        mDialogParams.customContentView = view
        return this
    }

    fun setHighLightText(highLightText: String): CommonDialog {
        mDialogParams.highLightText = highLightText
        return this
    }

    /**
     * If both a drawable and a resource id are set, show() applies the id first and then the
     * drawable, so the drawable is what appears.
     */
    fun setIconDrawable(iconDrawable: Drawable?): CommonDialog {
        mDialogParams.iconDrawable = iconDrawable
        return this
    }

    fun setIconResId(iconResId: Int): CommonDialog {
        mDialogParams.iconResId = iconResId
        return this
    }

    fun setLabelContent(labelContent: String): CommonDialog {
        mDialogParams.labelContent = labelContent
        return this
    }

    fun setMessageColor(color: Int): CommonDialog {
        mDialogParams.messageColor = color
        return this
    }

    fun setMessageContent(message: String): CommonDialog {
        mDialogParams.messageContent = message
        return this
    }

    fun setMessageGravity(textGravity: DialogParams.TextGravity): CommonDialog {
        mDialogParams.textGravity = textGravity
        return this
    }

    fun setMessageLineSpacing(lineSpacing: Float): CommonDialog {
        mDialogParams.lineSpacing = lineSpacing
        return this
    }

    /**
     * Values below 1 (for example 0 or 0.5) are replaced in show() by the g1_sp_12 dimension.
     */
    fun setMessageSize(size: Float): CommonDialog {
        mDialogParams.messageSize = size
        return this
    }

    fun setShowCloseBtn(isShow: Boolean): CommonDialog {
        mDialogParams.showCloseBtn = isShow
        return this
    }

    fun setTitleBold(isBold: Boolean): CommonDialog {
        mDialogParams.titleBold = isBold
        return this
    }

    fun setTitleColor(color: Int): CommonDialog {
        mDialogParams.titleColor = color
        return this
    }

    fun setTitleContent(content: String): CommonDialog {
        mDialogParams.titleContent = content
        return this
    }

    /**
     * super.show() must run first, because on first display it triggers onCreate and thus
     * initView. Otherwise every lateinit view access below would fail. Any exception in the steps
     * that follow is caught and printed, so the dialog can stay visible with only the steps
     * completed before the failure.
     */
    override fun show() {
        try {
            super.show()
            // 设置初始颜色
            if (mDialogParams.titleColor == 0) {
                // A colour of 0, which is also fully transparent black, is treated as unset and
                // replaced by g1_sdk_text_color_config. A transparent title therefore cannot be
                // requested.
                mDialogParams.titleColor = contextDialog.resources.getColor(
                    ResourceUtils.getColorId(
                        contextDialog,
                        "g1_sdk_text_color_config"
                    )
                )
            }
            if (mDialogParams.messageColor == 0) {
                mDialogParams.messageColor = contextDialog.resources.getColor(
                    ResourceUtils.getColorId(
                        contextDialog,
                        "g1_sdk_text_color_config"
                    )
                )
            }
            // The default is written back into mDialogParams, so later show() calls see a value of
            // at least 1 and skip this branch.
            if (mDialogParams.messageSize < 1) {
                mDialogParams.messageSize = contextDialog.resources.getDimension(
                    ResourceUtils.getDimenId(contextDialog, DIALOG_CONTENT_DEFAULT_SIZE)
                )
            }
            // Empty or null button labels fall back to string resources, so the later non-empty
            // checks always pass after this point.
            if (TextUtils.isEmpty(mDialogParams.confirmContent)) {
                mDialogParams.confirmContent = ResourceUtils.getString(
                    contextDialog,
                    "r1_sdk_confirm"
                )
            }
            if (TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mDialogParams.cancelContent = ResourceUtils.getString(
                    contextDialog,
                    "g1_sdk_cancel_text"
                )
            }
            // icon设置
            if (mDialogParams.iconResId == 0 && mDialogParams.iconDrawable == null) {
            } else {
                // The drawable is set after the resource id, so it overrides the id when both are
                // present.
                if (mDialogParams.iconResId != 0) {
                    mIconView.setImageResource(mDialogParams.iconResId)
                }
                if (mDialogParams.iconDrawable != null) {
                    mIconView.setImageDrawable(mDialogParams.iconDrawable)
                }
                mIconView.visibility = View.VISIBLE
                // When an icon is shown, the message gets a top margin from g1_dp_20 to make room
                // for it. This cast requires the message's parent in the layout to be a
                // FrameLayout; otherwise the catch below absorbs the ClassCastException.
                var contentTextLayoutParams = mContentText.layoutParams as FrameLayout.LayoutParams
                contentTextLayoutParams.topMargin = contextDialog.resources.getDimension(
                    ResourceUtils.getDimenId(
                        contextDialog,
                        DIALOG_CONTENT_MARGIN_TOP
                    )
                ).toInt()
                mContentText.layoutParams = contentTextLayoutParams
            }
            // 关闭按钮设置
            if (mDialogParams.showCloseBtn) {
                mCloseView.visibility = View.VISIBLE
                // The dialog is dismissed before onClose runs, so the listener sees an
                // already-dismissed dialog.
                mCloseView.setOnClickListener {
                    dismiss()
                    if (mDialogParams.closeListener != null) {
                        mDialogParams.closeListener?.onClose()
                    }
                }
            }
            // title设置
            mTitleText.text = mDialogParams.titleContent
            // An empty or null title hides the title view entirely rather than leaving blank
            // space.
            mTitleText.visibility =
                if (TextUtils.isEmpty(mDialogParams.titleContent)) View.GONE else View.VISIBLE
            mTitleText.setTextColor(mDialogParams.titleColor)
            if (mDialogParams.titleBold) {
                mTitleText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            // message设置
            mContentText.text = mDialogParams.messageContent
            mContentText.visibility =
                if (TextUtils.isEmpty(mDialogParams.messageContent)) View.GONE else View.VISIBLE
            mContentText.setTextColor(mDialogParams.messageColor)
            mContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDialogParams.messageSize)
            // Only a non-zero value is applied, as extra spacing added to each line with
            // multiplier 1. For example, 4f adds 4 pixels between lines while 0 keeps the layout's
            // spacing.
            if (mDialogParams.lineSpacing != 0f) {
                mContentText.setLineSpacing(mDialogParams.lineSpacing, 1f)
            }
            // Any textGravity other than the three listed leaves the gravity defined by the
            // layout.
            when (mDialogParams.textGravity) {
                DialogParams.TextGravity.CENTER -> mContentText.gravity = Gravity.CENTER
                DialogParams.TextGravity.START -> mContentText.gravity = Gravity.START
                DialogParams.TextGravity.END -> mContentText.gravity = Gravity.END
                else -> {}
            }
            // 确定按钮设置
            if (!TextUtils.isEmpty(mDialogParams.confirmContent)) mConfirmBtn.text =
                mDialogParams.confirmContent
            // Neither button dismisses the dialog. A confirm or cancel listener must call
            // dismiss() itself if the dialog should close.
            mConfirmBtn.setOnClickListener {
                if (mDialogParams.confirmListener != null) {
                    mDialogParams.confirmListener?.onConfirm()
                }
            }
            mConfirmBtn.isClickable = mDialogParams.confirmBtnClickable
            // 取消按钮设置
            if (!TextUtils.isEmpty(mDialogParams.cancelContent)) mCancelBtn.text =
                mDialogParams.cancelContent
            mCancelBtn.setOnClickListener {
                if (mDialogParams.cancelListener != null) {
                    mDialogParams.cancelListener?.onCancel()
                }
            }
            // 底部按钮样式设置
            when (mDialogParams.buttonStyle) {
                // BOTH shows both buttons and ONLY_CONFIRM shows just confirm. Any other value
                // shows only cancel.
                DialogParams.ButtonStyle.BOTH -> {
                    mConfirmBtn.visibility = View.VISIBLE
                    mCancelBtn.visibility = View.VISIBLE
                }
                DialogParams.ButtonStyle.ONLY_CONFIRM -> {
                    mConfirmBtn.visibility = View.VISIBLE
                    mCancelBtn.visibility = View.GONE
                }
                else -> {
                    mConfirmBtn.visibility = View.GONE
                    mCancelBtn.visibility = View.VISIBLE
                }
            }
            // The custom view's container is cleared before adding, so a repeated show() does not
            // add the same view twice. Adding it also requires that the layout's custom container
            // is a ViewGroup.
            if (mDialogParams.customContentView != null) {
                mContentLayout.visibility = View.GONE
                mCustomView.visibility = View.VISIBLE
                (mCustomView as ViewGroup).removeAllViews()
                (mCustomView as ViewGroup).addView(mDialogParams.customContentView)
            }
        } catch (e: Exception) {
            // Errors are only printed here; show() never rethrows them, so callers cannot tell
            // whether the configuration was fully applied.
            e.printStackTrace()
        }
    }

}
