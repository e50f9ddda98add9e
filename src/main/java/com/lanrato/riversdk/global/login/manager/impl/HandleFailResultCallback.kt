/*
 * Wraps another ResultCallback and rewrites failures. onFailure ignores its own arguments and
 * reports the constructor's code instead. The message is either a JSON string built from the popup
 * fields of data plus message, or message alone when data is null. Success and error are passed
 * through unchanged.
 */
package com.lanrato.riversdk.global.login.manager.impl

import com.lanrato.riversdk.core.callback.ResultCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * @description handle onFailure result code
 */
class HandleFailResultCallback(
    private val originCallback: ResultCallback<Map<String, String>>,
    private val data: JSONObject?,
    private val code: Int,
    private val message: String,
) : ResultCallback<Map<String, String>> {
    override fun onFailure(statusCode: Int, errorMsg: String) {
        data?.apply {
            // If building the popup JSON throws JSONException, the plain message is reported and
            // the method returns, so the wrapped callback fires only once.
            val popupJson: JSONObject = try {
                JSONObject().also { popup ->
                    popup.put("NEED_POPUP", optString("NEED_POPUP"))
                    popup.put("POPUP_BTN_URL", optString("POPUP_BTN_URL"))
                    popup.put("POPUP_BTN_TEXT", optString("POPUP_BTN_TEXT"))
                    popup.put("msg", message)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                originCallback.onFailure(code, message)
                return
            }
            // For example, with message "x" and data that has none of the popup keys, optString
            // fills each key with an empty string, so the sent string holds empty NEED_POPUP,
            // POPUP_BTN_URL and POPUP_BTN_TEXT values and msg "x".
            originCallback.onFailure(code, popupJson.toString())
        } ?: run {
            originCallback.onFailure(code, message)
        }

    }

    override fun onError(statusCode: Int, errorMsg: String) {
        originCallback.onError(statusCode, errorMsg)
    }

    override fun onSuccess(statusCode: Int, map: Map<String, String>) {
        originCallback.onSuccess(statusCode, map)
    }
}
