/*
 * Builds the Amazon submit and deliver requests, each sent to a fixed Amazon URL with a parameter
 * map signed using the configured secret. Both parameter methods follow the same steps: they
 * gather purchase, product and config values into a Bundle, merge the optional ext Bundle last and
 * convert the result with RequestEntity.obtain. They then derive a string from the map and secret
 * with EncryptUtils and add its MD5 as sign. GAMECODE, SECRETKEY and PRODUCTID are read from
 * SDKInformation on every call.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.manager.IRequestUtils
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/**
 *
 * Amazon 渠道的个性化接口参数和请求参数的请求地址由该类处理
 */
class AmazonSyncPurchaseRequestUtils : IRequestUtils {

    /**
     * Platform is ignored, because Amazon has one submit endpoint and one deliver endpoint.
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        return GlobalURLConstant.amazonUrl
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        return GlobalURLConstant.amazonDeliverUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        val userId = purchaseInfo.userId

        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        // Precondition: productDetails must not be null, since it is dereferenced with !!.
        val localCurrency = productDetails!!.currencyCode
        val localMoney = productDetails.priceMicros
        // The timestamp is taken once; it is sent as a param and, through the map, also enters the
        // signed string.
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretkey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo.loginAccount

        val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID") // 渠道产品id
        val bundle = Bundle().apply {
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
            putString("timeStamp", timeStamp)
            // ext entries are merged after the fixed fields, so a key in ext replaces the
            // same-named field and is still covered by the sign; a null or empty ext adds nothing.
            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
        val paramsMap = RequestEntity.obtain(bundle)
        // The sign is computed over the map before sign itself is added, so the sign key is never
        // part of its own input.
        val sb = EncryptUtils.getEncryptStr(paramsMap, secretkey)
        val sign = MD5Util.getMd5(sb)
        paramsMap!!["sign"] = sign
        return paramsMap
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretkey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        // Store data and the timestamp are always sent, while purchase fields are added only when
        // purchaseInfo is non-null.
        val bundle = Bundle().apply {
            putString("timeStamp", timeStamp)
            putString("purchaseData", purchaseData.originPurchaseData)
            putString("dataSignature", purchaseData.signature)
            // orderId 就是 developerPayload
            putString("orderId", purchaseData.developerPayload)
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
            // As in submit, ext is merged last, so it overrides same-named keys before signing.
            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
        val paramsMap = RequestEntity.obtain(bundle)
        val sb = EncryptUtils.getEncryptStr(paramsMap, secretkey)
        val sign = MD5Util.getMd5(sb)
        paramsMap!!["sign"] = sign
        return paramsMap
    }
}
