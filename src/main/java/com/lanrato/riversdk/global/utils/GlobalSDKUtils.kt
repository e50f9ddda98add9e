/*
 * Holds global SDK helpers. On first use it registers guide messages for three error codes. It
 * then resolves the FAQ HTML asset for the current game code and app language, and reports screen
 * orientation.
 */
package com.lanrato.riversdk.global.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AssetUtil
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.constant.GlobalServerResponseCode

object GlobalSDKUtils {
    private val TAG = "GlobalSDKUtils"


    /**
     * Runs once, when the object is first accessed, so the guide messages are in the shared map
     * before any helper below returns.
     */
    init {
        initGuideInfos()
    }

    private fun initGuideInfos() {

        // put overwrites any message already stored under the same code in
        // SDKErrorGuideInfos.mGuideInfos.
        SDKErrorGuideInfos.mGuideInfos.put(
            GlobalServerResponseCode.APP_INFO_EXCEPTION, "1、请确认使用我方提供的包名\n" +
                    "2、请联系运营检查app包名是否与后台匹配"
        )

        SDKErrorGuideInfos.mGuideInfos.put(
            GlobalServerResponseCode.SIGN_VERIFY_EXCEPTION, "签名验证错误，请确保公钥正确，具体联系Example服务端技术同事"
        )

        SDKErrorGuideInfos.mGuideInfos.put(
            GlobalServerResponseCode.GUESS_LOGIN_EXCEPTION, "请检查手机是否装有谷歌框架"
        )

    }


    fun getLocalFAQAssetPath(context: Context?): String {
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val lan = UserInformation.getInstance().appLanguage

        //语言资源存在
        var isLanguageExists = true
        // Example: game code "g1" and language "fr-FR" give "faq/g1/fr-FR/index.html". If that
        // asset is absent, the path becomes "faq/g1/en-US/index.html", which is returned without
        // its own existence check.
        var assetPath = StringBuilder()
            .append("faq/")
            .append(gameCode).append("/")
            .append(lan)
            .append("/index.html")
            .toString()
        if (!AssetUtil.exists(context, assetPath)) {
            isLanguageExists = false
        }

        //语言对应文件不存在，换成默认语言的目录
        if (!isLanguageExists) {
            assetPath = StringBuilder()
                .append("faq/")
                .append(gameCode).append("/")
                .append("en-US")
                .append("/index.html")
                .toString()
        }
        LogHelper.i(TAG, "assetPath=$assetPath")
        return assetPath
    }

    /**
     * 是否是横屏
     */
    fun isLandScreen(context: Context?): Boolean {
        return DisPlayUtil.isScreenLandscape(context)
    }
}
