/*
 * Builds the endpoint addresses and parameter maps that sync a purchase with the game server
 * through GlobalURLConstant.oneSubmitUrl and oneDeliverUrl, as an open IRequestUtils
 * implementation. Neither builder signs the whole map. Each one hashes a fixed concatenation of
 * chosen values with MD5, with the SDK secret key as its first part, and stores the result in the
 * Bundle before the other fields. The timestamp is read once and used both in that string and as
 * the timeStamp field, so the two always agree. Extras are merged last, and then the Bundle is
 * converted with RequestEntity.obtain.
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
open class OneSyncPurchaseRequestUtils: IRequestUtils {
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return GlobalURLConstant.oneSubmitUrl
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return GlobalURLConstant.oneDeliverUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        //获取当前时间戳
        val timestamp = CommonUtils.getSystemTimeMillis() //timestamp
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        // The order is fixed: secret key, PRODUCTID, serverId, loginAccount, productId, cpOrderId,
        // priceMicros, currencyCode, timestamp, with no separators. For example, serverId 12
        // followed by loginAccount ab contributes 12ab. roleId, roleName, remark and the extras
        // are sent but not hashed, so changing them leaves sign unchanged.
        val unSign = "$secretKey$productId${purchaseInfo.serverId}${purchaseInfo.loginAccount}${purchaseInfo.productId}" +
                "${purchaseInfo.cpOrderId}${productDetails.priceMicros}${productDetails.currencyCode}$timestamp"
        val sign = MD5Util.getMd5(unSign); //sign
        val params = Bundle(24)
        // sign is stored before the extras are merged, so a sign key inside ext would replace it.
        params.putString("sign", sign) //sign
        params.putString("timeStamp", timestamp) //timeStamp
        // appId comes from the ONESTORE_APPID configuration key. It is sent but is not part of the
        // hashed string.
        params.putString("appId", SDKInformation.getInstance().sdkConfigMap.getStringData("ONESTORE_APPID")) //appId
        params.putString("productId", purchaseInfo.productId) //productId
        params.putString("serverId", purchaseInfo.serverId) //serverId
        params.putString("roleId", purchaseInfo.roleId) //roleId
        params.putString("roleName", purchaseInfo.roleName) //roleName
        params.putString("roleLevel", purchaseInfo.roleLevel) //roleLevel
        params.putString("cpOrderId", purchaseInfo.cpOrderId) //cpOrderId
        params.putString("remark", purchaseInfo.remark) //remark
        params.putString("channelSource", purchaseInfo.channelSource) //channelSource
        params.putString("loginAccount", purchaseInfo.loginAccount) //loginAccount
        params.putString("userId", purchaseInfo.userId) //userId
        params.putString("localMoney", productDetails.priceMicros) //localMoney
        params.putString("localCurrency", productDetails.currencyCode) //localCurrency
        // gameId reuses the PRODUCTID value already placed in the hashed string, so the gameId
        // that is sent and the one that is hashed always match.
        params.putString("gameId", productId) //gameId
        params.putString("gameCode", SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")) //gameCode
        if(ext != null) {
            params.putAll(ext)
        }

        return RequestEntity.obtain(params)
    }

    /**
     * purchaseInfo may be null. The hash and the receipt fields depend only on purchaseData, the
     * secret key and the timestamp, so they are sent either way.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        //获取当前时间戳
        val timestamp = CommonUtils.getSystemTimeMillis()
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        // The hash input is the secret key, original purchase data, signature, developer payload
        // and timestamp, in that order, joined with no separators.
        val unSign = "${secretKey}${purchaseData.originPurchaseData}${purchaseData.signature}${purchaseData.developerPayload}$timestamp";
        val sign = MD5Util.getMd5(unSign); //sign
        // 16 is only the Bundle's starting capacity. The Bundle grows past it when purchaseInfo
        // fields and extras are added.
        val params = Bundle(16)
        params.putString("timeStamp", timestamp) //timeStamp
        params.putString("sign", sign) //sign
        params.putString("appId", SDKInformation.getInstance().sdkConfigMap.getStringData("ONESTORE_APPID")) //appId
        // The original purchase data is sent under txid here, while the Huawei and Samsung deliver
        // builders send it as purchaseData.
        params.putString("txid", purchaseData.originPurchaseData) //txId
        params.putString("dataSignature", purchaseData.signature) //dataSignature
        params.putString("orderId", purchaseData.developerPayload) //orderId

        if(purchaseInfo != null) {
            params.putString("loginAccount", purchaseInfo.loginAccount)
            params.putString("isReward", purchaseInfo.isReward)
            params.putString("userId", purchaseInfo.userId)
            params.putString("serverId", purchaseInfo.serverId)
            params.putString("roleName", purchaseInfo.roleName)
            params.putString("roleId", purchaseInfo.roleId)
            params.putString("roleLevel", purchaseInfo.roleLevel)
            params.putString("productId", purchaseInfo.productId)
            params.putString("remark", purchaseInfo.remark)
            params.putString("cpOrderId", purchaseInfo.cpOrderId)
            params.putString("cpProductId", purchaseInfo.cpProductId)
            params.putString("channelSource", purchaseInfo.channelSource)
        }
        // Extras go in last and can replace any key above, including sign and timeStamp.
        if(ext != null) {
            params.putAll(ext)
        }

        return RequestEntity.obtain(params)
    }
}
