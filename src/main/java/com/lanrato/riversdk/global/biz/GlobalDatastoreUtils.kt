/*
 * Uploads a block of offline data that is already encrypted, and maps the server reply onto a
 * ResultCallback. reportOfflineDatum reads game and device values from SDKInformation, signs them
 * with a hash, packs them with the data into a Bundle and queues one network request. The outcome
 * arrives later through the callback, not as a return value.
 */
package com.lanrato.riversdk.global.biz

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.datastore.IBizQuestUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import org.json.JSONObject

class GlobalDatastoreUtils : IBizQuestUtils {

    companion object {
        private const val TAG = "GlobalDatastoreUtils"
    }

    override fun reportOfflineDatum(context: Context?, encryptDatum: String, callback: ResultCallback<String>) {
        // Only the payload length is logged, never its content.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:${encryptDatum.length}")
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val localId = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val androidId = SDKInformation.getInstance().deviceID
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        // The sign is an MD5 of gameId, device id, timestamp and secret key, joined in that order
        // with no separator; the secret key feeds the hash but is never put in the bundle.
        val sign = MD5Util.getMd5(gameId + androidId + timeStamp + secretKey)
        val bundle = Bundle(6).apply {
            putString("gameId", gameId)
            putString("gameCode", localId)
            putString("data", encryptDatum)
            putString("androidid", androidId)
            putString("timeStamp", timeStamp)
            putString("sign", sign)
        }
        val netRequestMessage = NetRequestMessage.obtain().apply {
            setContext(context)
            setUrl(GlobalURLConstant.uploadOfflineDataUrl)
            setRequestParams(RequestEntity.obtain(bundle))
            requestMethod = 4
            maxRetryTimes = 3
            setCallback(object : NetCallback<JSONObject> {
                override fun callbackError(error: String) {
                    // Every transport error is reported with code 10001 and the manager's error
                    // text.
                    callback.onError(10001, error)
                }

                override fun callbackSuccess(response: JSONObject?) {
                    val result = response?.optInt("result")
                    val msg = response?.optString("msg")
                    // Only result 1 counts as success. Any other value goes to onError with code
                    // 0, and so does a missing field (optInt gives 0) or a null response, which
                    // makes result null.
                    when (result) {
                        1 -> callback.onSuccess(1, msg)
                        else -> callback.onError(0, msg)
                    }
                }
            })
        }
        NetRequestManager.getInstance().enqueue(netRequestMessage)
    }
}
