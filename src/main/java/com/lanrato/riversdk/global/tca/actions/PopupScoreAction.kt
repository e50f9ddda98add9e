/*
 * Feeds the score popup from a server array in stage 2. parseParams keeps the popupScore JSON
 * array, and init hands it to PopupScoreManager. process shows the score dialog for a trigger on a
 * valid activity. Request params start from the review manager's config bundle, or an empty
 * bundle, plus role fields. Activation depends on the array having at least one element.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.score.PopupScoreManager
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PopupScoreAction(actionName: String) : BaseRealTimeAction(actionName) {

    companion object {
        const val TAG = "PopupScoreAction"
    }

    private var roleData: RoleData? = null
    private var scoreArray: JSONArray? = null

    override fun getTag(): String {
        return TAG
    }

    override fun isActivated(): Boolean {
        // A stored but empty array, e.g. [], leaves the action inactive.
        return (scoreArray != null && scoreArray!!.length()>0)
    }

    override fun getStage(): Int {
        return 2
    }

    override fun init(context: Context?) {
        scoreArray?.let {
            PopupScoreManager.setSDKPopupScoreConfig(context, it)
        }
    }

    override fun parseParams(mode: Int, data: JSONObject?, requestParams: Any?) {
        // A null response returns early, so the earlier role data and score array stay untouched.
        data ?: return
        // Only a RoleData replaces the stored role; any other value, including null, keeps the
        // previous one.
        if (requestParams is RoleData) {
            roleData = requestParams
        }

        try {
            val dArray = data.optJSONArray("popupScore")
            // A missing or non-array popupScore key keeps the previous array instead of clearing
            // it.
            if (dArray != null) {
                scoreArray = dArray
            }
        } catch (e: JSONException) {
            LogHelper.w(getTag(), "parseJSON error:${e.localizedMessage}")
        }

        LogHelper.i(getTag(), "mode = $mode scoreInfo:${StringVerifyUtil.objectToString(scoreArray)}")
    }

    override fun process(context: Context?, trigger: Trigger?) {
        if (!isValidActivity(context)) return
        // Missing trigger fields default to empty strings and action id 0.
        PopupScoreManager.tcaShowPopupScoreDialog(
            context as Activity,
            trigger?.eventName ?: "",
            trigger?.eventValue ?: "",
            trigger?.tcaActionId ?: 0
        )
    }

    override fun isRepeatable(): Boolean {
        return false
    }

    override fun getRequestParams(requestParams: Any?): Bundle {
        if (requestParams is RoleData) {
            roleData = requestParams
        }

        // Falls back to a fresh empty bundle when the review manager returns null.
        val params = GameReviewManager.getInstance().sdkReviewConfigParams ?: Bundle()
        val roleInfo = roleData
        // Uses the stored role, so role fields from an earlier call are still sent when this call
        // passes no RoleData.
        if (roleInfo != null) {
            val roleId = roleInfo.roleId
            val serverId = roleInfo.serverId
            val roleLevel = roleInfo.roleLevel
            val roleName = roleInfo.roleName
            val castleLevel = roleInfo.castleLevel
            val vipLevel = roleInfo.vipLevel
            val diamonds = roleInfo.diamonds
            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
        }
        return params
    }

}
