/*
 * Builds the signed request parameters and endpoint URLs for two server calls in a Google Play
 * purchase flow: one submits an order, and the other asks the server to deliver a purchase the
 * store returned. Each params method takes the current time and joins the config value stored
 * under "SECRETKEY" with call-specific fields and that time. It sends the MD5 of that string as
 * "sign", together with the raw fields. Fields are collected in a Bundle, caller extras are merged
 * last, and RequestEntity.obtain turns the Bundle into the returned map. The URL methods ignore
 * the platform and return fixed global endpoints.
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

@RiverLogger
class GPSyncPurchaseRequestUtils: IRequestUtils {

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            "GPSyncPurchaseRequestUtils",
            "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext
        )
        // One timestamp feeds both the hash and the "timeStamp" field, so the sent values are
        // enough to rebuild the sign string. The join order is secret, purchase JSON, store
        // signature, developer payload, then time, and changing that order changes the hash.
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val sign =
            (SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
                    + purchaseData.originPurchaseData + purchaseData.signature + purchaseData.developerPayload
                    + timeStamp)

        val bundle = Bundle(24)
        bundle.run {
            putString("timeStamp", timeStamp)
            putString("sign", MD5Util.getMd5(sign))
            putString("purchaseData", purchaseData.originPurchaseData)
            putString("dataSignature", purchaseData.signature)
            // The store's developer payload goes out under the key "orderId".
            putString("orderId", purchaseData.developerPayload)
            putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
            putString("gameCode", SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE"))
        }

        // When purchaseInfo is null, only the store and game fields above are sent, and the
        // account, role and order keys are absent.
        purchaseInfo?.let {
            bundle.run {
                putString("loginAccount", it.loginAccount)
                putString("isReward", it.isReward)
                putString("userId", it.userId)
                putString("serverId", it.serverId)
                putString("roleName", it.roleName)
                putString("roleId", it.roleId)
                putString("roleLevel", it.roleLevel)
                putString("productId", it.productId)
                putString("remark", it.remark)
                putString("cpOrderId", it.cpOrderId)
                putString("cpProductId", it.cpProductId)
                putString("channelSource", it.channelSource)
            }
        }

        // Bundle.putAll replaces existing keys, so an extra named, for example, "sign" or
        // "orderId" overrides the computed value.
        ext?.let { bundle.putAll(ext) }

        return RequestEntity.obtain(bundle)
    }

    /**
     * The platform argument is only logged, so every platform gets the same Google Play deliver
     * URL.
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform)
        return GlobalURLConstant.gPDeliverUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            "GPSyncPurchaseRequestUtils",
            "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext
        )
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        // The submit sign joins secret, game id, server id, account, product id, CP order id,
        // price in micros, currency code and time, in that order. A price of 0.99 appears as
        // 990000 in micros, and the same string is sent as "localMoney".
        val sign =
            (secretKey + gameId + purchaseInfo.serverId + purchaseInfo.loginAccount
                    + purchaseInfo.productId + purchaseInfo.cpOrderId + productDetails.priceMicros
                    + productDetails.currencyCode + timeStamp)

        val bundle = Bundle(24)
        bundle.run {
            putString("timeStamp", timeStamp)
            putString("sign", MD5Util.getMd5(sign))
            //商品相关
            putString("productId", purchaseInfo.productId)
            putString("serverId", purchaseInfo.serverId)
            putString("roleId", purchaseInfo.roleId)
            putString("roleName", purchaseInfo.roleName)
            putString("roleLevel", purchaseInfo.roleLevel)
            putString("cpOrderId", purchaseInfo.cpOrderId)
            putString("cpProductId", purchaseInfo.cpProductId)
            putString("remark", purchaseInfo.remark)
            putString("channelSource", purchaseInfo.channelSource)
            //用户信息
            putString("loginAccount", purchaseInfo.loginAccount)
            putString("userId", purchaseInfo.userId)
            //货币相关
            putString("localMoney", productDetails.priceMicros)
            putString("localCurrency", productDetails.currencyCode)
            //游戏信息
            putString("gameId", gameId)
            putString("gameCode", SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE"))
        }

        // Extras follow the same merge rule as delivery: they go in last and win on key clashes.
        if (ext != null) {
            bundle.putAll(ext)
        }

        return RequestEntity.obtain(bundle)
    }

    /**
     * As with delivery, the platform argument only affects the log line.
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform)
        return GlobalURLConstant.gPSubmitUrl
    }

}
