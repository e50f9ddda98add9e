/*
 * Init task with priority 4 and runOnUiThread true. It reports the SDK version and then hands init
 * off to sdkApi.handleInit.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter
import com.lanrato.riversdk.global.GlobalSDKApi

/*
* description: 初始化回调
*/
class CallbackTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask("CallbackTask", context, sdkApi, 4, true) {
    companion object {
        const val TAG = "CallbackTask"
    }

    init {
        // This is set in init, so it already applies before the task runs.
        setThreadPriority(0)
    }

    override fun execute() {
        // 上报SDK版本信息
        RiverDataMonitor.getInstance().trackSDKInit(SDKVersionReporter.getSDKVersion())
        sdkApi.handleInit(
            context, SDKInformation.getInstance().metaDataBundle,
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT) as SDKCallback
        )
    }
}
