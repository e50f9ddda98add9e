/*
 * Sets up the SDK's core state in a fixed order: SDK information with the system language, user
 * and global user information, the SDK locale, the AES wrapper, the progress dialog theme colour
 * and then the network tracking rules. The locale comes from the river SDK settings, so it is read
 * only after SDKInformation has been initialised. configureNetworkRules reads path lists from
 * cloud settings, passes them to SDKTrackNetWorkInterceptor, and then initialises the domain.
 */
package com.lanrato.riversdk.global.init

import android.content.Context

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor
import com.lanrato.riversdk.core.util.AESWrapper
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.utils.LanguageUtils
import com.lanrato.riversdk.global.utils.RouterUtils

/**
 * init some basic parameters of the SDK
 */
class InitSDKParamsTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask("InitSDKParamsTask", context, sdkApi, 3, true) {

    companion object {
        private const val logTag = "InitSDKParamsTask"
    }

    override fun execute() {
        //init basic parameters
        SDKInformation.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig")
        // global SDK: language need be Sync
        SDKInformation.getInstance().setLanguage(LanguageUtils.getSystemLan())
        UserInformation.getInstance().init(context)
        // clearInfo runs straight after init, so user information is cleared every time this task
        // runs.
        UserInformation.getInstance().clearInfo(context)
        //init Global info to store some need save parameters
        GlobalUserInformation.init(context)

        // init SDK language
        LanguageUtils.initSDKLocale(context, SDKInformation.getInstance().getRiverSDKSettings(
            context
        ).appLanguage)
        AESWrapper.getInstance().init(context)

        //set skin color
        val skinColor = RouterUtils.getUIAdapter().skinColorRes
        // The theme colour is set only when the UI adapter returns a non-empty resource name.
        if (StringVerifyUtil.isNotEmpty(skinColor)) {
            SDKProgressDialog.setThemeColor(ResourceUtils.getColor(context,skinColor))
        }

        configureNetworkRules(context)
    }

    private fun configureNetworkRules(context: Context) {
        val allowHosts = mutableListOf("gpassport", "gstore")
        SDKTrackNetWorkInterceptor.addAllowHosts(allowHosts)
        // The third argument is the fallback, so a missing setting comes back as an empty string.
        val blockPaths = SDKCloudSettingsMgr.getStringSettings(
            context,
            "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS",
            ""
        )
        val allowPaths = SDKCloudSettingsMgr.getStringSettings(
            context,
            "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS",
            ""
        )
        // Empty values are skipped because "".split(",") would give a one-element list holding "".
        // Entries are not trimmed: "a, b" becomes "a" and " b".
        if (blockPaths.isNotEmpty()) {
            SDKTrackNetWorkInterceptor.addBlockPaths(blockPaths.split(",").toList())
        }
        if (allowPaths.isNotEmpty()) {
            SDKTrackNetWorkInterceptor.addAllowPaths(allowPaths.split(",").toList())
        }
        // Domain initialisation runs last, after every interceptor rule has been registered.
        HostInitTask(context).initDomain()
    }

}
