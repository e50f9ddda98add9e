/*
 * Requests of the float view: the parameters of the function list (asked with the enter-server
 * request), the click report (sent to the float view data collection URL) and the read state of
 * a function's red point (sent to the float view execute URL). Reports run in the background and
 * only log their outcome.
 */
package com.lanrato.riversdk.global.floatview.utils

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object FloatViewNetRequestUtils {

    private const val TAG = "FloatViewNetRequestUtils"

    /**
     * Account fields of the function list request; the caller adds the role fields.
     */
    @JvmStatic
    fun getFunctionListParams(roleData: RoleData?): Bundle {
        // The capacity is only an initial size hint; five keys go in here, which leaves room for
        // the ones added afterward.
        val params = Bundle(12)
        params.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        params.putString("gameCode", SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE"))
        params.putString("uid", UserInformation.getInstance().userId)
        params.putString("loginAccount", UserInformation.getInstance().loginAccount)
        params.putString("language", UserInformation.getInstance().appLanguage)
        return params
    }

    /**
     * 悬浮窗点击上报
     */
    @JvmStatic
    fun reportClick(context: Context?, ext: String, functionName: String?, functionType: String?) {
        // The role and server ids come from the current UserInformation, so they are whatever was
        // last set there when the click happens.
        val params = Bundle(10)
        params.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        params.putString("uid", UserInformation.getInstance().userId)
        params.putString("roleId", UserInformation.getInstance().roleId)
        params.putString("serverId", UserInformation.getInstance().serverId)
        params.putString("device", SDKInformation.getInstance().deviceType)
        params.putString("ext", ext)
        // A null function name or type is sent as an empty string, so both keys are always present
        // in the report.
        params.putString("functionName", functionName ?: "")
        params.putString("functionType", functionType ?: "")
        request(GlobalURLConstant.floatViewCollectDataUrl, params, "reportClick")
    }

    /**
     * 功能红点已读上报
     */
    @JvmStatic
    fun setUnreadState(context: Context?, configId: String?) {
        // Unlike reportClick, the role fields travel as one JSON object serialized into the single
        // params value, with snake_case keys such as role_id and sid.
        val roleParams = JSONObject()
        roleParams.put("device", SDKInformation.getInstance().deviceType)
        roleParams.put("user", UserInformation.getInstance().loginAccount)
        roleParams.put("role_id", UserInformation.getInstance().roleId)
        roleParams.put("sid", UserInformation.getInstance().serverId)
        roleParams.put("config_id", configId ?: "")
        val params = Bundle(4)
        params.putString("game_id", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        params.putString("params", roleParams.toString())
        // The action value names the server operation at the execute URL, and the same text is
        // passed to request as the log name.
        params.putString("action", "setUnreadState")
        request(GlobalURLConstant.floatViewSdkExecuteUrl, params, "setUnreadState")
    }

    /**
     * Fire-and-forget: it returns at once, and the reply or error is only logged, never handed
     * back to the caller.
     */
    private fun request(url: String, params: Bundle, name: String) {
        // A GlobalScope coroutine with no dispatcher runs on Dispatchers.Default and is not bound
        // to any screen's lifecycle, so the request goes on after the caller is gone.
        GlobalScope.launch {
            try {
                val result = CoroutineNetRequestUtils.getRequestServer(url, RequestEntity.obtain(params))
                // A null reply logs both values as null; a reply of {"result":1,"msg":"ok"} for
                // reportClick logs result=1 msg=ok.
                LogHelper.d(TAG, "$name result=${result?.optInt("result")} msg=${result?.optString("msg")}")
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                // Only this exception type is caught here; its message is logged and the report is
                // dropped without a retry.
                LogHelper.e(TAG, "$name error=${e.message}")
            }
        }
    }
}
