/*
 * Handles server-driven SDK popups in stage 2. parseParams stores the sdkPopup object, and init
 * pushes it to GlobalPopupManager with the current foreground activity. process asks the manager
 * to show the popup matching the trigger's action id. getRequestParams adds role fields to the
 * manager's popup config bundle for the server request.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.popup.GlobalPopupManager

import org.json.JSONObject

/**
 * open sdk 弹窗 Action
 */
internal class PopupAction(actionName: String) : BaseRealTimeAction(actionName) {

    private val tag = "GlobalPopupAction"
    private var popInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getTag(): String {
        return tag
    }

    override fun isActivated(): Boolean {
        return null != popInfo
    }

    override fun getStage(): Int {
        return 2
    }

    /**
     * Runs whether or not a config was parsed, so popInfo may be null here. The passed context is
     * not used, only the current activity.
     */
    override fun init(context: Context?) {
        GlobalPopupManager.setPopupConfig(
            RiverSDKApplicationProxy.getCurrentActivity(),
            popInfo
        )
    }

    override fun parseParams(mode: Int, data: JSONObject?, requestParams: Any?) {
        roleData = requestParams as? RoleData

        data?.run {
            // An empty object is kept here, so isActivated is true for it, but triggerMode is only
            // added when the object has entries.
            popInfo = parseJSON("sdkPopup", data)?.apply {
                if (length() > 0) {
                    put("triggerMode", mode)
                }
            }
        }

        LogHelper.i(getTag(), "mode=$mode popInfo:${StringVerifyUtil.objectToString(popInfo)}")
    }

    override fun process(context: Context, trigger: Trigger) {
        // The action id is passed as a string, e.g. id 12 becomes "12".
        if (isValidActivity(context)) {
            GlobalPopupManager.tcaPopupWindowByActionId(
                context as Activity, trigger.tcaActionId.toString(),
                trigger.eventName, trigger.eventValue
            )
        }
    }

    override fun parseJSON(param: String, jsonObject: JSONObject?): JSONObject? {
        return jsonObject?.optJSONObject(param)
    }

    override fun getRequestParams(requestParams: Any?): Bundle {
        roleData = requestParams as? RoleData

        // Without role data, the popup config bundle is returned with no role fields added.
        val popupConfigParams = GlobalPopupManager.popupConfigParams

        roleData?.also { roleData ->
            popupConfigParams.putString("roleId", roleData.roleId)
            popupConfigParams.putString("roleLevel", roleData.roleLevel)
            popupConfigParams.putString("serverId", roleData.serverId)
            popupConfigParams.putString("roleName", roleData.roleName)
            popupConfigParams.putString("castleLevel", roleData.castleLevel)
            popupConfigParams.putString("vipLevel", roleData.vipLevel)
            popupConfigParams.putString("diamonds", roleData.diamonds)
        }

        return popupConfigParams
    }

}
