/*
 * Registers URL paths as white paths with NetEncryptManagerV3. execute always adds three startup
 * and device paths. It adds three login-related paths only when the sdkUseParamsEncrypt setting is
 * "1". A shared listener in the companion applies the same "1" rule to string data it receives, so
 * either the settings or the listener can add the login paths.
 */
package com.lanrato.riversdk.global.init

import android.content.Context

import com.lanrato.riversdk.core.cloudsettings.listenter.OnDataReceivedListener
import com.lanrato.riversdk.core.igniter.Task
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3

class NetReqEncryptedInitTask(private val appContext: Context):
    Task("NetReqEncryptedInitTask"){

    companion object {
        private const val logTag = "NetReqEncryptedInitTask"

        fun addEncryptedIfNeed(enabled: Boolean) {
            if (enabled) {
                NetEncryptManagerV3.addWhitePath("direct_login")
                NetEncryptManagerV3.addWhitePath("login/sdk_login")
                NetEncryptManagerV3.addWhitePath("add_server")
            }
        }

        /**
         * A single listener instance is kept in the companion and handed out by
         * getNetEncryptedReceivedListener.
         */
        private val encryptedDataListener = object : OnDataReceivedListener<String> {
            override fun onDataReceived(data: String) {
                // Empty data, and any value other than "1", add nothing. No path is ever removed
                // here.
                if(data.isEmpty()){
                    return
                }
                if(data == "1"){
                    addEncryptedIfNeed(true)
                }
            }

        }

        fun getNetEncryptedReceivedListener(): OnDataReceivedListener<String> {
            return encryptedDataListener
        }
    }

    override fun execute() {
        NetEncryptManagerV3.addWhitePath("sdk/startup")
        NetEncryptManagerV3.addWhitePath("dm/fp")
        NetEncryptManagerV3.addWhitePath("dm/rs")
        // The constant is on the left, so a null setting compares as false rather than throwing.
        val encryptEnabled = "1" == SDKInformation.getInstance().getRiverSDKSettings(appContext).sdkUseParamsEncrypt
        addEncryptedIfNeed(encryptEnabled)
    }
}
