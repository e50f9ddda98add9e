/*
 * Google Play async variant of the sync request helper: it points submit and deliver at the async
 * endpoints and adds the SDK transaction id as sdkOrderId to both requests. Deliver parameters
 * also get a fresh timeStamp and an MD5 sign computed here, using the localMoney and localCurrency
 * that AsyncPurchaseBusinessImpl places in ext.
 */
package com.lanrato.riversdk.global.purchase.manager.async

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.purchase.manager.sync.GPSyncPurchaseRequestUtils

/**
 *
 * 异步支付，发货参数处理
 */
@RiverLogger
class GPAsyncPurchaseRequestUtils : GPSyncPurchaseRequestUtils() {

    /**
     * Returns the same async URL whatever platform is passed; the platform is only logged.
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(this.javaClass.simpleName, "getSubmitURL platform=$platform")
        return GlobalURLConstant.gPSubmitAsyncUrl
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(this.javaClass.simpleName, "getDeliverURL platform=$platform")
        return GlobalURLConstant.gPDeliverAsyncUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            this.javaClass.simpleName,
            "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext"
        )
        val params = super.getSubmitParams(purchaseInfo, productDetails, ext)
        // Replaces any sdkOrderId the superclass may have put in the map.
        params["sdkOrderId"] = purchaseInfo.transId
        return params
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            this.javaClass.simpleName,
            "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext"
        )
        val params = super.getDeliverParams(purchaseInfo, purchaseData, ext)
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val timeStamp = CommonUtils.getSystemTimeMillis()
        // An absent ext or missing key becomes an empty string, so the signed text simply leaves
        // it out.
        val localCurrency = ext?.getString("localCurrency") ?: ""
        val localMoney = ext?.getString("localMoney") ?: ""
        // Fields are joined with no separators in a fixed order, so secret k, purchase data d,
        // signature s, payload p, money 990000, currency USD and time 123 give kdsp990000USD123.
        val md5Sign =
            "$secretKey${purchaseData.originPurchaseData}${purchaseData.signature}${purchaseData.developerPayload}$localMoney$localCurrency$timeStamp"
        // The same timeStamp value goes into both the signed text and the params, and these keys
        // replace whatever the superclass put there.
        params["timeStamp"] = timeStamp
        params["sign"] = MD5Util.getMd5(md5Sign)
        params["sdkOrderId"] = purchaseInfo?.transId ?: ""
        return params
    }
}
