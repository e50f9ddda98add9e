/*
 * Shows a native privacy-consent dialog whose layout and views are looked up by resource name, and
 * records a show event as soon as it is built. All four buttons share one click throttle that
 * passes accepted presses to onClick. onClick records each click, then either dismisses and
 * reports accept or close to the optional OnBtnClickListener, or opens the terms or privacy page
 * in a web view while the dialog stays up. Back presses and outside touches are disabled, so the
 * listener hears only through the accept and close buttons.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

class GlobalPrivacyDialog(
    private val activity: Activity,private val clickListener: OnBtnClickListener?
) : BaseDialog(activity), View.OnClickListener {
    /**
     * The throttle is built with an interval of 1000 and this dialog as its target, so presses it
     * passes on reach onClick; presses it reports as too fast are only logged by the view's tag.
     */
    private val abortFastClickListener: OnAbortFastClickListener =
        object : OnAbortFastClickListener(1000, this) {
            public override fun onClickTooFast(v: View) {
                val tag = v.tag
                LogHelper.i(TAG, "onClickTooFast v = $tag")
            }
        }
    private val ivCloseBtn: ImageView
    private val tvAgreementTip: TextView
    private val btnAccept: TextView
    private val btnTerms: TextView
    private val btnPrivacy: TextView

    /**
     * Views are found on the inflated view rather than on the dialog, so these lookups work even
     * though setContentView comes after them.
     */
    init {
        RiverDataMonitor.getInstance().trackShowPrivacy()
        val view = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(
                getContext(), "g1_sdk_privacy_layout"
            ), null
        )
        ivCloseBtn = view.findViewById<ImageView>(
            ResourceUtils.getResourceId(
                getContext(), "iv_close_btn"
            )
        )
        tvAgreementTip = view.findViewById<TextView>(
            ResourceUtils.getResourceId(
                getContext(), "tv_agreements_tips"
            )
        )
        btnAccept = view.findViewById<TextView>(
            ResourceUtils.getResourceId(
                getContext(), "btn_accept"
            )
        )
        btnTerms = view.findViewById<TextView>(
            ResourceUtils.getResourceId(
                getContext(), "btn_terms"
            )
        )
        btnPrivacy = view.findViewById<TextView>(
            ResourceUtils.getResourceId(
                getContext(), "btn_privacy"
            )
        )
        // The same throttle instance serves every button, so a fast press on one button also
        // counts against the next press on any other.
        ivCloseBtn.setOnClickListener(abortFastClickListener)
        btnAccept.setOnClickListener(abortFastClickListener)
        btnTerms.setOnClickListener(abortFastClickListener)
        btnPrivacy.setOnClickListener(abortFastClickListener)
        setContentView(view)
        val brand = ResourceUtils.getString(getContext(), "g1_sdk_brand")
        // VGM builds show the tip string as it is; other builds pass the brand string as its
        // format argument.
        val content = if (GlobalURLConstant.isVGM) ResourceUtils.getString(
            getContext(), "g1_sdk_agreements_tips"
        ) else ResourceUtils.getString(getContext(), "g1_sdk_agreements_tips", brand)
        tvAgreementTip.text = content
        // With both set to false, the only ways out are the accept and close buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Accept and close dismiss first and then notify; with a null listener they just close the
        // dialog.
        if (v == btnAccept) {
            dismiss()
            if (clickListener != null) {
                clickListener.onConfirm()
            }
        } else if (v == ivCloseBtn) {
            dismiss()
            if (clickListener != null) {
                clickListener.onCancel()
            }
        } else if (v == btnTerms) {
            // Terms and privacy open the page over the same activity without dismissing, so the
            // user comes back to this dialog.
            GlobalWebViewUtil.openWebView(activity, GlobalWebViewUtil.getServiceUrl(), null)
        } else if (v == btnPrivacy) {
            GlobalWebViewUtil.openWebView(activity, GlobalWebViewUtil.getPrivacyUrl(), null)
        }
    }

    companion object {
        private const val TAG = "GlobalWebPrivacyDialog"
    }
}
