/*
 * Sends a game purchase through three server steps: getting an SDK order ID, asking the server to
 * deliver the goods, and checking third-party payment status. The URLs and parameters for submit
 * and deliver come from a store-specific IRequestUtils, chosen by platform and cached in
 * iRequestUtils. Each request runs in a GlobalScope coroutine on Dispatchers.Main and reports
 * through a ResultCallback. The callback codes are 1 for success, 0 for a server-side failure
 * carrying the response "msg", and 10001 for a CoroutineNetException.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseRequestUtils
import com.lanrato.riversdk.core.purchase.manager.IRequestUtils
import com.lanrato.riversdk.core.purchase.manager.PurchaseEventHandler
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Extends BasePurchaseRequestUtils; subclasses can override getRequestUtils or swap the cached
 * helper through the protected accessors.
 */
@RiverLogger
open class GlobalPurchaseRequestUtils(purchaseDao: PurchaseDao) :
        BasePurchaseRequestUtils(purchaseDao) {

    companion object {
        /**
         * Used only by the error logs; the debug logs pass the full class name instead.
         */
        private const val LOG_TAG = "GlobalPurchaseReqUtils"

        /**
         * Runs once, when the companion object is first loaded.
         */
        init {
            LogHelper.d("GlobalPurchaseRequestUtils", "<clinit>")
        }
    }

    // 请求工具类
    private var iRequestUtils: IRequestUtils? = null

    /** 提交购买订单号给服务端，获取订单号 */
    override fun getSDKOrderId(
            activity: Activity?,
            purchaseInfo: PurchaseInfo,
            productDetails: PurchaseProductDetails?,
            ext: Bundle?,
            callback: ResultCallback<String>
    ) {
        LogHelper.d(
                "GlobalPurchaseRequestUtils",
                "getSDKOrderId activity=$activity " +
                        "purchaseInfo=$purchaseInfo " +
                        "productDetails=$productDetails " +
                        "ext=$ext " +
                        "callback=$callback"
        )
        // Runs before the coroutine starts, so any user data it sets is in place before
        // getSubmitParams builds the request.
        setUserInfo(purchaseInfo)

        // Because the coroutine uses Dispatchers.Main, every callback for this request is invoked
        // on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // sdk 库内网络请求
                val url = getSubmitURL(purchaseInfo.platform)
                // The submit URL and params both come from the same cached store helper, so they
                // always match the same store.
                val params = getSubmitParams(purchaseInfo, productDetails, ext)
                val responseObj =
                        CoroutineNetRequestUtils.postRequestServer(url, params)
                if (responseObj != null) {
                    // optInt returns 0 when "result" is missing, so a response without it goes to
                    // onFailure.
                    val result = responseObj.optInt("result")
                    if (result == 1) {
                        val dataJsonObject = responseObj.optJSONObject("data")
                        // This is null when "data" is absent, and optString gives "" when
                        // "orderId" is missing; either value is passed to onSuccess as is.
                        val orderId = dataJsonObject?.optString("orderId")
                        callback.onSuccess(1, orderId)
                    } else {
                        // If responseObj is null, none of the callback methods are called at all.
                        callback.onFailure(0, responseObj.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(LOG_TAG, "requestServerGetOrderId error! msg = ${e.message}")
                // Only CoroutineNetException is caught here; it is reported as error code 10001
                // with the exception message.
                callback.onError(10001, e.message)
            }
        }
    }

    /** 服务端发货请求 */
    override fun requestServerDeliver(
            activity: Activity?,
            purchaseInfo: PurchaseInfo,
            purchaseData: StorePurchaseData?,
            ext: Bundle?,
            callback: ResultCallback<StorePurchaseData>
    ) {
        LogHelper.d(
                "GlobalPurchaseRequestUtils",
                "requestServerDeliver activity=$activity " +
                        "purchaseInfo=$purchaseInfo " +
                        "purchaseData=$purchaseData " +
                        "ext=$ext " +
                        "callback=$callback"
        )
        // 游戏传调用传来的发货
        val requestEntity =
                getDeliverParams(purchaseInfo, purchaseData, ext) as MutableMap<String, String>
        // Sets "retry" to "0" on the map from the store helper, overwriting any value the helper
        // put there.
        requestEntity["retry"] = "0"

        // The parameters are built before the coroutine starts, so setUserInfo inside
        // getDeliverParams has already run when the request is sent.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // sdk 库内网络请求
                val url = getDeliverURL(purchaseInfo.platform)
                val responseObj =
                        CoroutineNetRequestUtils.postRequestServer(url, requestEntity)
                if (responseObj != null) {
                    val result = responseObj.optInt("result")
                    if (result == 1) {
                        // onSuccess receives the same purchaseData the caller passed in, not data
                        // parsed from the response.
                        callback.onSuccess(1, purchaseData)
                        //评估回传
                        PurchaseEventHandler.trackDollars(responseObj.optJSONObject("data"))
                    } else {
                        // 服务端验证失败
                        callback.onFailure(0, responseObj.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                // Same 10001 error path as getSDKOrderId; no callback is made for a null response.
                LogHelper.e(LOG_TAG, "requestServerDeliver error! msg = ${e.message}")
                // 网络异常
                callback.onError(10001, e.message)
            }
        }
    }

    /** 查询第三方支付状态 */
    override fun getThirdPaymentStatus(
            activity: Activity?,
            purchaseInfo: PurchaseInfo,
            callback: ResultCallback<JSONObject>
    ) {
        LogHelper.d(
                "GlobalPurchaseRequestUtils",
                "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback"
        )
        // Set first so the purchaseInfo fields read below are the ones sent in the request.
        setUserInfo(purchaseInfo)
        // The same sTime goes into both the sign string and the "timeStamp" param, so both use one
        // timestamp value.
        val sTime = CommonUtils.getSystemTimeMillis()
        val mSDKInformation = SDKInformation.getInstance()
        val mGamecode = mSDKInformation.sdkConfigMap.getStringData("GAMECODE")
        val mGameId = mSDKInformation.sdkConfigMap.getStringData("PRODUCTID")
        val mSecretkey = mSDKInformation.sdkConfigMap.getStringData("SECRETKEY")
        val deviceType = mSDKInformation.deviceType
        val netType = mSDKInformation.netType
        // The order of joining is fixed: secret key, game ID, server ID, role level, device type,
        // net type, product ID, timestamp. The server must use this exact order to check the sign.
        val signStr: String =
                mSecretkey +
                        mGameId +
                        purchaseInfo.serverId +
                        purchaseInfo.roleLevel +
                        deviceType +
                        netType +
                        purchaseInfo.productId +
                        sTime
        // Only the digest is sent as "sign"; the SECRETKEY value itself is never placed in params.
        val sign = MD5Util.getMd5(signStr)
        // The initial capacity of 16 covers the 15 entries put below.
        val params = Bundle(16)
        params.putString("gameId", mGameId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("gameCode", mGamecode)
        params.putString("timeStamp", sTime)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("productId", purchaseInfo.productId)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("tagCurrency", purchaseInfo.tagCurrency)
        params.putString("tagMoney", purchaseInfo.tagMoney)
        params.putString("productDesc", purchaseInfo.productDesc)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("cpProductId", purchaseInfo.cpProductId)
        params.putString("sign", sign)

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Unlike submit and deliver, this URL comes from GlobalURLConstant and does not
                // depend on the platform.
                val url = GlobalURLConstant.isMobileOpenUrl
                val responseObj =
                        CoroutineNetRequestUtils.postRequestServer(url, RequestEntity.obtain(params))
                if (responseObj != null) {
                    val result = responseObj.optInt("result")
                    if (result == 1) {
                        // The whole "data" object goes to the caller, or null if it is missing.
                        callback.onSuccess(1, responseObj.optJSONObject("data"))
                    } else {
                        callback.onFailure(0, responseObj.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(LOG_TAG, "doGetThirdPaymentStatus error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /** 请求发货地址 */
    override fun getDeliverURL(platform: PlatformInfo.Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform")
        // Returns whatever URL the cached store helper gives for this platform.
        return getRequestUtils(platform).getDeliverURL(platform)
    }

    /** 获取发货参数 */
    override fun getDeliverParams(
            purchaseInfo: PurchaseInfo,
            storePurchaseData: StorePurchaseData?,
            ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
                "GlobalPurchaseRequestUtils",
                "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext"
        )
        // Sets the user info before delegating, which is why requestServerDeliver does not call
        // setUserInfo itself.
        setUserInfo(purchaseInfo)
        return getRequestUtils(purchaseInfo.platform)
                .getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform")
        // The helper is cached, so this returns the URL of the helper created on the first call.
        return getRequestUtils(platform).getSubmitURL(platform)
    }

    override fun getSubmitParams(
            purchaseInfo: PurchaseInfo,
            productDetails: PurchaseProductDetails?,
            ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
                "GlobalPurchaseRequestUtils",
                "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext"
        )
        // This does not call setUserInfo; getSDKOrderId calls it before reaching this method.
        return getRequestUtils(purchaseInfo.platform)
                .getSubmitParams(purchaseInfo, productDetails, ext)
    }

    /** 获取对应的商店请求接口 */
    protected open fun getRequestUtils(platform: PlatformInfo.Platform): IRequestUtils {
        // Creates the helper lazily on the first call and reuses it afterwards.
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=$platform")
        // The platform is only checked when no helper is cached yet; later calls with a different
        // platform still get the first helper.
        if (null == iRequestUtils) {
            iRequestUtils =
                    when (platform) {
                        // ONESTORE, DMM, HUAWEI, AMAZON and SAMSUNG each have their own helper;
                        // every other platform falls back to GPSyncPurchaseRequestUtils.
                        PlatformInfo.Platform.ONESTORE -> OneSyncPurchaseRequestUtils()
                        PlatformInfo.Platform.DMM -> DMMSyncPurchaseRequestUtils()
                        PlatformInfo.Platform.HUAWEI -> HWSyncPurchaseRequestUtils()
                        PlatformInfo.Platform.AMAZON -> AmazonSyncPurchaseRequestUtils()
                        PlatformInfo.Platform.SAMSUNG -> SamsungSyncPurchaseRequestUtils()
                        else -> GPSyncPurchaseRequestUtils() // 兜底
                    }
        }
        // The cast cannot fail here, because the branch above has just set a value.
        return iRequestUtils as IRequestUtils
    }

    /**
     * Returns the cached helper without creating one, so it is null until getRequestUtils or
     * setIRequestUtils has run.
     */
    protected fun getIRequestUtils(): IRequestUtils? {
        LogHelper.d("GlobalPurchaseRequestUtils", "getIRequestUtils")
        return iRequestUtils
    }

    /**
     * Lets a subclass replace the cached helper; setting null makes the next getRequestUtils call
     * pick a helper again for the platform it is given.
     */
    protected fun setIRequestUtils(iRequestUtils: IRequestUtils?) {
        LogHelper.d("GlobalPurchaseRequestUtils", "setIRequestUtils <set-?>=$iRequestUtils")
        this.iRequestUtils = iRequestUtils
    }
}
