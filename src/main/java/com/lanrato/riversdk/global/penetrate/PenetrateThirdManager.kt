/*
 * Sends third-party attribution data to the penetrateUpload endpoint and reports the server's
 * answer through a ResultCallback. penetrateData is the entry point and delegates to MIRManager,
 * which calls back into penetrateThirdStatistic with the FB type. That method builds a signed
 * Bundle with getPenetrateParam, wraps it in a RequestEntity, posts it and maps the JSON reply
 * onto the callback. The SP store name is shared with MIRManager, which keeps its upload flag
 * there.
 */
package com.lanrato.riversdk.global.penetrate

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 *
 * 网盟透传相关操作
 *
 */
@Keep
object PenetrateThirdManager {

    /**
     * 透传相关的SP存储名
     */
    const val RIVERSDK_PENETRATE_THIRD_SP_STORAGE = "RIVERSDK_PENETRATE_THIRD_SP_STORAGE"


    @Keep
    fun penetrateData(context: Context) {
        // MIRManager returns early once its upload flag is set, so repeated calls after a success
        // send nothing.
        MIRManager.penetrateData(context)
    }

    @Keep
    @RiverLogger
    fun penetrateThirdStatistic(
        context: Context?,
        penetrateType: PenetrateType,
        penetrateData: String,
        callback: ResultCallback<JSONObject>?
    ) {
        LogHelper.d("PenetrateThirdManager","penetrateThirdStatistic context=$context penetrateType=$penetrateType penetrateData=$penetrateData callback=$callback")
        // The coroutine runs on the main dispatcher, so callbacks fire on the main thread. The
        // caller returns before the request finishes.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url: String = GlobalURLConstant.penetrateUpload
                val requestData = RequestEntity.obtain(getPenetrateParam(penetrateType, penetrateData))
                val response: JSONObject? = CoroutineNetRequestUtils.postRequestServer(url, requestData)
                LogHelper.w(
                    MIRManager.TAG,
                    "penetrateThirdStatistic callbackSuccess result:" + StringVerifyUtil.objectToString(
                        response
                    )
                )
                // A null response calls no callback. Result 1 passes the "data" object to
                // onSuccess with code 1. Any other result, including a missing field that optInt
                // reads as 0, goes to onError with code 0 and the server's "msg". Network
                // exceptions go to onError with code 10001.
                if (response != null) {
                    val code: Int = response.optInt("result")
                    val msg: String? = response.optString("msg")
                    val dataObj: JSONObject? = response.optJSONObject("data")
                    if (code == 1) {
                        callback?.onSuccess(1, dataObj)
                    } else {
                        callback?.onError(0, msg)
                    }
                }
            } catch (exception: CoroutineNetRequestUtils.CoroutineNetException) {
                // 网络错误
                callback?.onError(10001, exception.message)
                LogHelper.w(MIRManager.TAG, "penetrateThirdStatistic net error msg = ${exception.message}")
            }
        }
    }

    /**
     * value is the wire string sent as transparentType.
     */
    enum class PenetrateType(val value: String) {
        FB("fb")
    }

    /**
     * 构建上报参数
     * 1、transparentType：透传数据类型（fb:Meta透传数据）
     * 2、transparentData：透传的Json数据
     * 3、timeStamp：时间戳
     * 4、gameId：游戏标识
     * sign=MD5（gameId + deviceId + timeStamp + secretKey）
     */
    private fun getPenetrateParam(penetrateType: PenetrateType, penetrateData: String): Bundle {
        val bundle = Bundle()
        val device = SDKInformation.getInstance().deviceID
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val productId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        // The sign is the MD5 of PRODUCTID, device id, timeStamp and SECRETKEY, joined in that
        // order with no separators. For example, product 12, device abc, timestamp 1000 and key k
        // hash "12abc1000k". PRODUCTID is also sent as gameId.
        val oriStr = productId + device + timeStamp + SDKInformation.getInstance().sdkConfigMap.getStringData(
            "SECRETKEY"
        )
        val transparentKey = MD5Util.getMd5(oriStr)
        bundle.putString("transparentType", penetrateType.value)
        bundle.putString("transparentData", penetrateData)
        bundle.putString("sign", transparentKey)
        bundle.putString("gameId", productId)
        bundle.putString("timeStamp", timeStamp)
        return bundle
    }


}
