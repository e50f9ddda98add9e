/*
 * Builds the endpoint addresses and signed parameter maps that sync a purchase with the game
 * server through the Huawei URLs of GlobalURLConstant, under the IRequestUtils contract. Both
 * parameter builders take the same path: they put fields into a Bundle, merge the caller's extras,
 * convert the Bundle with RequestEntity.obtain, and then sign the finished map with the SDK secret
 * key. Because the signature covers the whole map, every field and extra must be in place before
 * signing. Only sign itself is added afterwards.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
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
class HWSyncPurchaseRequestUtils: IRequestUtils {
    /**
     * The platform argument is only logged. Every platform gets the same Huawei submit address.
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitURL platform=$platform");
        return GlobalURLConstant.huaweiSubmitUrl
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverURL platform=$platform");
        return GlobalURLConstant.huaweiDeliverUrl
    }

    /**
     * purchaseInfo may be null. In that case only the receipt fields from purchaseData, the
     * timestamp and the extras are sent.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext");
        // timeStamp
        val timestamp = CommonUtils.getSystemTimeMillis()
        // sdk密钥
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")


        // 24 is only a starting capacity for the Bundle, not a limit on how many keys it can hold.
        val map = Bundle(24);
        map.putString("timeStamp", timestamp)
        map.putString("purchaseData", purchaseData.originPurchaseData)
        map.putString("dataSignature", purchaseData.signature)
        // The developer payload carried in the store receipt is sent as orderId.
        map.putString("orderId", purchaseData.developerPayload)
        if(purchaseInfo != null) {
            map.putString("loginAccount", purchaseInfo.loginAccount)
            map.putString("isReward", purchaseInfo.isReward)
            map.putString("userId", purchaseInfo.userId)
            map.putString("serverId", purchaseInfo.serverId)
            map.putString("roleName", purchaseInfo.roleName)
            map.putString("roleId", purchaseInfo.roleId)
            map.putString("roleLevel", purchaseInfo.roleLevel)
            map.putString("productId", purchaseInfo.productId)
            map.putString("remark", purchaseInfo.remark)
            map.putString("cpOrderId", purchaseInfo.cpOrderId)
            map.putString("cpProductId", purchaseInfo.cpProductId)
            map.putString("channelSource", purchaseInfo.channelSource)
        }
        // Extras are merged last, so a key in ext replaces the same key set above. This happens
        // before signing, so the extras are covered by the signature.
        if(ext != null) {
            map.putAll(ext)
        }

        val params = RequestEntity.obtain(map)

        // The signature is computed over the converted map with the SDK secret key and then hashed
        // with MD5. The map already holds timeStamp, so the value sent and the value signed are
        // the same.
        var sign = EncryptUtils.getEncryptStr(params, secretKey)
        sign = MD5Util.getMd5(sign)
        // sign is written after signing, so it is not part of the signed content. It also replaces
        // any sign key that arrived through ext.
        params["sign"] = sign

        return params
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext");
        // 时间戳
        val timestamp = CommonUtils.getSystemTimeMillis()
        // sdk密钥
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")

        val map = Bundle(24);
        map.putString("productId", purchaseInfo.productId)// 商品id
        map.putString("serverId", purchaseInfo.serverId) //serverId服务器 id
        map.putString("roleId", purchaseInfo.roleId)//roleId 角色id
        map.putString("roleName", purchaseInfo.roleName) //roleName 角色名称
        map.putString("roleLevel", purchaseInfo.roleLevel) //roleLevel 角色等级
        map.putString("cpOrderId", purchaseInfo.cpOrderId)//cpOrderId
        map.putString("remark", purchaseInfo.remark)// remark
        map.putString("channelSource", purchaseInfo.channelSource)
        map.putString("loginAccount", purchaseInfo.loginAccount)
        map.putString("userId", purchaseInfo.userId)
        map.putString("localMoney", productDetails.priceMicros)// 商品金额
        map.putString("localCurrency", productDetails.currencyCode)//货币代码，例CNY
        // gameId and gameCode come from the SDK configuration, not from purchaseInfo, so they stay
        // the same across calls while that configuration is unchanged.
        map.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        map.putString("gameCode", SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE"))
        map.putString("timeStamp", timestamp)
        map.putString("cpProductId", purchaseInfo.cpProductId) //cpProductId

        if(ext != null) {
            map.putAll(ext)
        }

        val reqParams = RequestEntity.obtain(map)

        var sign = EncryptUtils.getEncryptStr(reqParams, secretKey)

        sign = MD5Util.getMd5(sign)

        reqParams["sign"] = sign

        return reqParams
    }
}
