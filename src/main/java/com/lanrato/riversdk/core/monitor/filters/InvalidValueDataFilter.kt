/*
 * Rewrites analytics event data in place so string values are checked before reporting. filter
 * walks each top-level value and treats msg, url and roleName specially inside nested maps. Other
 * strings are checked with isValidValue, which replaces special characters only for events listed
 * in sdkEventTypes. isValidValue logs every value that holds quotes, line breaks or tabs, and
 * replaces them when asked.
 */
package com.lanrato.riversdk.core.monitor.filters

import android.text.TextUtils
import com.lanrato.riversdk.analytics.DataFilter
import com.lanrato.riversdk.common.log.LogHelper
import java.util.regex.Pattern

//对 String 类型的 value 上报做合规检查，对非法的数据进行过滤或替换
class InvalidValueDataFilter(private val sdkEventTypes: MutableSet<String>?) : DataFilter {
    private val TAG = "InvalidValueDataFilter"

    private val MSG_MAX_LENGTH = 500

    //截去 get 请求Url 中"?"及其后的参数
    private fun clipGetRequestUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) return url
        // Only a '?' after the first character cuts the URL: "/path?a=1" becomes "/path", but
        // "?a=1" stays whole because index 0 is not above 0.
        val endIndex = url!!.indexOf("?")
        if (endIndex > 0) {
            return url.substring(0, endIndex)
        }
        return url
    }

    private fun handleMsg(eventName: String, msg: String): String? {
        var newMsg = isValidValue(eventName, "msg", msg, true)
        if (newMsg != null && newMsg.length > MSG_MAX_LENGTH) {
            // Capping happens after replacement, so a 600-character msg keeps its first 500
            // characters.
            newMsg = newMsg.substring(0, MSG_MAX_LENGTH)
        }
        return newMsg
    }

    private fun isValidValue(
        eventName: String,
        key: String,
        value: String?,
        replace: Boolean
    ): String? {
        var newValue = value
        if (!TextUtils.isEmpty(value)) {
            // Matches a double quote, newline, carriage return or tab. Each match becomes one
            // space, so "a\tb" becomes "a b".
            val pattern = Pattern.compile("\"|\n|\r|\t")
            val matcher = pattern.matcher(value)

            if (matcher.find()) {
                LogHelper.w(
                    TAG,
                    "请注意上报的{" + key + "}数据有特殊字符，event_name：" + eventName + "， 特殊value：" + value
                )
                if (replace) {
                    newValue = matcher.replaceAll(" ")
                    LogHelper.w(TAG, "替换特殊value：" + value + " 为 " + newValue)
                }
            }
        }
        return newValue
    }

    override fun filter(eventName: String?, data: MutableMap<String, Any?>?) {
        if (data == null || eventName == null) return
        for ((key, value1) in data) {
            // Null top-level values become empty strings; other non-map values are left alone.
            if (value1 == null) data[key] = ""
            if (value1 is MutableMap<*, *>) {
                val subMap = value1 as MutableMap<String, Any?>
                for ((subKey, value) in subMap) {
                    if (subKey == "msg") {
                        // A null or non-string msg is treated as empty and stored as an empty
                        // string.
                        subMap[subKey] = handleMsg(eventName, value as? String ?: "")
                        continue
                    }

                    if (subKey == "url") {
                        subMap[subKey] = clipGetRequestUrl(value as? String ?: "")
                        continue
                    }

                    //角色名只检查并提示特殊字符，不做替换
                    if (subKey == "roleName") {
                        // A null or non-string roleName is stored as an empty string; strings come
                        // back unchanged.
                        subMap[subKey] = isValidValue(eventName, subKey, value as? String ?: "", false)
                        continue
                    }

                    if (value is String) {
                        var replace = false
                        //针对 sdkEventTypes 中的事件进行统计校验，替换上报的非法数据
                        if (sdkEventTypes != null && sdkEventTypes.isNotEmpty() && sdkEventTypes.contains(
                                eventName
                            )
                        ) {
                            replace = true
                        }
                        val newValue = isValidValue(eventName, subKey, value, replace)
                        // Stores the value back only when replacement changed the string.
                        if (newValue != value) {
                            subMap[subKey] = newValue
                        }
                    }
                }
            }
        }
    }
}
