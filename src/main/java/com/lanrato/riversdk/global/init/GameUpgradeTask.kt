/*
 * Init task that starts UpdatePlugin.update with the app upgrade URL and three localized strings.
 * It does this only when the openSDKUpdate setting is on.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.util.UpdatePlugin
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant

class GameUpgradeTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask("GameUpgradeTask", context, sdkApi) {
    companion object {
        private const val TAG = "GameUpgradeTask"
    }

    override fun execute() {
        // Only the exact string "1" turns this on. For example, "true", "01" or null all give
        // false. The == check on strings also works when the value is null.
        val open = SDKInformation.getInstance().getRiverSDKSettings(context).openSDKUpdate == "1"
        LogHelper.d(TAG, "openSDKUpdate:$open")
        if (open) {
            UpdatePlugin.update(
                context,
                GlobalURLConstant.appUpgradeUrl,
                ResourceUtils.getString(context, "g1_sdk_update_message"),
                ResourceUtils.getString(context, "g1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "g1_sdk_update_btn_text")
            )
        }
    }
}
