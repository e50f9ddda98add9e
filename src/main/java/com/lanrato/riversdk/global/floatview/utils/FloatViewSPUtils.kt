/*
 * Keeps the float view's data in the float view preferences: the function info from the server as
 * JSON, the web float view URL and whether the game helper's permission dialog may show again.
 */
package com.lanrato.riversdk.global.floatview.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.floatview.model.FunctionInfo

class FloatViewSPUtils {

    /**
     * The cached function info, or null when none is stored or it cannot be parsed.
     */
    fun getFloatViewFunInfo(context: Context?): FunctionInfo? {
        val json = ApplicationPrefUtils.getString(context, SP_STORAGE, KEY_FUNCTION_INFO, "")
        if (StringVerifyUtil.isEmpty(json)) {
            return null
        }
        return try {
            GsonWrapper.getGson().fromJson(json, FunctionInfo::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "getFloatViewFunInfo parse error!!")
            null
        }
    }

    /**
     * A null info stores an empty value, which reads back as no info.
     */
    fun setFloatViewFunInfo(context: Context?, functionInfo: FunctionInfo?) {
        val json = if (functionInfo == null) "" else GsonWrapper.getGson().toJson(functionInfo)
        ApplicationPrefUtils.setString(context, SP_STORAGE, KEY_FUNCTION_INFO, json)
    }

    fun setWebFloatViewUrl(context: Context?, url: String?) {
        ApplicationPrefUtils.setString(context, SP_STORAGE, KEY_WEB_FLOAT_VIEW_URL, url ?: "")
    }

    fun setGameHelperShowStatus(context: Context?, neverShow: Boolean) {
        ApplicationPrefUtils.setBoolean(context, SP_STORAGE, KEY_GAME_HELPER_SHOW_STATUS, neverShow)
    }

    companion object {
        private const val TAG = "FloatViewSPUtils"
        private const val SP_STORAGE = "RIVERSDK_FLOATVIEW_SP_STORAGE"
        private const val KEY_FUNCTION_INFO = "FLOATVIEW_FUNCTION_INFO"
        private const val KEY_WEB_FLOAT_VIEW_URL = "WEB_FLOATVIEW_URL"
        private const val KEY_GAME_HELPER_SHOW_STATUS = "GAME_HELPER_SHOW_STATUS"
    }
}
