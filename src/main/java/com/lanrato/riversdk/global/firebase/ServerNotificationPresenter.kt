/*
 * Connects actions that come from server-sent notifications to SDK helpers: a Facebook share of
 * the current role, a browser or in-app web view tagged as a notification function, the permission
 * dialog, and two reports sent to the server. Each report method runs as a fire-and-forget
 * coroutine in GlobalScope that posts through CoroutineNetRequestUtils and only logs the outcome,
 * so callers never get a result back. A report counts as successful only when the response is
 * non-null and its "result" field equals 1.
 */
package com.lanrato.riversdk.global.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.util.NotificationUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every method forwards to static helpers or singletons, so any
 * instance behaves the same.
 */
class ServerNotificationPresenter {
    companion object {
        private const val TAG = "ServerNotificationPresenter"
    }

    @Suppress("UNUSED_PARAMETER")
    fun openFBSocialCenter(activity: Activity?, roleData: RoleData?) {
    }

    /**
     * Copies the role's fields into the share call, passing serverId as the area id; a null
     * contentUrl is forwarded unchanged.
     */
    fun facebookShare(activity: Activity, roleData: RoleData, contentUrl: String?) {
        val roleId = roleData.roleId
        val roleName = roleData.roleName
        val roleLevel = roleData.roleLevel
        val areaId = roleData.serverId
        GlobalSocialShareManager.facebookShare(activity, roleId, roleName, roleLevel, areaId, contentUrl)
    }

    /**
     * Both web entry points tag the page as NOTIFICATION_FUNCTION and pass the optional extra
     * Bundle through as is.
     */
    fun openBrowser(activity: Activity, extra: Bundle?) {
        GlobalWebViewUtil.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
    }

    fun openWebView(activity: Activity, extra: Bundle?) {
        GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
    }

    fun showPermissionDialog(activity: Activity) {
        CommonDialogManager.showPermissionDialog(activity)
    }

    fun statisticNotificationClick(context: Context?, sendId: String) {
        LogHelper.i(TAG, "statisticNotificationClick")
        // Returns at once; the request runs later on a background coroutine.
        GlobalScope.launch {
            val dataMap = mutableMapOf<String, Any>(Pair("SEND_ID", sendId))
            try {
                val resultObj = CoroutineNetRequestUtils.postRequestServer(GlobalURLConstant.reportNotificationClickUrl,
                    RequestEntity.obtain(dataMap))
                // A missing response, or a result other than 1 such as 0, takes the failure
                // branch, which logs the server's msg if there is one.
                if (resultObj != null && resultObj.optInt("result") == 1) {
                    LogHelper.i(TAG, "statisticNotificationClick success!")
                } else {
                    LogHelper.w(TAG, "statisticNotificationClick fail! msg= ${resultObj?.optString("msg")}")
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "statisticNotificationClick error :${e.message}")
            }
        }
    }

    fun uploadFirebaseTokenToServer(context: Context, firebaseToken: String, projectId: String) {
        LogHelper.i(TAG, "uploadTokenToServer projectId=$projectId")

        // The values are read on the calling thread before the launch, so they reflect the user
        // and settings at call time.
        val param = Bundle(8)
        param.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        param.putString("loginAccount", UserInformation.getInstance().getLoginAccount())
        param.putString("userId", UserInformation.getInstance().userId)
        param.putString("firebaseToken", firebaseToken)
        param.putString("firebaseProjectId", projectId)
        // Sends whether notifications are enabled as the string "1" or "0".
        param.putString("isPushSettingOpened", if (NotificationUtil.isNotificationOpened(context.applicationContext)) "1" else "0")
        GlobalScope.launch {
            try {
                val resultObj = CoroutineNetRequestUtils.postRequestServer(GlobalURLConstant.reportFirebaseTokenUrl,
                    RequestEntity.obtain(param))
                if (resultObj != null && resultObj.optInt("result") == 1) {
                    LogHelper.i(TAG, "uploadFirebaseTokenToServer success!")
                } else {
                    LogHelper.w(TAG, "uploadFirebaseTokenToServer fail! msg= ${resultObj?.optString("msg")}")
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :${e.message}")
            }
        }
    }

}
