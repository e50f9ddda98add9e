/*
 * Drives the app review prompt as a stage-2 real-time action. parseParams pulls the appScore
 * object from the server response. init hands that object to GameReviewManager along with a
 * listener that opens review links in a web view. process shows the review dialog for a trigger.
 * The action counts as active only while a non-empty config is stored, and it reports itself as
 * not repeatable.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

import org.json.JSONObject

/**
 * 好评弹窗Action
 */
class AppScoreAction(actionName: String) : BaseRealTimeAction(actionName) {

    private val tag = "GlobalAppScoreAction"
    private var scoreInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getTag(): String {
        return tag
    }

    override fun isActivated(): Boolean {
        return null != scoreInfo
    }

    override fun getStage(): Int {
        return 2
    }

    /**
     * Does nothing until parseParams has stored a config; the listener wraps each URL with
     * getDirLoginURL before opening it.
     */
    override fun init(context: Context?) {
        scoreInfo?.let {
            GameReviewManager.getInstance().setSDKReviewConfig(context, it)
            GameReviewManager.getInstance().setReviewDialogListener { activity, url ->
                WebViewUtil.openWebView(activity, GlobalWebViewUtil.getDirLoginURL(url))
            }
        }
    }

    override fun parseParams(mode: Int, data: JSONObject?, requestParams: Any?) {
        roleData = requestParams as? RoleData
        // A null response leaves scoreInfo unchanged from the previous parse.
        data?.run {
            // An empty appScore object is mapped to null so isActivated stays false. A non-empty
            // one gets a triggerMode entry holding the mode, e.g. mode 1 adds "triggerMode":1.
            scoreInfo = parseJSON("appScore", this)?.run {
                if (this.length() > 0) {
                    this
                } else {
                    null
                }
            }?.apply {
                this.put("triggerMode", mode)
            }
        }
        LogHelper.i(getTag(), "mode=$mode scoreInfo:${StringVerifyUtil.objectToString(scoreInfo)}")
    }

    override fun process(context: Context, trigger: Trigger) {
        // The cast to Activity below relies on this check passing.
        if (!isValidActivity(context)) {
            return
        }
        GameReviewManager.getInstance()
            .tcaShowReviewDialog(
                context as Activity,
                trigger.eventName,
                trigger.eventValue
            )
    }

    override fun isRepeatable(): Boolean {
        return false
    }

    /**
     * Starts from the review manager's config bundle and, when role data is present, adds the
     * seven role fields as strings. Without role data the bundle is returned with no role fields
     * added.
     */
    override fun getRequestParams(requestParams: Any?): Bundle {
        roleData = requestParams as? RoleData
        val params = GameReviewManager.getInstance().sdkReviewConfigParams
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

    override fun parseJSON(param: String, jsonObject: JSONObject?): JSONObject? {
        return jsonObject?.optJSONObject(param)
    }
}
