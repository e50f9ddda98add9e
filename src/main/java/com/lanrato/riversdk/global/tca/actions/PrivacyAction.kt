/*
 * Turns a server-sent action config into SDK privacy settings. parseParams keeps the action info
 * as a JSON object, isActivated reports whether one was kept, and init applies it. Applying the
 * config stores the privacy rule and the custom dialog rule. It also installs a URL opener on the
 * custom dialog manager singleton, which can add public parameters and direct-login wrapping
 * before opening a browser or an in-app WebView. parseParams must run before init, because init
 * does nothing while serverInfo is null; process is empty, so all effects happen in init.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.customdialog.IOpenUrlAction
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

/**
 * 根据服务端下发的隐私协议配置进行初始化的 action
 */
class PrivacyAction(actionName: String) : BaseRealTimeAction(actionName) {
    
    private val tag = "PrivacyAction"
    
    /**
     * Holds the parsed action info. It stays null until parseParams receives non-null input, which
     * keeps isActivated false and makes init a no-op.
     */
    private var serverInfo: JSONObject? = null
    
    override fun getTag(): String {
        return tag
    }
    
    override fun parseParams(mode: Int, actionInfo: JSONObject?, actionConfig: Any?) {
        // A null actionInfo returns early and leaves any earlier serverInfo as it was.
        if (actionInfo == null) {
            return
        }
        serverInfo = parseJSON("", actionInfo)
        LogHelper.i(tag, "serverInfo:${StringVerifyUtil.objectToString(serverInfo)}")
    }
    
    override fun isActivated(): Boolean {
        return serverInfo != null
    }
    
    override fun init(context: Context?) {
        // The let block skips setSDKInitInfo entirely when nothing was parsed, so no rules are
        // cached and no URL opener is installed.
        serverInfo?.let {
            setSDKInitInfo(context, it)
        }
    }
    
    @RiverLogger
    private fun setSDKInitInfo(context: Context?, data: JSONObject?) {
        LogHelper.d(
            "PrivacyAction",
            "setSDKInitInfo context=$context data=$data",
        )
        if (data != null) {
            // optInt yields 0 when the key is missing or not numeric, so absent settings are
            // cached as rule 0.
            val privacyRule = data.optInt("RULE_STYLE")
            val customDialogRule = data.optInt("CUSTOM_DIALOG")
            LogHelper.d(
                tag,
                "setSDKInitInfo privacyRule=$privacyRule, customDialogRule=$customDialogRule",
            )
            // 缓存隐私协议规则
            GlobalLoginDao.setShowPrivacyRule(context, privacyRule)
            // 缓存自定义弹框规则
            CustomDialogManager.setCustomDialogRule(context, customDialogRule)
            // 扩展自定义弹框的 WebView 展示
            CustomDialogManager.getInstance().setOpenUrlAction(object : IOpenUrlAction {
                override fun openBrowser(
                    activity: Activity,
                    targetUrl: String,
                    needDirLogin: Boolean,
                    needAddUrlParams: Boolean,
                ) {
                    // Public parameters are added before direct-login wrapping, so with both flags
                    // set the login URL is built from the already extended URL; with both flags
                    // false the target URL is opened unchanged.
                    var url = targetUrl
                    if (needAddUrlParams) { // 是否加工 url 链接
                        url = GlobalWebViewUtil.putPublicParams2URL(url) // 加工 url 链接
                    }
                    val dirLoginUrl: String =
                        if (needDirLogin) GlobalWebViewUtil.getDirLoginURL(url) else url // 是否免登
                    WebViewUtil.openBrowser(activity, dirLoginUrl)
                }

                override fun openWebview(
                    activity: Activity,
                    targetUrl: String,
                    needDirLogin: Boolean,
                    needAddUrlParams: Boolean,
                    configBundle: Bundle,
                ) {
                    // Same URL steps as openBrowser, but the result goes to the in-app WebView and
                    // configBundle is passed through as given.
                    var url = targetUrl
                    if (needAddUrlParams) { // 是否加工 url 链接
                        url = GlobalWebViewUtil.putPublicParams2URL(url) // 加工 url 链接
                    }
                    val dirLoginUrl: String =
                        if (needDirLogin) GlobalWebViewUtil.getDirLoginURL(url) else url // 是否免登
                    GlobalWebViewUtil.openWebView(activity, dirLoginUrl, configBundle)
                }
            })
        }
    }
    
    override fun getStage(): Int {
        return 1
    }
    
    override fun process(context: Context?, trigger: Trigger?) {
        // no op
    }
}
