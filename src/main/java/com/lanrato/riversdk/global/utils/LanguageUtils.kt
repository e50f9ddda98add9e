/*
 * Decides and stores the SDK's app language. initSDKLocale picks a source in this order: a stored
 * non-zero SDK locale, then a numeric language code from the integrator converted by the routed
 * language adapter, then the device language. The first two sources also apply the system locale
 * to the application context. Every path ends in configAppLanguage, which maps a language and
 * country to a known SDKLanguage and stores its language string, or stores the en-US default.
 */
package com.lanrato.riversdk.global.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DevicesUtil
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.util.SDKUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.model.SDKLanguage

/**
 * Description : 语言转换助手类
 */
object LanguageUtils {
    private const val TAG = "LanguageUtils"

    const val defaultLanguage = "en-US"

    @RiverLogger
    fun configAppLanguage(language: String, country: String) {
        LogHelper.d(
            TAG, "configAppLanguage language=$language country=$country"
        )
        var sdkLanguage = SDKLanguage.fromLanguage(language, country);
        // If fromLanguage finds no match, the default is stored, so this call never leaves the app
        // language unset.
        sdkLanguage?.let {
            UserInformation.getInstance().setAppLanguage(it.language)
        } ?: let {
            UserInformation.getInstance().setAppLanguage(defaultLanguage)
        }
    }

    /**
     * 获取手机当前系统语言，格式为 语言-国家
     */
    fun getSystemLan(): String {
        val systemLanguage = DevicesUtil.getSystemLanguage()
        val systemCountry = DevicesUtil.getSystemCountry()
        // Example: language "zh" and country "CN" give "zh-CN"; an empty country still leaves the
        // trailing dash, as in "zh-".
        return systemLanguage + "-" + systemCountry
    }

    /**
     * 设置应用初始语言，会从缓存中获取之前用户选择保存的：
     *   1、如果之前有保存过语言，则使用之前缓存的语言
     *   2、如果之前没有保存过语言，但是接入方传了有效语言，则使用接入方传的语言
     *   3、如果之前没有保存过语言，也没有传过语言，则使用系统当前语言
     *
     * 设置语言包含两个动作：
     *    1、缓存语言对象(SDK统一对象)，用于后续SDK取用
     *    2、将对应语言配置到系统
     */
    fun initSDKLocale(context: Context, localAppLanguage: String?) {
        var sdkLocale = UserInformation.getInstance().getAppLocale()
        if (sdkLocale != 0) { // 语言不为0，说明之前有修改过语言，则使用之前修改过的
            val sysLocale = SDKUtil.getSysLocale(sdkLocale)
            SDKUtil.configSDKLocale(context.applicationContext, sysLocale)
            val sysLocaleLanguage = sysLocale.language
            val sysLocaleCountry = sysLocale.country
            configAppLanguage(sysLocaleLanguage, sysLocaleCountry)
        } else { // 此之前没有修改过语言, 则使用接入方传的
            if (StringVerifyUtil.isNotEmpty(localAppLanguage)) { // 接入方有传语言
                // Non-numeric input such as "abc" becomes 0, and that 0 is still passed to the
                // adapter's convertSDKLocale.
                var localLanguage = try {
                    localAppLanguage!!.toInt()
                } catch (e: NumberFormatException) {
                    0
                }
                sdkLocale = RouterUtils.getLanguageAdapter().convertSDKLocale(localLanguage)
                val sysLocale = SDKUtil.getSysLocale(sdkLocale)
                // Storing the converted locale makes the next initSDKLocale call take the first
                // branch.
                UserInformation.getInstance().setAppLocale(sdkLocale)
                SDKUtil.configSDKLocale(context.applicationContext, sysLocale)
                val sysLocaleLanguage = sysLocale.language
                val sysLocaleCountry = sysLocale.country
                configAppLanguage(sysLocaleLanguage, sysLocaleCountry)
            } else { // 接入方也没有传，则使用系统语言
                // This branch stores no SDK locale and applies no system locale; only the app
                // language string is set.
                val systemLanguage: String = DevicesUtil.getSystemLanguage()
                val systemCountry: String = DevicesUtil.getSystemCountry()
                configAppLanguage(systemLanguage, systemCountry)
            }
        }
    }
}
