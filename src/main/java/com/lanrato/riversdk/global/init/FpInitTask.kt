/*
 * Init task, priority 3 and runOnUiThread false, that turns on fingerprinting only when the
 * sdkFpConfig setting parses to a positive integer. The application context is used both to read
 * the settings and to start SDKFingerprintMgr.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.penink.SDKFingerprintMgr
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant

class FpInitTask(context: Context, sdkApi: GlobalSDKApi):
        BaseInitTask("FpInitTask", context, sdkApi, 3, false) {
    companion object {
        const val TAG = "FpInitTask"
    }

    override fun execute() {
        val sdkFpConfigStr = SDKInformation.getInstance().getRiverSDKSettings(context.applicationContext).sdkFpConfig

        // Starts at 0, so a null or non-numeric setting leaves fingerprinting off.
        var sdkFpConfig = 0
        if (sdkFpConfigStr != null) {
            try {
                sdkFpConfig = Integer.parseInt(sdkFpConfigStr)
            } catch (e: NumberFormatException) {
                LogHelper.e(TAG, "sdkFpConfigStr is not a number!$sdkFpConfigStr")
            }
        }

        LogHelper.i(TAG, "sdkFpConfig: $sdkFpConfig")
        // For example, "2" gives 2 and starts init with the value 2. "0", "-1" and "abc" all skip
        // it.
        if (sdkFpConfig > 0) {
            val sdkFingerprintUrl = GlobalURLConstant.sDKFingerprintUrl
            val envRiskScoreUrl = GlobalURLConstant.envRiskScoreUrl
            SDKFingerprintMgr.init(context.applicationContext, sdkFingerprintUrl, envRiskScoreUrl, sdkFpConfig) {
                LogHelper.i(TAG, "Fingerprint init success")
            }
        }
    }
}
