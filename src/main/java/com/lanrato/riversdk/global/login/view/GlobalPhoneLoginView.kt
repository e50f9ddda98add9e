/*
 * Shows a phone-number login form with a calling-code picker and asks the presenter to send a
 * verification code. initView binds the views, registers this view as their click listener, then
 * calls initData to load the codes and select the first. Tapping the code label lazily builds a
 * drop-down popup around the shared adapter, and picking a row stores the raw code. The login
 * button copies the trimmed account and stored code into the base fields before sendPhoneCode
 * runs.
 */
package com.lanrato.riversdk.global.login.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.adapter.AbsRecyclerAdapter
import com.lanrato.riversdk.core.login.adapter.BaseAdapterHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils

/**
 * 手机号登录界面 View
 */
class GlobalPhoneLoginView(activity: Activity, presenter: GlobalLoginPresenter) :
    BasePlatformLoginView(activity, presenter) {

    companion object {
        const val TAG = "GlobalPhoneLoginView"

        /**
         * Maps a raw code to display text: "0" becomes "Other" through AREA_CODE_MAP, and any
         * other value gets a plus prefix, so "86" shows as "+86".
         */
        private fun formatAreaCode(code: String): String? {
            return if (AREA_CODE_MAP.containsKey(code)) {
                AREA_CODE_MAP[code]
            } else {
                "+$code"
            }
        }

        /**
         * Fallback list used when LoginTypeUtils supplies none; its first entry, "60", then
         * becomes the initial selection.
         */
        val AREA_CODE_ARRAY = arrayOf("60", "65", "63", "62", "66", "84", "86", "886", "852", "853", "61", "81", "1", "82", "856", "64", "966", "855", "971", "0")

        /**
         * Only "0" has a special label; every other code goes through the plus-prefix branch of
         * formatAreaCode.
         */
        private val AREA_CODE_MAP = object : HashMap<String, String>(1) {
            init {
                put("0", "Other")
            }
        }
    }

    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.PHONE_LOGIN
    }

    private var contentView: View? = null

    private var etAccount: EditText? = null

    private var ivMoreAccount: ImageView? = null

    private var tvAreaCode: TextView? = null

    private var btnPhoneLogin: Button? = null
    private var ivClose: ImageView? = null

    private var areaPopupView: PopupWindow? = null

    private var adapter: AreaCodeAdapter? = null

    private lateinit var areaCodeLis: List<String>

    /**
     * Holds the raw code, not the display text; when "+86" is on screen this holds "86".
     */
    private var selectAreaCodeInfo: String? = null

    /**
     * 从 LoginTypeUtils 获取国际区号数据，为空时使用默认的国际区号数据
     */
    private fun getPhoneAreaCodeList(): List<String> {
        val phoneAreaCodeArray: List<String>? = LoginTypeUtils.getPhoneAreaCodeArray(mActivity)
        // Null and empty both fall back, so the list is never empty and areaCodeLis[0] in initData
        // always exists.
        return if (phoneAreaCodeArray.isNullOrEmpty()) {
            ArrayList(AREA_CODE_ARRAY.asList())
        } else {
            phoneAreaCodeArray
        }
    }

    private fun initAreaPopupView() {
        val popHeight = mActivity.resources?.getDimensionPixelSize(
            ResourceUtils.getDimenId(
                mActivity,
                "g1_dp_80"
            )
        ) ?: 0
        val popWidth = mActivity.resources?.getDimensionPixelSize(
            ResourceUtils.getDimenId(
                mActivity,
                "g1_dp_60"
            )
        ) ?: 0
        // Focusable, so the popup takes input focus while shown; the content passed here is
        // replaced by the inflated list below.
        areaPopupView = PopupWindow(etAccount, popWidth, popHeight, true)
        val popupView =
            LayoutInflater.from(mActivity).inflate(
                ResourceUtils.getLayoutId(
                    mActivity,
                    "g1_sdk_area_code_pop_up_view"
                ), null
            )
        val rvAreaCode = popupView.findViewById<RecyclerView>(
            ResourceUtils.getResourceId(mActivity, "rv_area_code")
        )
        // Reuses the adapter built in initData, so this must run after it; showAreaCodeList calls
        // this only on first use.
        rvAreaCode.adapter = adapter
        rvAreaCode.layoutManager = LinearLayoutManager(mActivity)
        areaPopupView?.apply {
            contentView = popupView
            isTouchable = true
            // A non-null background lets touches outside the popup dismiss it.
            setBackgroundDrawable(BitmapDrawable())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        areaCodeLis = getPhoneAreaCodeList()
        adapter = AreaCodeAdapter(mActivity)
        adapter?.addAll(areaCodeLis)
        // The first entry starts shown and selected, so pressing login without opening the picker
        // still sends a code.
        tvAreaCode?.text = formatAreaCode(areaCodeLis[0])
        selectAreaCodeInfo = areaCodeLis[0]
        adapter?.setOnItemClickListener(object : AbsRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(viewHolder: RecyclerView.ViewHolder?, view: View?, position: Int) {
                // position indexes areaCodeLis, which holds the same items in the same order as
                // the adapter filled above; label and stored code change together.
                tvAreaCode?.text = formatAreaCode(areaCodeLis[position])
                selectAreaCodeInfo = areaCodeLis[position]
                areaPopupView?.dismiss()
            }
        })
    }

    private fun sendPhoneCode() {
        // A blank account only shows a toast; otherwise the presenter gets the account, the raw
        // code and this view as the callback target.
        if (TextUtils.isEmpty(account))
        {
            mPresenter.showCenterToastByResName(mActivity, "g1_sdk_phone_error_tip")
        } else {
            mPresenter.sendPhoneCode(mActivity, account, areaCode, this);
        }
    }

    private fun showAreaCodeList() {
        if (areaPopupView == null) {
            initAreaPopupView()
        }
        // Half the width difference, applied as a negative x offset, centers the popup under the
        // label: a 240 px popup over a 100 px label gives x = 70, shifting it 70 px left.
        val x = ((areaPopupView?.width ?: 0) - (tvAreaCode?.width ?: 0)) / 2
        areaPopupView?.showAsDropDown(tvAreaCode, -x, 0, Gravity.CENTER)
    }

    override fun initView() {
        contentView = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(mActivity, "g1_sdk_phone_login_view_layout"),
            this
        )
        etAccount = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "et_account")) as EditText
        ivMoreAccount = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "iv_more_account")) as ImageView
        tvAreaCode = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "tv_area_code")) as TextView
        btnPhoneLogin = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "btn_login")) as Button
        ivClose = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_close"))
        ivMoreAccount?.setOnClickListener(this)
        btnPhoneLogin?.setOnClickListener(this)
        tvAreaCode?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        setTag(TAG)
        // Must follow the view lookups, because initData writes into tvAreaCode.
        initData()
    }

    override fun onClick(v: View) {
        // Every click is reported to the monitor before dispatch, including ones that fall to the
        // empty else branch.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            tvAreaCode, -> {
                showAreaCodeList()
            }
            btnPhoneLogin,-> {
                // trim with it <= ' ' strips spaces and control characters from both ends.
                account = (etAccount?.text).toString().trim { it <= ' ' }
                // account and areaCode are set before sendPhoneCode, which reads them.
                areaCode = selectAreaCodeInfo.toString()
                sendPhoneCode()
            }
            ivClose -> {
                // mBaseDialog is the dialog given through setBaseDialog; if none was set, the
                // close tap does nothing.
                mBaseDialog?.dismiss()
            }
            else -> {}
        }
    }

    class AreaCodeAdapter(private val mContext: Context) : AbsRecyclerAdapter<String?>(
        mContext
    ) {

        override fun getLayoutResId(item: String?): Int {
            return ResourceUtils.getLayoutId(mContext, "g1_sdk_item_area_code")
        }

        override fun onUpdate(helper: BaseAdapterHelper, item: String?, position: Int) {
            // A null item leaves the text null; other items show formatAreaCode's result.
            helper.setText(ResourceUtils.getResourceId(mContext, "tv_area_code"), item?.let { formatAreaCode(it) })
        }
    }
}
