/*
 * Starts the cloud settings service. It first registers receivers for all data, for a group of
 * host-related keys, and for two single keys, and only then calls init. Because of this order,
 * every receiver is already in place when init starts. The task extends Task directly with
 * priority 3 and runOnUiThread true, so it needs only a context.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr
import com.lanrato.riversdk.core.igniter.Task
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.util.ErrorMsgHandler

/**
 * desc   : 云端参数初始化, 并注册相关参数获取完成监听器
 */
class CloudSettingsInitTask(private val context: Context) :
    Task("CloudSettingsInitTask", Task.TaskPriority.MAX, true) {
    companion object {
        private const val TAG = "CloudSettingsInitTask"
    }

    override fun execute() {
        SDKCloudSettingsMgr.run {
            // 注册获取全部参数接口回调接收者
            registerOnAllDataReceivedListener(SDKInformation.getInstance())
            // 注册获取多参数接口回调接收者，这些参数需要同时做初始化
            registerOnMultiDataReceivedListener(
                arrayOf(
                    "reserveDomain",
                    "reserveIP",
                    "brandSLD",
                    "brandTLD"
                ),
                HostDRManager.getInstance()
            )
            // Each key maps to exactly one listener object, and both listeners come from other
            // classes.
            registerOnDataReceivedListener("showBillingErrorDialog", ErrorMsgHandler.showBillingErrorReceivedListener)
            registerOnDataReceivedListener("sdkUseParamsEncrypt", NetReqEncryptedInitTask.getNetEncryptedReceivedListener())

            // 初始化云端参数服务
            init(
                context,
                HostDRManager.getInstance().getURLList(
                    12, "sdk/startup"
                )
            )
        }
    }
}
