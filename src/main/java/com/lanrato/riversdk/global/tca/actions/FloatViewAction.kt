/*
 * Keeps the floating button in step with server data during stage 2. parseParams stores the
 * riverSdk object. init initialises the float view manager on an Activity and shows the button
 * with that info and the last role data. getRequestParams supplies the function-list request
 * params plus role fields. There is no trigger-time work, so process stays empty.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.floatview.utils.FloatViewNetRequestUtils

import org.json.JSONObject

class FloatViewAction(actionName: String) : BaseRealTimeAction(actionName) {
    private val tag = "GlobalFloatViewAction"
    private var functionInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getTag(): String {
        return tag
    }

    override fun isActivated(): Boolean {
        return null != functionInfo
    }

    override fun getStage(): Int {
        return 2
    }

    /**
     * Both fields are replaced on every call: role data by the safe cast, functionInfo by whatever
     * parseJSON returns for the riverSdk key.
     */
    override fun parseParams(mode: Int, data: JSONObject?, requestParams: Any?) {
        roleData = requestParams as? RoleData

        functionInfo = parseJSON("riverSdk", data)
        LogHelper.i(tag, "mode=$mode functionInfo:${StringVerifyUtil.objectToString(functionInfo)}")
    }

    override fun init(context: Context?) {
        functionInfo?.let {
            // Falls back to the current foreground activity when the given context is not an
            // Activity; nothing is shown if neither is a valid activity.
            val activity = context as? Activity ?: RiverSDKApplicationProxy.getCurrentActivity()
            if (CommonUtils.isValidActivity(activity)) {
                GlobalFloatViewManager.init(activity)
                GlobalFloatViewManager.saveInfoAndShow(activity, roleData, it)
            }
        } // 更新悬浮球信息并显示
    }

    override fun process(context: Context, trigger: Trigger) {
        // 不需要
    }

    /**
     * Storing the role data here lets a later init show the button with it.
     */
    override fun getRequestParams(requestParams: Any?): Bundle {
        roleData = requestParams as? RoleData

        val params = FloatViewNetRequestUtils.getFunctionListParams(roleData)
        roleData?.also { roleData ->
            params.putString("roleId", roleData.roleId)
            params.putString("roleLevel", roleData.roleLevel)
            params.putString("serverId", roleData.serverId)
            params.putString("roleName", roleData.roleName)
            params.putString("castleLevel", roleData.castleLevel)
            params.putString("vipLevel", roleData.vipLevel)
            params.putString("diamonds", roleData.diamonds)
        }

        return params
    }

}
