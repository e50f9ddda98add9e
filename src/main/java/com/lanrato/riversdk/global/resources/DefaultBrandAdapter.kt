/*
 * Default brand strategy, with a fixed brand string and a language lookup that falls back to the
 * device.
 */
package com.lanrato.riversdk.global.resources

import android.text.TextUtils

import com.lanrato.riversdk.common.utils.DevicesUtil
import com.lanrato.riversdk.core.model.SDKInformation

open class DefaultBrandAdapter : BrandAdapter() {
    override val brand: String
        get() = "37games"

    /**
     * 如果没获取到，先用系统的语言进行补齐
     */
    fun getSysLanguage(): String {
        var language = SDKInformation.getInstance().language
        // TextUtils.isEmpty treats null and "" alike, so either value falls back to the system
        // language.
        if (TextUtils.isEmpty(language)) {
            language = DevicesUtil.getSystemLanguage()
        }
        return language
    }
}
