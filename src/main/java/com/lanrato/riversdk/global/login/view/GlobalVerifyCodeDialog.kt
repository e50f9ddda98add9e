/*
 * Collects a verification code sent to an email address or phone number and logs in with it
 * through GlobalLoginPresenter, in a dialog that cannot be cancelled. The init block inflates the
 * layout, sends every clickable view to one onClick dispatcher and starts a resend countdown at
 * once. A login is only attempted after the privacy box is ticked and a non-blank code is entered.
 * The result returns through LoginCallback, which on two specific failure codes offers to create
 * the account and retries via loginAgain. The countdown handler, runnable and remaining seconds
 * live in the companion object, so all instances share them and dismiss clears them.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.common.utils.ResourceUtils.getColor
import com.lanrato.riversdk.common.utils.ResourceUtils.getColorId
import com.lanrato.riversdk.common.utils.ResourceUtils.getLayoutId
import com.lanrato.riversdk.common.utils.ResourceUtils.getResourceId
import com.lanrato.riversdk.common.utils.ResourceUtils.getString
import com.lanrato.riversdk.common.utils.ResourceUtils.getStyleId
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.model.VerifyCodeData
import java.lang.ref.SoftReference

/**
 * type decides which presenter calls are made (email or phone) and whether the subscription row is
 * shown; areaCode is only forwarded for PHONE_LOGIN, while account is used by both.
 */
class GlobalVerifyCodeDialog(
    private val activity: Activity,
    private val presenter: GlobalLoginPresenter?,
    private val type: VerifyCodeType,
    private val areaCode: String,
    private val account: String,
    private val callback: BasePlatformLoginView.OnLoginListener
) : BaseDialog(activity, getStyleId(activity, "g1_common_dialog_style")), View.OnClickListener {
    private var ivBack: ImageView? = null
    private var ivPrivacyAgree: ImageView? = null
    private var etVerifyCode: EditText? = null
    private var btnLogin: Button? = null
    private var btnRetrySendCode: Button? = null

    // 是否同意隐私政策
    private var isAgreePrivacy = false
    private var tvAgreement: TextView? = null

    /**
     * Container and checkbox for the subscription opt-in; initSubscribeView sets their visibility,
     * and the choice is only sent with phone logins.
     */
    private var llSubscribeEmail: LinearLayout? = null
    private var ivSubscribeEmailAgree: ImageView? = null

    // 是否同意接收订阅邮件
    private var isAgreeSubscribeEmail = false

    // 验证码信息
    private var verifyCode: String? = null

    /**
     * Builds the consent sentence as one string and marks the terms and privacy segments as
     * tappable spans; it must run after initView has found ivPrivacyAgree, because it restores
     * that checkbox's selected state.
     */
    private fun initArgeementTextView(view: View) {
        tvAgreement = view.findViewById(getResourceId(context, "tv_agreement"))
        tvAgreement?.visibility = View.VISIBLE
        ivPrivacyAgree?.isSelected = isAgreePrivacy

        val starTag = getString(context, "g1_sdk_register_agree_text1", "")
        val serviceText = getString(context, "g1_sdk_register_agree_text2")
        val service = getString(context, "g1_sdk_register_agree_service")
        val and = getString(context, "g1_sdk_register_agree_privacy")

        val text = StringBuilder()
        text.append(starTag)
        text.append(" ")
        // The indices are captured while appending, so the spans match the text exactly. Example:
        // a 5-char lead text plus a space puts serviceStartIndex at 6; an 8-char service label
        // ends at 14, and the trailing space makes serviceEndIndex 15, so the span also covers
        // that space.
        val serviceStartIndex = text.length// 协议start index
        text.append(service)
        text.append(" ")
        val serviceEndIndex = text.length// 协议end index
        // serviceText is the connecting text between the two links and stays outside both spans.
        text.append(serviceText)
        text.append(" ")
        val privacyStartIndex = text.length// 隐私start index
        text.append(and)
        val privacyEndIndex = text.length// 隐私end index


        val userInfo = UserInformation.getInstance()
        val lang = userInfo.appLanguage
        // For these two app languages an extra phrase is appended after the privacy link; it lies
        // beyond privacyEndIndex, so it is not clickable.
        if ("ko-KR" == lang || "tr-TR" == lang) {
            val afterPrivacy = getString(context, "g1_sdk_register_agree_text")
            text.append(afterPrivacy)
        }

        // Both spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at their edges does not become
        // part of the link.
        val agreeTextSpan = SpannableStringBuilder(text.toString())
        val serviceSpan = AgreementClickText(SERVICE_TAG)
        val privacySpan = AgreementClickText(PRIVACY_TAG)
        agreeTextSpan.setSpan(serviceSpan, serviceStartIndex, serviceEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreeTextSpan.setSpan(privacySpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvAgreement?.let {
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan
            // objects.
            it.movementMethod = LinkMovementMethod.getInstance()
            it.highlightColor = Color.TRANSPARENT // 设置点击后的颜色为透明，否则会一直出现高亮
            it.setText(agreeTextSpan, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The subscription checkbox shares the dialog's onClick handler, which toggles
     * isAgreeSubscribeEmail.
     */
    private fun initSubscribeView(view: View) {
        llSubscribeEmail = view.findViewById(getResourceId(activity, "ll_subscribe_email_container"))
        ivSubscribeEmailAgree = view.findViewById(getResourceId(activity, "iv_agree_subscribe"))
        ivSubscribeEmailAgree?.setOnClickListener(this)
        // 只有手机号验证码登录才显示邮箱订阅框
        llSubscribeEmail?.visibility = if (type == VerifyCodeType.PHONE_LOGIN) View.VISIBLE else View.GONE
    }

    private fun initView() {
        // Inflated with a null parent because setContentView makes this view the whole dialog
        // content.
        val view = LayoutInflater.from(context).inflate(getLayoutId(context, "g1_sdk_verify_code_view_layout"), null)

        ivBack = view.findViewById(getResourceId(activity, "iv_back"))
        ivPrivacyAgree = view.findViewById(getResourceId(activity, "iv_agree_privacy"))
        etVerifyCode = view.findViewById(getResourceId(activity, "et_verify_code"))
        btnLogin = view.findViewById(getResourceId(activity, "btn_login"))
        btnRetrySendCode = view.findViewById(getResourceId(activity, "btn_retry_send_code"))

        ivBack?.setOnClickListener(this)
        ivPrivacyAgree?.setOnClickListener(this)
        btnLogin?.setOnClickListener(this)
        btnRetrySendCode?.setOnClickListener(this)

        // The agreement text is set up after ivPrivacyAgree is assigned, since it reads that view;
        // the countdown starts last, once btnRetrySendCode exists, because updateRetryButton
        // dereferences it with !!.
        initArgeementTextView(view)
        initSubscribeView(view)

        setContentView(view)
        startCountDown(activity, btnRetrySendCode)
    }

    /**
     * The tag picks which page the presenter opens; any tag other than PRIVACY_TAG opens the terms
     * of service.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this@AgreementClickText, widget)

            if (PRIVACY_TAG == tag) {
                presenter?.openPrivacy(activity)
            } else {
                presenter?.openService(activity)
            }
        }

        /**
         * Overrides the default link style so both segments draw in the theme color with an
         * underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, getColorId(context, "g1_sdk_theme_color"))
            ds.isUnderlineText = true
        }
    }

    /**
     * The checks run in order: privacy consent first, then a non-empty code; each failure shows a
     * toast and stops before any request is made.
     */
    private fun loginVerify() {
        if (!isAgreePrivacy) {
            presenter?.showCenterToastByResName(activity, "g1_sdk_register_agreement_text")
            return
        }
        // The lambda trims every character at or below a space, which covers ASCII control
        // characters as well as spaces; the result is kept in verifyCode so login and its
        // callbacks see the same string.
        verifyCode = etVerifyCode?.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(verifyCode)) {
            presenter?.showCenterToastByResName(activity, "g1_sdk_verify_code_title_tip")
            return
        }
        login()
    }

    /**
     * Each request gets a LoginCallback that carries the inputs, so a later account-creation retry
     * can replay them; for email the area code is passed as an empty string and the subscription
     * flag as false.
     */
    private fun login() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter?.emailLogin(activity, account, verifyCode, true, LoginCallback(activity, presenter, this, type, account, "", verifyCode, false, callback))
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter?.phoneLogin(activity, account, areaCode, verifyCode, true, isAgreeSubscribeEmail, LoginCallback(activity, presenter, this, type, account, areaCode, verifyCode, isAgreeSubscribeEmail, callback))
        }
    }

    /**
     * SendCodeCallback holds the retry button so that a successful send can restart the countdown
     * on it.
     */
    private fun sendCode() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter?.sendEmailCode(activity, account, SendCodeCallback(activity, presenter, type, btnRetrySendCode))
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter?.sendPhoneCode(activity, account, areaCode, SendCodeCallback(activity, presenter, type, btnRetrySendCode))
        }
    }

    /**
     * Views are compared by identity against the stored references, so a click from any other view
     * falls through and does nothing.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === ivBack) {
            dismiss()
        } else if (v === ivPrivacyAgree) {
            // The flag and the checkbox's selected state are flipped together, so the image always
            // shows what loginVerify will check.
            isAgreePrivacy = !isAgreePrivacy
            ivPrivacyAgree?.isSelected = isAgreePrivacy
        } else if (v === ivSubscribeEmailAgree) {
            isAgreeSubscribeEmail = !isAgreeSubscribeEmail
            ivSubscribeEmailAgree?.isSelected = isAgreeSubscribeEmail
        } else if (v === btnLogin) {
            loginVerify()
        } else if (v === btnRetrySendCode) {
            sendCode()
        }
    }

    /**
     * The countdown state is static, so it is stopped and cleared here; clearing the runnable
     * makes the next dialog's startCountDown build a new one bound to its own activity and button.
     */
    override fun dismiss() {
        verifyCodeHandler?.removeCallbacksAndMessages(null)
        verifyCodeHandler = null
        verifyCodeRunnable = null
        super.dismiss()
    }

    /**
     * On success it forwards the params to the caller's listener and closes the dialog; on failure
     * it either offers to create an account or shows the message as a toast.
     */
    class LoginCallback(
        activity: Activity?,
        private val presenter: GlobalLoginPresenter?,
        private val dialog: GlobalVerifyCodeDialog?,
        private val type: VerifyCodeType,
        private val account: String,
        private val areaCode: String,
        private val verifyCode: String?,
        private val isSubEmail: Boolean,
        private val callback: BasePlatformLoginView.OnLoginListener?
    ) : ResultCallback<Map<String, String>> {
        /**
         * The activity is held through a SoftReference, so if it has been collected the failure
         * paths return without showing anything.
         */
        private val activityRef = SoftReference(activity)

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            callback?.onLoginSuccess(params)
            dialog?.dismiss()
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            val activity = activityRef.get() ?: return
            // Only these two status codes lead to the create-account prompt; the entered inputs
            // are bundled into VerifyCodeData so loginAgain can resend them unchanged, and every
            // other code just shows errorMsg.
            if (-901201 == statusCode || -901301 == statusCode) {
                val data = VerifyCodeData(account, areaCode, verifyCode, isSubEmail)
                showCreateAccountTip(activity, presenter, type, data, dialog, callback)
            } else {
                presenter?.showCenterToastByMessage(activity, errorMsg)
            }
        }

        /**
         * An error never offers account creation; it only shows a toast when both the presenter
         * and the activity are still available.
         */
        override fun onError(statusCode: Int, errorMsg: String) {
            val activity = activityRef.get()
            if (presenter != null && activity != null) {
                presenter.showCenterToastByMessage(activity, errorMsg)
            }
        }
    }

    /**
     * Used for the retry after the user agrees to create an account; unlike LoginCallback, a
     * failure here only shows a toast and never reopens the creation prompt, so the retry cannot
     * repeat.
     */
    private class NewAccountLoginCallback(
        activity: Activity,
        private val callback: BasePlatformLoginView.OnLoginListener?,
        private val presenter: GlobalLoginPresenter?,
        private val dialog: GlobalVerifyCodeDialog?
    ) : ResultCallback<Map<String, String>> {
        private val activityRef = SoftReference(activity)

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            callback?.onLoginSuccess(params)
            dialog?.dismiss()
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            val activity = activityRef.get()
            if (presenter != null && activity != null) {
                presenter.showCenterToastByMessage(activity, errorMsg)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            val activity = activityRef.get()
            if (presenter != null && activity != null) {
                presenter.showCenterToastByMessage(activity, errorMsg)
            }
        }
    }

    /**
     * Reports the outcome of a code send: success shows a message for the type and restarts the
     * resend countdown, while failures only show a toast.
     */
    private class SendCodeCallback(
        activity: Activity?,
        private val presenter: GlobalLoginPresenter?,
        private val type: VerifyCodeType,
        private val retryButton: Button?
    ) : ResultCallback<Map<String, String>> {
        private val activityRef = SoftReference(activity)

        override fun onSuccess(statusCode: Int, stringStringMap: Map<String, String>) {
            // Without the activity, neither the toast nor the countdown starts, so the retry
            // button stays as it was.
            val activity = activityRef.get() ?: return
            presenter?.let {
                if (type == VerifyCodeType.EMAIL_LOGIN) {
                    it.showCenterToastByResName(activity, "g1_sdk_send_email_code_success_tip")
                } else if (type == VerifyCodeType.PHONE_LOGIN) {
                    it.showCenterToastByResName(activity, "g1_sdk_send_phone_code_success_tip")
                }
            }
            startCountDown(activity, retryButton)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            val activity = activityRef.get()
            if (presenter != null && activity != null) {
                presenter.showCenterToastByMessage(activity, errorMsg)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            val activity = activityRef.get()
            if (presenter != null && activity != null) {
                presenter.showCenterToastByMessage(activity, errorMsg)
            }
        }
    }

    /**
     * Selects between the email and phone versions of every presenter call in this dialog.
     */
    enum class VerifyCodeType {
        EMAIL_LOGIN,
        PHONE_LOGIN
    }

    /**
     * The members here are shared by every instance of the dialog, so only one countdown runs at a
     * time.
     */
    companion object {
        const val TAG = "GlobalVerifyCodeDialog"
        const val PRIVACY_TAG = "PRIVACY_TAG"
        const val SERVICE_TAG = "SERVICE_TAG"

        /**
         * Remaining seconds shown on the retry button; any value above 1 keeps the button
         * disabled.
         */
        private var countDownTime = 0
        private const val VERIFY_CODE_VALID_PERIOD = 60
        private var verifyCodeHandler: Handler? = null
        private var verifyCodeRunnable: Runnable? = null

        /**
         * Creates the main-looper handler if it is missing and a fresh tick runnable, resets the
         * count to 59 and shows it at once, then schedules the first tick one second later.
         */
        private fun startCountDown(activity: Activity, btnRetrySendCode: Button?) {
            if (verifyCodeHandler == null) {
                verifyCodeHandler = Handler(Looper.getMainLooper())
            }
            // Any pending tick is dropped and the runnable is rebuilt, so it always drives the
            // activity and button passed to the latest call.
            verifyCodeRunnable?.let { verifyCodeHandler!!.removeCallbacks(it) }
            verifyCodeRunnable = Runnable { onCountDownTick(activity, btnRetrySendCode) }
            countDownTime = VERIFY_CODE_VALID_PERIOD - 1
            verifyCodeHandler!!.postDelayed(verifyCodeRunnable!!, 1000)
            updateRetryButton(activity, btnRetrySendCode)
        }

        /**
         * Decrements the count, redraws the button and reschedules itself every second while the
         * count stays above 1. Trace: the start shows 59, the ticks show 58 down to 2, and the
         * tick that reaches 1 shows the plain retry text, re-enables the button and stops, about
         * 58 seconds after the start.
         */
        private fun onCountDownTick(activity: Activity, btnRetrySendCode: Button?) {
            countDownTime--
            updateRetryButton(activity, btnRetrySendCode)
            if (countDownTime > 1) {
                verifyCodeHandler?.postDelayed(verifyCodeRunnable!!, 1000)
            } else {
                verifyCodeHandler?.removeCallbacks(verifyCodeRunnable!!)
            }
        }

        /**
         * Above 1, the button shows the retry label plus the formatted seconds, cannot be clicked
         * and uses the placeholder color; otherwise it shows only the label, can be clicked and
         * uses the normal text color.
         */
        private fun updateRetryButton(activity: Activity, btnRetrySendCode: Button?) {
            if (countDownTime > 1) {
                val text = getString(activity, "g1_sdk_retry_send_code_tip") +
                        getString(activity, "g1_sdk_retry_send_code_count_down_tip", countDownTime)
                btnRetrySendCode!!.text = text
                btnRetrySendCode.isClickable = false
                btnRetrySendCode.setTextColor(getColor(activity, "g1_sdk_place_holder_color_config"))
            } else {
                btnRetrySendCode!!.text = getString(activity, "g1_sdk_retry_send_code_tip")
                btnRetrySendCode.isClickable = true
                btnRetrySendCode.setTextColor(getColor(activity, "g1_sdk_text_color_config"))
            }
        }

        // 登录失败创建账号提示对话框
        private fun showCreateAccountTip(
            activity: Activity,
            presenter: GlobalLoginPresenter?,
            type: VerifyCodeType,
            data: VerifyCodeData,
            dialog: GlobalVerifyCodeDialog?,
            callback: BasePlatformLoginView.OnLoginListener?
        ) {
            // Both listeners close this prompt; cancel also closes the verify-code dialog, while
            // confirm leaves it open until the retried login succeeds.
            val createAccountDialog = CommonDialog(activity)
            createAccountDialog.setTag("createAccountDialog")
            // The message depends on the type; any type other than email gets the phone wording.
            val titleTip = if (type == VerifyCodeType.EMAIL_LOGIN) {
                getString(activity, "g1_sdk_create_email_account_tip")
            } else {
                getString(activity, "g1_sdk_create_phone_account_tip")
            }
            createAccountDialog.setMessageContent(titleTip)
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(getString(activity, "g1_sdk_create_account_comfirm_tip"))
                .setCancelContent(getString(activity, "g1_sdk_create_account_cancel_tip"))
                .setConfirmListener(object : DialogParams.IConfirmListener {
                    override fun onConfirm() {
                        // loginAgain is sent before the prompt is dismissed; its result arrives
                        // later through NewAccountLoginCallback.
                        loginAgain(activity, presenter, type, data, dialog, callback)
                        createAccountDialog.dismiss()
                    }
                })
                .setCancelListener(object : DialogParams.ICancelListener {
                    override fun onCancel() {
                        createAccountDialog.dismiss()
                        dialog?.dismiss()
                    }
                })
                .show()
        }

        /**
         * Replays the original request from VerifyCodeData with false in place of the flag the
         * first attempt sent as true, and uses NewAccountLoginCallback so a further failure only
         * shows a toast.
         */
        fun loginAgain(activity: Activity, presenter: GlobalLoginPresenter?, type: VerifyCodeType,
            data: VerifyCodeData, dialog: GlobalVerifyCodeDialog?, callback: BasePlatformLoginView.OnLoginListener?) {
            if (type == VerifyCodeType.EMAIL_LOGIN) {
                presenter?.emailLogin(activity, data.account, data.verifyCode, false,
                    NewAccountLoginCallback(activity, callback, presenter, dialog))
            } else if (type == VerifyCodeType.PHONE_LOGIN) {
                presenter?.phoneLogin(activity, data.account, data.areaCode, data.verifyCode, false, data.isSubEmail,
                    NewAccountLoginCallback(activity, callback, presenter, dialog))
            }
        }
    }

    /**
     * Runs after the property initializers, so the fields exist before initView assigns them. With
     * both cancel options off, back presses and outside taps do not close the dialog; the back
     * image, a successful login or declining account creation does.
     */
    init {
        initView()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
