/*
 * One login button of the login page, showing the icon of its login type. A tap on an email or
 * phone button opens that login dialog; any other type logs in through the presenter and reports
 * to the page's callback.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

abstract class BaseAuthorizedLoginButton(
    context: Context,
    protected val presenter: GlobalLoginPresenter,
    protected val callback: ResultCallback<Map<String, String>>,
    val userType: UserType,
    iconResName: String
) : ImageView(context), View.OnClickListener {

    init {
        setImageResource(ResourceUtils.getDrawableId(context, iconResName))
        val size = context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_dp_60"))
        layoutParams = LinearLayout.LayoutParams(size, size)
        setOnClickListener(this)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        val activity = context as? Activity ?: return
        when (userType) {
            UserType.EMAIL_TYPE -> presenter.showEmailLoginView()
            UserType.PHONE_TYPE -> presenter.showPhoneLoginView()
            else -> presenter.login(activity, userType, DataBundle(), callback)
        }
    }
}
