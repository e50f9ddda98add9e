/*
 * Shows a full-screen grid of login choices, two per row, and reports the outcome of whichever one
 * the user taps through the caller's loginCallback. The dialog registers itself as the click
 * listener of LoginViewAdapter. The adapter turns each LoginButtonInfo into a button by looking up
 * its text and icon by resource name, and it drops clicks that come too quickly. A tap on the
 * normal account type closes the dialog and hands control back to the caller with a fixed status
 * code. Any other type is logged in through KoreaPrivacyLoginPresenter, and its result is
 * forwarded to the caller. ItemSpacingDecoration adds the gaps between rows and columns.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.OnItemClickListener
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global.login.presenter.KoreaPrivacyLoginPresenter

import java.util.Objects

/**
 * Every outcome goes to loginCallback. The dialog closes only on the success paths, so an error or
 * failure leaves it open and the user can choose again.
 */
class KoreaPrivacyLoginDialog(
        val activity: Activity,
        private val loginButtonInfoList: List<LoginButtonInfo>,
        private val loginCallback: ResultCallback<Map<String, String>>
) : BaseDialog(activity!!), OnItemClickListener<KoreaPrivacyLoginDialog.LoginButtonInfo> {

    private var rvLoginButtons: RecyclerView? = null
    private var viewAdapter: LoginViewAdapter? = null
    private val presenter = KoreaPrivacyLoginPresenter()

    /**
     * The list is fully wired before the inflated view becomes the content. Touching outside the
     * dialog never closes it, while cancelling with the back key is allowed only when the
     * allowCloseLoginView setting equals "1".
     */
    init {
        setCanceledOnTouchOutside(false)
        var view: View? = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_korea_privacy_login_layout"), null)
        this.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        rvLoginButtons =
                view!!.findViewById(ResourceUtils.getResourceId(context, "rv_login_buttons"))
        rvLoginButtons!!.overScrollMode = View.OVER_SCROLL_NEVER
        // A span count of 2 gives two buttons per row, and the position arithmetic in
        // ItemSpacingDecoration assumes this layout.
        rvLoginButtons!!.layoutManager = GridLayoutManager(context, 2)
        viewAdapter = LoginViewAdapter(context, loginButtonInfoList)
        rvLoginButtons!!.adapter = viewAdapter
        rvLoginButtons!!.addItemDecoration(ItemSpacingDecoration(context.applicationContext))
        // The listener must be set before items are bound, because onBindViewHolder attaches click
        // handlers only when a listener is present.
        viewAdapter!!.setOnItemClickListener(this)

        setContentView(view!!)
        fullScreen()
        val isAllowCloseLoginView =
                SDKInformation.getInstance().getRiverSDKSettings(context).allowCloseLoginView.equals("1")
        setCancelable(isAllowCloseLoginView)
    }

    /**
     * The normal account type skips the presenter entirely. Every other type is tracked under its
     * CallLoginType name and then logged in through the presenter with an empty DataBundle.
     */
    override fun onItemClick(view: View?, info: LoginButtonInfo, position: Int) {
        if (info.userType == UserType.NORMAL_TYPE) {
            dismiss()
            presenter.trackShowKoreaPrivacyLoginDialog("account")
            // Reports START_LOGIN_ACTIVITY as the status code with an empty map, and no login
            // result.
            loginCallback.onSuccess(START_LOGIN_ACTIVITY, mapOf())
        } else {
            presenter.trackShowKoreaPrivacyLoginDialog(CallLoginType.get(info.userType))
            // The wrapper forwards error and failure without closing the dialog, so the buttons
            // stay available.
            presenter.login(activity, info.userType, DataBundle(), object: ResultCallback<Map<String, String>> {
                override fun onError(statusCode: Int, errorMsg: String) {
                    loginCallback.onError(statusCode, errorMsg)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    loginCallback.onFailure(statusCode, errorMsg)
                }

                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    // The dialog is closed before the caller is told of the success.
                    dismiss()
                    loginCallback.onSuccess(statusCode, params)
                }

            })
        }
    }

    /**
     * 登录按钮的数据对象
     */
    class LoginButtonInfo(var userType: UserType, var iconResName: String, var loginAppName: String) {
        /**
         * Two instances are equal only if they have the same runtime class and all three fields
         * match. hashCode hashes the same three fields, which keeps it consistent with equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            val info = other as LoginButtonInfo
            return userType == info.userType && iconResName == info.iconResName && loginAppName == info.loginAppName
        }

        override fun hashCode(): Int {
            return Objects.hash(userType, iconResName, loginAppName)
        }
    }

    /**
     * 登录按钮列表的adapter
     */
    private class LoginViewAdapter(private val context: Context, private val buttonInfos: List<LoginButtonInfo>) :
            RecyclerView.Adapter<LoginButtonViewHolder>() {

        private var onItemClickListener: OnItemClickListener<LoginButtonInfo>? = null

        override fun getItemCount(): Int {
            return buttonInfos.size
        }

        fun setOnItemClickListener(listener: OnItemClickListener<LoginButtonInfo>) {
            onItemClickListener = listener
        }

        /**
         * loginAppName is used as the name of a string resource and iconResName as the name of a
         * drawable; both are resolved through ResourceUtils on each bind. The clicked position is
         * read from the holder when the click happens, not when the item is bound.
         */
        override fun onBindViewHolder(holder: LoginButtonViewHolder, position: Int) {
            val realPosition = holder.adapterPosition
            val info = buttonInfos[realPosition]
            holder.tvLoginAppName.text = ResourceUtils.getString(context, info.loginAppName)
            holder.ivLoginIcon.setImageResource(ResourceUtils.getDrawableId(context, info.iconResName))
            if (onItemClickListener != null) {
                // A click that arrives too soon after the previous one, by the 2000 threshold
                // passed here, goes to onClickTooFast, where it is only logged.
                holder.itemView.setOnClickListener(object : OnAbortFastClickListener(2000) {
                    override fun onClickProxy(v: View) {
                        onItemClickListener!!.onItemClick(holder.itemView, info, holder.adapterPosition)
                    }

                    override fun onClickTooFast(v: View) {
                        LogHelper.d(TAG, info.loginAppName + " click too fast!")
                    }
                })
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LoginButtonViewHolder {
            val view = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "g1_sdk_korea_privacy_login_button"), viewGroup, false)
            return LoginButtonViewHolder(context, view)
        }
    }

    /**
     * 登录按钮的ViewHolder
     */
    private class LoginButtonViewHolder(context: Context?, itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLoginAppName: TextView
        var ivLoginIcon: ImageView

        init {
            tvLoginAppName = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_login_app_name"))
            ivLoginIcon = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_login_app_icon"))
        }
    }

    private class ItemSpacingDecoration(val context: Context): RecyclerView.ItemDecoration() {

        /**
         * Positions 0 and 1 form the top row and get no top offset. Position 2 and later get a top
         * offset of 20. Odd positions are in the right column and get a left offset of 10. For
         * example, position 3 gets both a top offset of 20 and a left offset of 10.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) > 1) {
                outRect.top = DisPlayUtil.dpToPx(context, 20)
            }
            if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left = DisPlayUtil.dpToPx(context, 10)
            }
        }
    }

    companion object {
        /**
         * The status code passed to loginCallback.onSuccess when the normal account button is
         * chosen.
         */
        const val START_LOGIN_ACTIVITY = 37100

        private const val TAG = "KoreaPrivacyLoginView"
    }

}
