/*
 * Holds a network request that needs a captcha, shows a web captcha dialog, and replays the
 * request once the user solves the captcha. dealCaptchaVerify must run first: it opens the dialog
 * and saves the request as pendingRequest. dealCaptchaVerifyResult then either resubmits that
 * request with the captcha ticket, or reports failure or cancel to a waiting login callback. The
 * only shared state is the single pendingRequest and the dialog reference, so a second captcha
 * replaces the first.
 */
package com.lanrato.riversdk.global.captcha

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.core.callback.CallbackUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.core.util.SDKUtil
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.model.RequestData
import java.lang.ref.WeakReference
import java.util.HashMap

object CaptchaManager {
    /**
     * Lists countries whose captcha language code differs from the locale's own language; all
     * other countries fall back to the locale language.
     */
    private val localeLanguageMap = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )
    private var pendingRequest: RequestData? = null
    private var dialogRef: WeakReference<GlobalWebCaptchaDialog>? = null

    private fun submitPendingRequest(activity: Activity, captchaTicket: String, captchaRandstr: String) {
        pendingRequest?.let {
            val netRequestMessage = NetRequestMessage.obtain().apply {
                setContext(activity)
                setUrl(it.url)
                setRequestMethod(it.requestMethod)
                // Adds the captcha ticket and random string to the saved params; on a key clash
                // the captcha values win, because the right-hand map of plus overrides the left.
                requestParams = it.params + mapOf(
                    "tcCaptchaTicket" to captchaTicket,
                    "tcCaptchaRandstr" to captchaRandstr
                )
                setShowProgress(it.isShowProgress)
                setCallback(it.callback)
            }
            NetRequestManager.getInstance().enqueue(netRequestMessage)
        }
        dismissCaptchaDialog()
    }

    private fun runOnMainThread(invokeAction: () -> Unit) {
        // Dialog work is posted to the main thread, so showing and dismissing happen later, not
        // inline.
        SDKExecutorService.getInstance().executeInMainThread{ invokeAction() }
    }

    fun dealCaptchaVerify(activity: Activity?, netRequestMessage: NetRequestMessage, realCallback: NetCallback<*>) {
        showCaptchaDialog(activity)
        val requestParams = HashMap<String, String>()
        // Copies the params into a new map so the saved request does not share the message's map.
        requestParams.putAll(netRequestMessage.requestParams)
        pendingRequest = RequestData(
            netRequestMessage.url,
            netRequestMessage.requestMethod,
            requestParams,
            netRequestMessage.isShowProgress,
            realCallback
        )
    }

    fun dealCaptchaVerifyResult(activity: Activity, captchaResult: CaptchaVerifyResult) {
        // Any result other than these three does nothing.
        if (captchaResult == CaptchaVerifyResult.SUCCESS) {
            //验证成功,继续提交请求
            submitPendingRequest(activity, captchaResult.captchaTicket, captchaResult.captchaRandstr)
        } else if (captchaResult == CaptchaVerifyResult.FAIL) {
            //验证失败,直接返回错误
            handleVerifyFailure(captchaResult.appId, captchaResult.errorCode, captchaResult.errorMessage)
        } else if (captchaResult == CaptchaVerifyResult.CANCEL) {
            handleVerifyCancel(activity, captchaResult.appId)
        }
    }

    fun getCaptchaLanguage(appLocale: Int): String {
        val locale = SDKUtil.getSysLocale(appLocale)
        // Example: country TW gives zh-tw and country NL gives en; a country not in the map, say
        // FR with language fr, gives fr.
        return localeLanguageMap[locale.country]?.toString() ?: locale.language
    }

    /**
     * 处理验证失败
     */
    private fun handleVerifyFailure(appId: String?, errorCode: String?, errorMessage: String?) {
        // Only a registered login callback is told. Removing it first means it is called at most
        // once, and an object that is not an SDKCallback is passed on as null.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callbackObj = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            CallbackUtils.errorCallback2Game(0, "doCaptchaVerifyFail,errorCode:${errorCode},errorMessage:${errorMessage}",
                if (callbackObj is SDKCallback) callbackObj else null
            )
        }
        // The failure is tracked even when no login callback is waiting.
        RiverDataMonitor.getInstance().trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    private fun showCaptchaDialog(activity: Activity?) {
        activity?.let {
            runOnMainThread {
                // Only a weak reference is kept, so this object does not keep the dialog or its
                // activity alive.
                dialogRef = WeakReference(GlobalWebCaptchaDialog(it))
                dialogRef?.get()?.show()
            }
        }
    }

    private fun dismissCaptchaDialog() {
        runOnMainThread {
            dialogRef?.get()?.dismiss()
            dialogRef = null
        }
    }

    private fun handleVerifyCancel(activity: Activity, appId: String?) {
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).let {
                // A cancel reports code -1 with the localized r1_user_cancel text.
                CallbackUtils.errorCallback2Game(-1, ResourceUtils.getString(activity, "r1_user_cancel"),
                    if (it is SDKCallback) it else null
                )
            }
        }
        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)
        dismissCaptchaDialog()
    }
}
