/*
 * Builds the DMM submit and deliver requests, each sent to a fixed DMM URL with an MD5 sign
 * computed from a concatenation of selected fields rather than from the whole parameter map. Each
 * parameter method reads config values, builds the sign text, puts the sign and the other fields
 * into a Bundle, merges the optional ext Bundle last and converts it with RequestEntity.obtain.
 * All four methods log their inputs.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.manager.IRequestUtils
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/**
 *
 * DMM 渠道的个性化接口参数和请求参数的请求地址由该类处理
 */
@RiverLogger
class DMMSyncPurchaseRequestUtils : IRequestUtils {
    /**
     * Platform is only logged, and the same URL is returned for every platform.
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(this.javaClass.simpleName, "getSubmitURL platform=$platform")
        return GlobalURLConstant.dMMSubmitUrl
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(this.javaClass.simpleName, "getDeliverURL platform=$platform")
        return GlobalURLConstant.dMMDeliverUrl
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
        val userId = purchaseInfo.userId
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val localCurrency = productDetails.currencyCode
        val localMoney = productDetails.priceMicros
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretkey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo.loginAccount
        val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID") // 渠道产品id
        // The sign text joins secret, gameId, serverId, loginAccount, productId, cpOrderId,
        // localMoney, localCurrency and timeStamp with no separators, so k, 7, s1, a, p, c,
        // 990000, USD, 123 give k7s1apc990000USD123. A null field appears as the text null in a
        // Kotlin string template, and roleId, roleName, roleLevel, remark, channelSource, userId
        // and gameCode are sent but not signed.
        val str =
            "$secretkey$gameId${purchaseInfo.serverId}$loginAccount${purchaseInfo.productId}${purchaseInfo.cpOrderId}$localMoney$localCurrency$timeStamp"
        val sign = MD5Util.getMd5(str)
        // A capacity of 20 leaves room beyond the 16 fixed entries for ext.
        val bundle = Bundle(20).apply {
            putString("timeStamp", timeStamp)
            putString("sign", sign)
            putString("productId", purchaseInfo.productId)
            putString("serverId", purchaseInfo.serverId)
            putString("roleId", purchaseInfo.roleId)
            putString("roleName", purchaseInfo.roleName)
            putString("roleLevel", purchaseInfo.roleLevel)
            putString("cpOrderId", purchaseInfo.cpOrderId)
            putString("remark", purchaseInfo.remark)
            putString("channelSource", purchaseInfo.channelSource)
            putString("loginAccount", loginAccount)
            putString("userId", userId)
            putString("localMoney", localMoney)
            putString("localCurrency", localCurrency)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
            // ext is merged after sign and timeStamp are set, so ext keys override them and are
            // not covered by the sign; a null ext adds nothing.
            ext?.let {
                putAll(it)
            }
        }
        return RequestEntity.obtain(bundle)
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
        // One timestamp feeds both the sign text and the timeStamp param, so the two always match.
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        // The deliver sign covers only the secret, raw purchase data, store signature,
        // developerPayload and timestamp, in that order, so purchaseInfo fields and ext are sent
        // unsigned.
        val md5Sign = "$secretKey${purchaseData.originPurchaseData}${purchaseData.signature}${
            purchaseData.developerPayload
        }${timeStamp}"
        val bundle = Bundle(24).apply {
            putString("timeStamp", timeStamp)
            putString("sign", MD5Util.getMd5(md5Sign))
            putString("purchaseData", purchaseData.originPurchaseData)
            putString("dataSignature", purchaseData.signature)
            putString("orderId", purchaseData.developerPayload)
            // When purchaseInfo is null, only the store data, sign and timestamp are sent, plus
            // any ext entries.
            purchaseInfo?.run {
                putString("loginAccount", loginAccount)
                putString("isReward", isReward)
                putString("userId", userId)
                putString("serverId", serverId)
                putString("roleName", roleName)
                putString("roleId", roleId)
                putString("roleLevel", roleLevel)
                putString("productId", productId)
                putString("remark", remark)
                putString("cpOrderId", cpOrderId)
                putString("cpProductId", cpProductId);
                putString("channelSource", channelSource);
            }
            ext?.let {
                putAll(it)
            }
        }
        return RequestEntity.obtain(bundle)
    }
}
