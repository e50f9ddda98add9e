/*
 * Starts the ad plugin as an init task. execute reads the SDK config map, builds a signed request
 * bundle and passes both to ADPlugin.initAdSdk. It then asks the plugin to fetch and upload the
 * push token. Last, it sets a conversion callback on ADPlatformManager so that conversion data
 * reaches the adviser gift check. The steps always run in this order, one after another, on each
 * execute call.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.ad.ADPlatformManager
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.gift.AdviserGiftManager
import com.lanrato.riversdk.core.model.DataMap
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/*
* description: 初始化广告sdk
*/
class ADPluginInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask("ADPluginInitTask", context, sdkApi) {
    companion object {
        const val TAG = "ADPluginInitTask"
    }

    private fun initAdSdk(context: Context, sdkConfigMap: DataMap) {
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val secretKey = sdkConfigMap.getStringData("SECRETKEY")
        val productId = sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = sdkConfigMap.getStringData("GAMECODE")
        // The sign is the MD5 of productId, gameCode, timeStamp and secretKey joined in that
        // order. The secret key itself is never put in the bundle, only this hash. Any missing
        // value still adds its string form to the joined text.
        val sign = MD5Util.getMd5(productId + gameCode + timeStamp + secretKey)
        // The 8 is only a starting capacity. Five entries are added below.
        val requestParam = Bundle(8)
        requestParam.putString("gameId", productId)
        requestParam.putString("timeStamp", timeStamp)
        requestParam.putString("gameCode", gameCode)
        requestParam.putString("sign", sign)
        requestParam.putString("url", GlobalURLConstant.installUrl)
        ADPlugin.getInstance().initAdSdk(context, sdkConfigMap, requestParam)
    }

    override fun execute() {
        val sdkConfigMap = SDKInformation.getInstance().sdkConfigMap
        initAdSdk(context, sdkConfigMap)
        ADPlugin.getInstance().getPushTokenAndUpload(context)

        ADPlatformManager.getInstance()
            .setRiverConversionCallback(object : ResultCallback<Map<String, String>> {
                // Each successful conversion map is logged and passed as-is, possibly null, to
                // checkConversionExistGiftCode.
                override fun onSuccess(statusCode: Int, conversionData: Map<String, String>?) {
                    LogHelper.i(TAG, "RiverConversionCallback:$conversionData")
                    AdviserGiftManager.getInstance()
                        .checkConversionExistGiftCode(context, conversionData)
                }

                // Failure and error results take no action here.
                override fun onFailure(statusCode: Int, error: String) {}
                override fun onError(statusCode: Int, errorString: String) {}
            })
    }
}
