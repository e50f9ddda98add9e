/*
 * Routes taps on push notifications to a share, social-centre, browser or web-view action, records
 * which notifications were clicked, and uploads the device's Firebase token. A click adds its
 * sendId to a pending list and tracks an event. The clicked ids are sent to the server right away
 * only when the user is logged in; otherwise they wait until reportNotificationClick is called.
 * The token is uploaded only when its Base64 form differs from the token stored locally.
 */
package com.lanrato.riversdk.global.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.Base64
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.firebase.FirebaseCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.data.annotation.RiverLogger

object GlobalFirebaseManager : FirebaseManager() {

    /**
     * Clicked sendIds not yet reported to the server; reportNotificationClick empties it.
     */
    private val sendIds = ArrayList<String>()
    internal val notificationPresenter = ServerNotificationPresenter()

    /**
     * Picks one action in a fixed order: jump URL when there is no function type, then fb_share,
     * then fb_social, then FUNCTION_OPEN browser or webview. If nothing matches, no action is
     * taken.
     */
    override fun executeRoute(activity: Activity, bundle: Bundle) {
        val functionType = bundle.getString("FUNCTION_TYPE")
        val functionOpen = bundle.getString("FUNCTION_OPEN")
        val forwardLink = bundle.getString("FORWARD_LINK")
        val jumpUrl = bundle.getString("JUMP_URL")

        // Role fields come from the inherited roleData, and "url" defaults to the forward link.
        val params = Bundle(8)
        params.putString("roleId", roleData.roleId)
        params.putString("roleName", roleData.roleName)
        params.putString("roleLevel", roleData.roleLevel)
        params.putString("serverId", roleData.serverId)
        params.putString("url", forwardLink)
        // No function type but a jump url: open the url directly in a web view
        if (StringVerifyUtil.isEmpty(functionType) && StringVerifyUtil.isNotEmpty(jumpUrl)) {
            // Replaces the default forward link, so the web view opens the jump URL.
            params.putString("url", jumpUrl)
            notificationPresenter.openWebView(activity, params)
        } else if (functionType == "fb_share") {
            notificationPresenter.facebookShare(activity, roleData, forwardLink)
        } else if (functionType == "fb_social") {
            notificationPresenter.openFBSocialCenter(activity, roleData)
        } else if (functionOpen == "browser") {
            notificationPresenter.openBrowser(activity, params)
        } else if (functionOpen == "webview") {
            notificationPresenter.openWebView(activity, params)
        }
    }

    @RiverLogger
    override fun onNotificationClick(context: Context?, sendId: String) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=$context sendId=$sendId")
        sendIds.add(sendId)
        val eventParams = mutableMapOf<String, String>("sendId" to sendId)
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", eventParams)

        // When logged out, the id stays in sendIds and is reported on a later call.
        if (UserInformation.getInstance().loginStatus) {
            reportNotificationClick(context)
        }
    }

    /**
     * Removes each id through the iterator after reporting it, so each queued click is sent only
     * once.
     */
    override fun reportNotificationClick(context: Context?) {
        val iterator = sendIds.iterator()
        while (iterator.hasNext()) {
            val sendId = iterator.next()
            notificationPresenter.statisticNotificationClick(context, sendId)
            iterator.remove()
        }
    }

    override fun showPermissionDialog(activity: Activity) {
        notificationPresenter.showPermissionDialog(activity)
    }

    override fun uploadFirebaseTokenToServer(activity: Activity) {
        val context = activity.applicationContext
        FirebaseWrapper.getInstance().getInstanceId(context, object : FirebaseCallback<String> {

            override fun onFailed(errorCode: Int, errorMessage: String) {
                LogHelper.w("FirebaseManager", "uploadFirebaseTokenToServer onFailed msg=$errorMessage")
            }

            override fun onSuccess(firebaseToken: String) {
                // Encodes the token first because the comparison is against the stored Base64
                // value.
                val firebaseBase64 = Base64.encode(firebaseToken.toByteArray())
                val localFirebase = mFirebaseDao.getFirebaseToken(context)
                // Only upload when the token differs from the locally stored one
                if (localFirebase != firebaseBase64) {
                    // Looks up the application id from the string resource named
                    // gcm_defaultSenderId.
                    val applicationId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"))
                    notificationPresenter.uploadFirebaseTokenToServer(context, firebaseBase64, applicationId)
                }
            }
        })
    }
}
