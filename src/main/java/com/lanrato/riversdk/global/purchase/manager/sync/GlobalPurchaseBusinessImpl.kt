/*
 * Picks between Google Play billing and a third-party payment page for the global SDK. It forwards
 * order, delivery and status calls to a GlobalPurchaseRequestUtils built over the inherited
 * purchaseDao. purchase first asks the server whether third-party payment is open, and that check
 * writes a flag into purchaseDao. It then reads the flag with the publish platform and package
 * name to choose a path. Server results reach the caller's PurchaseListener through
 * GetOrderIdCallback or DeliverCallback.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.PackageUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl
import com.lanrato.riversdk.core.purchase.manager.PurchaseEventHandler
import com.lanrato.riversdk.core.purchase.model.DeliverInfo
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

/**
 * Desc: Global 通用实现
 */
@RiverLogger
class GlobalPurchaseBusinessImpl: BasePurchaseBusinessImpl() {

    private val logTag = "GlobalPurchaseBusiImpl"

    init {
        // requestUtils and purchaseDao belong to BasePurchaseBusinessImpl, whose constructor has
        // already run, so purchaseDao is usable here. Every delegating method below relies on this
        // assignment.
        requestUtils = GlobalPurchaseRequestUtils(purchaseDao)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "purchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback
        )
        getThirdPaymentStatus(activity, purchaseInfo)
        savePurchaseInfo(activity, purchaseInfo)

        val platfrom = SDKInformation.getInstance().publishPlatform
        // The flag read here is whatever purchaseDao holds at this moment, as written by the
        // callbacks set up in getThirdPaymentStatus.
        val thirdPaymentStatus = purchaseDao.getThirdPaymentStatus(activity)
        var isRussiaPck: Boolean = false
        try {
            // This is a plain substring test on the package name; if reading the name throws, the
            // flag stays false.
            isRussiaPck = PackageUtil.getPackageName(activity).contains("ru")
        } catch (e: Exception) {
        }
        // Google Play is used when forbidThirdRecharge is true, or when the package does not match
        // "ru", the third-party status is false and the platform is listed in
        // SUPPORT_OPEN_THIRD_PAY_PLATFORMS. For example, a status of true sends even a listed
        // platform to the selection page. A package matching "ru" always gets the page unless
        // forbidThirdRecharge is true.
        if (forbidThirdRecharge(purchaseInfo)
            || (!isRussiaPck && !thirdPaymentStatus && SUPPORT_OPEN_THIRD_PAY_PLATFORMS.contains(
                platfrom
            ))
        ) {
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
            openPurchaseActivity(activity, purchaseInfo)
        } else {
            LogHelper.i(logTag, "purchase platform:" + platfrom + " isRussiaPck:" + isRussiaPck)
            showChooseRechargeModeDialog(activity, purchaseInfo, callback)
        }
    }

    override fun showChooseRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", ("showChooseRechargeModeDialog activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
                    + " callback=" + callback)
        )
        // The web view callback is registered before the selection page opens, carrying code 20070
        // and the localized text stored under r1_thrid_payment_close.
        setWebviewCallback(
            purchaseInfo,
            20070,
            ResourceUtils.getString(activity, "r1_thrid_payment_close"),
            callback
        )
        GlobalWebViewUtil.openSelectPaymentWebView(activity, purchaseInfo)
    }

    override fun contactCS(activity: Activity?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=$activity")
        //联系客服
        val faqUrl = GlobalWebViewUtil.getUrl(activity, WebViewUtil.WebType.FAQ, null)
        WebViewUtil.openBrowser(activity, faqUrl)
    }

    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        listener: PurchaseListener<OrderInfo?>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext + " listener=" + listener
        )
        // GetOrderIdCallback receives purchaseInfo and productDetails along with the listener, so
        // the response handling has them when the order id returns.
        requestUtils.getSDKOrderId(activity, purchaseInfo, productDetails, ext,
            GetOrderIdCallback(purchaseInfo, productDetails, listener))
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform")
        return requestUtils.getDeliverURL(platform)
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", ("getDeliverParams purchaseInfo=" + purchaseInfo
                    + " storePurchaseData=" + storePurchaseData + " ext=" + ext)
        )
        return requestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun getThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo"
        )
        requestUtils.getThirdPaymentStatus(
            activity,
            purchaseInfo,
            object : ResultCallback<JSONObject> {
                // onSuccess stores true, while onFailure and onError store false. onError also
                // reports the network error with its status code and message. As a result, any
                // failed check leaves listed platforms on the Google Play path.
                override fun onError(statusCode: Int, msg: String) {
                    purchaseDao.setThirdPaymentStatus(activity, false)
                    PurchaseEventHandler.trackIsMobileOpenNetError(purchaseInfo, statusCode, msg)
                }

                override fun onSuccess(statusCode: Int, data: JSONObject?) {
                    purchaseDao.setThirdPaymentStatus(activity, true)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    purchaseDao.setThirdPaymentStatus(activity, false)
                }

            })
    }

    override fun getDeliverParams(
        orderInfo: OrderInfo?,
        storePurchaseData: StorePurchaseData,
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", ("getDeliverParams orderInfo=" + orderInfo
                    + " storePurchaseData=" + storePurchaseData)
        )
        // The stored order is converted to a PurchaseInfo and passed on with no extras, so
        // delivery built from an OrderInfo never carries caller extras.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null)
    }

    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        listener: PurchaseListener<DeliverInfo?>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", ("deliver activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
                    + " storePurchaseData=" + storePurchaseData
                    + " ext=" + ext
                    + " listener=" + listener)
        )
        requestUtils.requestServerDeliver(activity, purchaseInfo, storePurchaseData, ext,
            DeliverCallback(listener))
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // The view is named as a plain string, so the compiler does not catch a move or rename of
        // GlobalPurchaseView.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
    }

}
