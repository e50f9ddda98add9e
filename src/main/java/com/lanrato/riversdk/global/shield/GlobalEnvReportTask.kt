/*
 * Sends the device environment report to the hardware report endpoint and records the report time
 * once the server has answered. reportEnvToServer first adds a DMA consent marker to the caller's
 * params map through appendDmaType, then posts the map and handles the JSON reply in a
 * NetCallback. A result of 1 passes the data object to handleServerReturnSucc. Any non-null reply,
 * accepted or not, then calls setReportTime, while transport errors and null replies are only
 * logged.
 */
package com.lanrato.riversdk.global.shield

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.DoRequestUtil
import com.lanrato.riversdk.core.shield.EnvReportTask
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao

import org.json.JSONObject

class GlobalEnvReportTask: EnvReportTask() {

    companion object{
        private const val LOG_TAG = "GlobalEnvReportTask"
        /**
         * Key under which the DMA state is stored in the report params; once present, the value is
         * not recomputed for that map.
         */
        private const val DMA_TYPE_KEY = "dmaType"
    }

    /**
     * 动态添加DMA授权标记，参数中没有时每次上报都判断是否需要添加
     */
    private fun appendDmaType(context: Context, appendMaps: MutableMap<String, Any>) {
        // Runs only when the map lacks the key, so a value supplied by the caller, or added by an
        // earlier report on the same map, is kept.
        if (!appendMaps.containsKey(DMA_TYPE_KEY)) {
            var dmaType = GlobalLoginDao.getDMAAgreementState(context)
            val privacyRule = GlobalLoginDao.getShowPrivacyRule(context)
            LogHelper.d(
                LOG_TAG,
                "privacyRule:$privacyRule"
            )
            // A stored state of "2" is raised to "3" unless the privacy rule is 6 or 0. For
            // example, dmaType "2" with privacyRule 3 becomes "3", while privacyRule 0 leaves "2";
            // other states pass through unchanged.
            if ("2" == dmaType && privacyRule != 6 && privacyRule != 0) {
                dmaType = "3"
                LogHelper.d(
                    LOG_TAG,
                    "SET    dmaType:$dmaType"
                )
            }
            appendMaps[DMA_TYPE_KEY] = dmaType
        }
    }

    @RiverLogger
    override fun reportEnvToServer(context: Context, params: MutableMap<String, Any>) {
        LogHelper.d(
            LOG_TAG, "reportEnvToServer context=$context params=$params"
        )
        val reportUrl = GlobalURLConstant.hardwareReportUrl
        // appendDmaType changes params in place, so the caller's map still holds dmaType after
        // this call.
        appendDmaType(context, params)
        val requestEntity = RequestEntity.obtain(params)
        DoRequestUtil.getInstance()
            .doPostRequest(context, reportUrl, requestEntity, 1, object :
                NetCallback<JSONObject?> {
                override fun callbackError(error: String) {
                    LogHelper.e(
                        LOG_TAG,
                        "device information report error :$error"
                    )
                }

                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.w(
                        LOG_TAG,
                        "device information report callbackSuccess result:" + StringVerifyUtil.objectToString(
                            result
                        )
                    )
                    // A null result skips both the success handling and setReportTime.
                    if (result != null) {
                        val ret: Int = result.optInt("result")
                        val msg: String = result.optString("msg")
                        if (ret == 1) {
                            LogHelper.i(
                                LOG_TAG,
                                "device information report Success!"
                            )
                            // If data is absent, optJSONObject yields null and that null is what
                            // handleServerReturnSucc receives.
                            val `object` = result.optJSONObject("data")
                            handleServerReturnSucc(`object`)
                        } else {
                            LogHelper.i(
                                LOG_TAG,
                                "device information report fail msg = $msg"
                            )
                        }
                        // Called for any non-null reply, including result values other than 1, so
                        // the report time is recorded even when the server rejects the report.
                        setReportTime(context)
                    }
                }
            })
    }
}
