/*
 * Registers the global SDK's named trigger actions on the shared TCA core and routes server-update
 * requests by stage. Stage 1 posts to the union init endpoint without role data. Stage 2 posts to
 * the enter-server endpoint with the RoleData taken from the request params. Each request's params
 * come from getRequestParams, built for that stage. The interceptor is created on the first
 * getInterceptor call and reused after that.
 */
package com.lanrato.riversdk.global.tca

import android.content.Context

import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.TCACoreManager
import com.lanrato.riversdk.core.tca.actions.impl.LogUploadAction
import com.lanrato.riversdk.core.tca.interceptor.ActionInterceptor
import com.lanrato.riversdk.core.tca.interceptor.IInterceptor
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.tca.actions.AppScoreAction
import com.lanrato.riversdk.global.tca.actions.GameButtonAction
import com.lanrato.riversdk.global.tca.actions.PopupAction
import com.lanrato.riversdk.global.tca.actions.PopupScoreAction
import com.lanrato.riversdk.global.tca.actions.PrivacyAction
import com.lanrato.riversdk.global.utils.RouterUtils

object GlobalTCACoreManager : TCACoreManager() {

    private const val TAG = "GlobalTCACoreManager"

    private var interceptor: IInterceptor? = null

    /**
     * The string keys are the action names the server refers to, and each action is constructed
     * with the same name. The float view action comes from RouterUtils rather than being built
     * here.
     */
    init {
        addAction("refreshRiverSdk", RouterUtils.getUIAdapter().getFloatViewAction()) // 刷新悬浮按钮
        addAction("sdkPopup", PopupAction("sdkPopup")) // 弹窗
        addAction("appScore", AppScoreAction("appScore"))
        addAction("openRule", PrivacyAction("openRule"))
        addAction("uploadLog", LogUploadAction("uploadLog"))

        addAction("gameButton", GameButtonAction("gameButton"))

        addAction("popupScore", PopupScoreAction("popupScore"))

    }

    override fun getTag(): String {
        return TAG
    }

    override fun <T> requestServerUpdateTriggers(
        context: Context,
        stage: Int,
        requestParams: T?,
        stageParams: Map<String, String?>?
    ) {
        // Any stage other than 1 or 2 is ignored, so no request is made.
        when (stage) {
            1 -> {
                requestUnionInitServer(context, stageParams)
            }

            2 -> {
                // A requestParams value that is not a RoleData becomes null through the safe cast
                // instead of throwing.
                requestUnionEnterServer(context, requestParams as? RoleData, stageParams)
            }
        }
    }

    /**
     * stage = 1, 初始化阶段上报
     */
    private fun requestUnionInitServer(context: Context?, stageParams: Map<String, String?>?) {
        requestServer(
            context,
            1,
            null,
            GlobalURLConstant.apiUnionInitUrl,
            getRequestParams(1, null, stageParams)
        )
    }

    /**
     * stage = 2, 进入服务器上报
     */
    private fun requestUnionEnterServer(
        context: Context,
        roleData: RoleData?,
        stageParams: Map<String, String?>?
    ) {
        requestServer(
            context,
            2,
            roleData,
            GlobalURLConstant.apiUnionEnterServerUrl,
            getRequestParams(2, roleData, stageParams)
        )
    }

    /**
     * The trigger argument is not used; every trigger shares the single ActionInterceptor built
     * for the intercepted URL on the first call.
     */
    override fun getInterceptor(trigger: Trigger?): IInterceptor? {
        if (interceptor == null) {
            interceptor = ActionInterceptor(GlobalURLConstant.tCAInterceptedUrl)
        }
        return interceptor
    }

}
