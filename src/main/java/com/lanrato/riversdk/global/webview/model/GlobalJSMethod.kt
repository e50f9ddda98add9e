/*
 * Exposes methods that web page JavaScript calls, each with an optional JSON string, and hands
 * each call to one shared GlobalJSPresenter together with the current activity, web view or extra
 * data inherited from SDKJSMethod. When a call must answer the page, it passes the presenter a
 * lambda that forwards a method name and params to invokeJSMethod, so the presenter decides when
 * and what to send back. Calls that finish or close the activity are posted with runOnUiThread
 * first. Several methods read a serialized PurchaseInfo from the extra data under the key
 * "purchase_info".
 */
package com.lanrato.riversdk.global.webview.model

import android.webkit.JavascriptInterface

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.dma.DMAHandler
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter

import org.json.JSONException

open class GlobalJSMethod : SDKJSMethod() {

    private val TAG = "GlobalJSMethod"
    /**
     * A single presenter instance serves every bridge call, so any state it keeps is shared across
     * all of them.
     */
    private val presenter = GlobalJSPresenter()
    companion object {
        // Result code set on the activity by improveUserInfoSuccess before it finishes, so the
        // caller receives 100.
        const val RESULT_FINISH_USER_INFO = 100
    }

    fun logout(jsonParams: String?) {
        LogHelper.i(TAG, "logout")
        // jsonParams is ignored, and logout acts only on the current activity.
        presenter.logout(getActivity())
    }

    fun switchAccount(jsonParams: String) {
        LogHelper.i(TAG, "swittchAccount params = $jsonParams")
        // The presenter receives a callback instead of the web view, and answers the page by
        // calling invokeJSMethod with a JS method name and params.
        presenter.switchAccount(getActivity(), jsonParams,) {jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun notifyVisit(jsonParams: String) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        presenter.notifyVisit(jsonParams)
    }

    fun openBrowser(jsonParams: String) {
        LogHelper.i(TAG, "openBrowser params = $jsonParams")
        // The third argument is true here and false in openWebView; that flag is the only
        // difference between the two calls.
        presenter.openLink(getActivity(), jsonParams, true)
    }

    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        // Only openWebView posts to the UI thread, because bridge calls from JavaScript arrive off
        // the main thread and this path opens a view. If there is no activity, nothing runs.
        getActivity()?.runOnUiThread { presenter.openLink(getActivity(), jsonParams, false) }
    }

    fun pushOpStack(jsonParams: String) {
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        presenter.pushOpStack(jsonParams)
    }

    @Throws(JSONException::class)
    fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // If the web view is gone, the presenter is never called and nothing is reported back.
        getWebView()?.apply { presenter.onPopupWindowFinished(getActivity(), this, jsonParams) }
    }

    @JavascriptInterface
    fun closeWebview(){
        getActivity()?.apply {
            runOnUiThread {
                // Activity work runs on the UI thread. getActivity() is read again inside the
                // runnable, so the activity current at run time is used.
                presenter.closeWebView(getActivity())
            }
        }
    }

    fun closeWebview(jsonParams: String?) {
        closeWebview()
    }

    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        presenter.trackEvent(jsonParams)
    }

    fun startNetDetect(jsonParams: String) {
        LogHelper.i(TAG, "startNetDetect params = $jsonParams")
        // The params are only logged, and net detection starts from the activity alone.
        presenter.startNetDetect(getActivity())
    }

    fun initPageInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPageInfo params = $jsonParams")
        presenter.initPageInfo(getActivity(), jsonParams) {jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun uploadLog(jsonParams: String) {
        LogHelper.i(TAG, "uploadLog params = $jsonParams")
        presenter.uploadLog(getActivity(), jsonParams)
    }

    fun share(jsonParams: String) {
        LogHelper.i(TAG, "share params=$jsonParams")
        presenter.share(getActivity(), jsonParams) {jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun bindAccount(jsonParams: String) {
        LogHelper.i(TAG, "bindAccount params = $jsonParams")
        presenter.bindAccount(getActivity(), jsonParams) {jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun unbindAccount(jsonParams: String) {
        LogHelper.i(TAG, "unbindAccount params = $jsonParams")
        presenter.unbindAccount(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun initPopupInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        presenter.initPopupInfo(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun trackSelectThird(params: String?) {
        LogHelper.i(TAG, "trackSelectThird")
        // as? gives null when the key is absent or holds another type, so the presenter must
        // accept a null PurchaseInfo.
        presenter.trackSelectThird(
            (getExtraData()?.getSerializableData(
                "purchase_info"
            ) as? PurchaseInfo)
        )
    }

    fun hideWindowWithinDays(jsonParams: String) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        presenter.hideWindowWithinDays(getActivity(), jsonParams)
    }

    fun hideNavigationView(jsonParams: String) {
        LogHelper.i(TAG, "hideNavigationView$jsonParams")
        // The container is hidden before the presenter is told, and the presenter is still called
        // when there is no web view.
        getWebView()?.hideNavigationContainer()
        presenter.hideNavContainerBack(jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun startPayPage(jsonParams: String?) {
        presenter.openRecharge(
            getActivity(), jsonParams, getExtraData()
                ?.getSerializableData("purchase_info") as? PurchaseInfo
        )
    }

    fun clearVideoCache(jsonParams: String?) {
        presenter.clearVideoCache(getActivity())
    }

    fun copyText(jsonParams: String?) {
        presenter.copyText(getActivity(), jsonParams)
    }

    fun pushGuideOperate(jsonParams: String) {
        LogHelper.i(TAG, "pushGuideOperate$jsonParams")
        presenter.pushGuideOperate(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun checkNoticePerm(jsonParams: String) {
        LogHelper.i(TAG, "checkNoticePerm$jsonParams")
        presenter.checkNoticePerm(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun changeStoreStatus(jsonParams: String) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        presenter.changeStoreStatus(jsonParams)
    }

    fun openAppSystemSetting(jsonParams: String) {
        LogHelper.i(TAG, "openAppSystemSetting$jsonParams")
        presenter.openAppSystemSetting(getActivity())
    }

    fun pushDetect(jsonParams: String) {
        LogHelper.i(TAG, "pushDetect$jsonParams")
        presenter.pushDetect(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    fun gmoCloseScreen(jsonParams: String) {
        LogHelper.i(TAG, "gmoCloseScreen")
        // Takes the same path as improveUserInfoSuccess, so the activity closes with
        // RESULT_FINISH_USER_INFO. The annotated no-argument overload below goes to
        // presenter.gmoCloseScreen instead.
        improveUserInfoSuccess(jsonParams)
    }

    fun improveUserInfoSuccess(jsonParams: String?) {
        LogHelper.i(TAG, "improveUserInfoSuccess")
        getActivity()?.apply {
            runOnUiThread {
                // setResult must come before finish so that the code 100 reaches the caller. Both
                // calls sit in one runnable, so they stay in this order.
                getActivity()?.setResult(RESULT_FINISH_USER_INFO)
                getActivity()?.finish()
            }
        }
    }

    fun compressVideoConfig(jsonParams: String?) {
        presenter.compressVideoConfig(jsonParams)
    }

    open fun openAdmobConsent(jsonParams: String) {
        LogHelper.i(TAG, "openAdmobConsent:$jsonParams")
        // A new DMAHandler is made on every call, and the params are only logged.
        DMAHandler().showPrivacyOptionsForm(getActivity())
    }

    open fun syncPlatformIDBindInfo(jsonParams: String) {
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = $jsonParams")
        presenter.syncPlatformIDBindInfo(getActivity(), jsonParams)
    }

    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        // The web view is read straight from the weak reference mWebViewWF, so it may be null if
        // the view was collected.
        presenter.trackLoadTime(jsonParams, mWebViewWF.get())
    }

    open fun viewProtocolFinish(jsonParams: String) {
        LogHelper.i(TAG, "viewProtocolFinish:$jsonParams")
        presenter.viewProtocolFinish(getActivity().applicationContext, jsonParams)
    }

    @JavascriptInterface
    open fun gmoCloseScreen(){
        presenter.gmoCloseScreen(getActivity())
    }
    @JavascriptInterface
    open fun captchaVerifySuccess(jsonParams: String?){
        presenter.captchaVerifySuccess(getActivity(),jsonParams)
    }
    @JavascriptInterface
    open fun captchaVerifyCancel(jsonParams: String?){
        presenter.captchaVerifyCancel(getActivity(),jsonParams)
    }
    @JavascriptInterface
    open fun captchaVerifyFailed(jsonParams: String?){
        presenter.captchaVerifyFailed(getActivity(),jsonParams)
    }

}
