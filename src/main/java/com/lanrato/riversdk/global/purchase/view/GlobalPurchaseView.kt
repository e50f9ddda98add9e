/*
 * Shows the purchase screen's loading indicator and starts the purchase when the view is created.
 * onCreate runs the base setup first, then inflates the loading layout only if the bundle allows
 * it, and calls purchase in either case.
 */
package com.lanrato.riversdk.global.purchase.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseView
import com.lanrato.riversdk.dereflection.annotation.Instance

@Instance
class GlobalPurchaseView(activity: Activity, bundle: Bundle?) : PurchaseView(activity, bundle) {
    private fun initView(activity: Activity) {
        val inflate: View = inflate(
            activity,
            ResourceUtils.getLayoutId(activity, "g1_sdk_activity_googlepay"), this
        )
        // The view found under this id is cast to ImageView, so the layout must give that id to an
        // image view or the cast throws.
        showAnim(inflate.findViewById<View>(ResourceUtils.getResourceId(activity, "iv_pay_loading")) as ImageView)
    }

    override fun onCreate(activity: Activity) {
        super.onCreate(activity)
        // A missing flag counts as true, so the indicator is skipped only when a caller sets it to
        // false.
        if (mBundle.getBoolean("PURCHASE_LOADING_VISIBLE", true)) {
            initView(activity)
        }
        purchase(activity)
    }
}
