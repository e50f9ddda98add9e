/*
 * Builds the endpoint addresses and signed parameter maps that sync a purchase with the game
 * server through the Samsung URLs of GlobalURLConstant. Both builders accept null inputs. Every
 * field is read through ?., so a missing purchaseInfo, productDetails or purchaseData yields null
 * values instead of an exception. Each builder reads one timestamp, hashes a fixed concatenation
 * of the secret key and selected fields with MD5, and sends that same timestamp as timeStamp. The
 * submit builder puts sign into the Bundle first, while the deliver builder adds it to the
 * converted map at the end.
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
class SamsungSyncPurchaseRequestUtils: IRequestUtils {
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform");
        return GlobalURLConstant.samsungSubmitUrl
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform");
        return GlobalURLConstant.samsungDeliverUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext");
        val userId = purchaseInfo?.userId
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        // 货币代码，例CNY
        val localCurrency = productDetails?.currencyCode
        // 商品金额
        val productPrice = productDetails?.priceMicros

        val timestamp = CommonUtils.getSystemTimeMillis()
        // SK
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo?.loginAccount
        val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        // String concatenation turns a null part into the text null, so a missing purchaseInfo
        // still produces a hash input. For example, serverId 3 with a null loginAccount
        // contributes 3null. The field order matches the One submit builder: secret key,
        // PRODUCTID, serverId, loginAccount, productId, cpOrderId, price, currency, timestamp.
        var sign = secretKey + gameId+
                purchaseInfo?.serverId +loginAccount + purchaseInfo?.productId+purchaseInfo?.cpOrderId+productPrice+localCurrency + timestamp

        sign = MD5Util.getMd5(sign)

        val params =  Bundle();
        params.putString("sign", sign);
        params.putString("timeStamp", timestamp);
        // appId comes from the ONESTORE_APPID configuration key, the same key the One builders
        // read.
        params.putString("appId",SDKInformation.getInstance().sdkConfigMap.getStringData("ONESTORE_APPID"));// appId

        params.putString("productId", purchaseInfo?.productId)// 商品id
        params.putString("serverId", purchaseInfo?.serverId)//serverId 服务器 id
        params.putString("roleId", purchaseInfo?.roleId)//roleId 角色id
        params.putString("roleName", purchaseInfo?.roleName)//roleName 角色名称
        params.putString("roleLevel", purchaseInfo?.roleLevel)// roleLevel 角色等级
        params.putString("cpOrderId", purchaseInfo?.cpOrderId)// cpOrderId
        params.putString("remark", purchaseInfo?.remark) //remark
        params.putString("channelSource", purchaseInfo?.channelSource)
        params.putString("loginAccount", loginAccount)// loginAccount 用户名称
        params.putString("userId",userId)// userId 用户 id
        params.putString("localMoney", productPrice)// 商品金额
        params.putString("localCurrency", localCurrency);// 货币代码，例CNY
        params.putString("gameId", gameId) //gameId
        params.putString("gameCode", gameCode)// gameCode
        // An empty ext is skipped. A non-empty ext is merged after sign, so a sign key inside it
        // would replace the computed value.
        if(ext != null && ext.size() > 0) {
            params.putAll(ext);
        }


        return RequestEntity.obtain(params)
    }

    /**
     * Besides the receipt fields, this builder also sends purchaseToken as purchaseId and includes
     * it in the hash.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext");
        // 时间戳
        val timestamp = CommonUtils.getSystemTimeMillis()

        // sdk密钥
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")

        val originPurchaseData = purchaseData?.originPurchaseData
        val dataSignature = purchaseData?.signature
        val orderId = purchaseData?.developerPayload
        val purchaseId = purchaseData?.purchaseToken

        // The hash input is the secret key, original purchase data, signature, developer payload,
        // timestamp, and then purchaseId after the timestamp. Any null part becomes the text null.
        val data = secretKey + originPurchaseData + dataSignature + orderId+ timestamp + purchaseId

        val sign = MD5Util.getMd5(data)

        val params = Bundle()
        params.putString("timeStamp", timestamp)
        params.putString("purchaseData", originPurchaseData)
        params.putString("dataSignature", dataSignature)
        params.putString("orderId", orderId)
        params.putString("purchaseId", purchaseId)
        if (purchaseInfo != null) {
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

        if (ext != null && ext.size() > 0) {
            params.putAll(ext)
        }
        // The declared mutable type lets sign be added to the converted map. Adding it after the
        // extras are merged means ext cannot replace the computed sign.
        val requestParam: MutableMap<String, String> = RequestEntity.obtain(params)
        requestParam["sign"] = sign

        return requestParam
    }

    /**
     * TAG is the log tag shared by all four methods of this class.
     */
    companion object{

        const val TAG = "SamsungSyncPurchaseRequestUtils"

    }
}
