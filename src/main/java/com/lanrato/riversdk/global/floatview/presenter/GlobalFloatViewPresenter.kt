/*
 * Handles floating-view menu behaviour: it caches function info, reacts to logo and item taps,
 * stores the float's last position, and shows a permission dialog as a suspend call. An item tap
 * clears the entry's red point, reports it and saves the info, sends a click statistic, and then
 * opens the forward link in a browser or web view. Cached info is read first from
 * GlobalFloatViewManager.mFunctionInfo and otherwise from preferences through spUtils. The
 * close-until-next-open flag is kept on the float view manager reached through RouterUtils.
 */
package com.lanrato.riversdk.global.floatview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.floatview.utils.FloatViewNetRequestUtils
import com.lanrato.riversdk.global.floatview.utils.FloatViewSPUtils
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GlobalFloatViewPresenter:IFloatViewPresenter {

    private val userCenterType ="user_center"

    internal val spUtils = FloatViewSPUtils()

    override fun getFunsList(context: Context?,callback:ResultCallback<FunctionInfo?>){
        //no-op
    }

    /**
     * Returns true when at least one entry has HAS_RED_POINT exactly "1"; a null info or null list
     * gives false.
     */
    override fun getLogoRedPointState(functionInfo: FunctionInfo?): Boolean {
        return functionInfo?.function_lists?.filter{"1".equals(it?.HAS_RED_POINT)}?.isNotEmpty()?:false
    }

    //---------------------------floatview 本地缓存crud------------------------------
    fun getLocalFunctionInfo(context: Context?):FunctionInfo?{
        // The in-memory copy takes precedence, so preferences are read only while it is null.
        return if (GlobalFloatViewManager.mFunctionInfo!=null){
            GlobalFloatViewManager.mFunctionInfo
        }else{
            spUtils.getFloatViewFunInfo(context)
        }
    }

    fun setLocalFunctionInfo(context: Context?, functionInfo: FunctionInfo?){
        // A null info writes nothing, which leaves earlier cached values in place; otherwise
        // sdk_url is stored on its own as well as inside the whole object.
        functionInfo?.let {
            spUtils.setWebFloatViewUrl(context, it.sdk_url)
            spUtils.setFloatViewFunInfo(context, it)
        }
    }

    fun clearLocalInfo(context: Context?){
        // Clearing stores a null info and an empty URL string rather than removing the keys.
        spUtils.setFloatViewFunInfo(context, null)
        spUtils.setWebFloatViewUrl(context, "")
    }

    //---------------------------floatview点击逻辑------------------------------

    override fun onLogoClick(activity: Activity,functionInfo: FunctionInfo?):Boolean{
        // The result comes only from RouterUtils.UIAdapter; functionInfo is not consulted.
        return RouterUtils.getUIAdapter().onLogoClick(activity)
    }

    override fun onItemClick(activity: Activity,functionInfo:  FunctionInfo,menuFunctionInfo: MenuFunctionInfo):Boolean {
        val functionType = menuFunctionInfo.FUNCTION_TYPE
        val openType = menuFunctionInfo.FUNCTION_OPEN
        val functionName = menuFunctionInfo.FUNCTION_NAME
        val forwardUrl = menuFunctionInfo.FORWARD_LINK

        // The bundle carries only the forward link, under the key "url", which the browser or web
        // view opener reads.
        val bundle = Bundle(4)
        bundle.putString("url", forwardUrl)

        // The red point and the click statistic are handled before any page opens and whatever the
        // open type is; the method returns true even when openType is neither "browser" nor
        // "webview".
        onRedPointClicked(activity,functionInfo,menuFunctionInfo)
        statisticClick(activity, "1", functionName, functionType)

        // The user-center type is additionally tracked as an "open" event.
        if (userCenterType == menuFunctionInfo.FUNCTION_TYPE) {
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }
        //"browser" 或者 "webview"
        if ("browser" == openType) {
            GlobalWebViewUtil.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        } else if ("webview" == openType) {
            GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        }
        return true
    }

    override fun statisticClick(activity: Activity?,ext: String, functionName: String?, functionType: String?) {
        FloatViewNetRequestUtils.reportClick(activity, ext, functionName, functionType)
    }

    /**
     * Acts only on "1" and sets it to "0" on the shared MenuFunctionInfo object, so anyone holding
     * the same FunctionInfo sees the change before it is saved; a second tap on the same entry
     * reports nothing.
     */
    private fun onRedPointClicked(activity: Activity,functionInfo:FunctionInfo,menuFunctionInfo: MenuFunctionInfo) {
        if ("1".equals(menuFunctionInfo.HAS_RED_POINT)) {
            //设置红点状态
            menuFunctionInfo.HAS_RED_POINT = "0"
            //游戏未读状态上报
            reportUnreadState(activity, menuFunctionInfo.FUNCTION_CONFIG_ID)
            //保存到本地
            saveFunctionInfo(activity, functionInfo)
        }
    }

    @RiverLogger
    private fun reportUnreadState(activity: Activity, configId: String?) {
        LogHelper.d("GlobalFloatViewPresenter", "setUnreadState activity=" + activity + " configId=" + configId)
        // The manager's red-point state is updated locally before the unread state is sent to the
        // server.
        GlobalFloatViewManager.setRedPointState()
        FloatViewNetRequestUtils.setUnreadState(activity, configId)
    }

    private fun saveFunctionInfo(activity: Activity, functionInfo: FunctionInfo?) {
        spUtils.setFloatViewFunInfo(activity, functionInfo)
    }

    //---------------------------floatview position------------------------------

    fun setLastPosition(context: Context?,lastX: Int,lastY:Int) {
        // Both coordinates are written together in one bundle under the same storage name that
        // getLastX and getLastY read.
        ApplicationPrefUtils.setBundle(context,"RIVERSDK_FLOATVIEW_SP_STORAGE",Bundle(4).apply {
            putInt("LAST_X_POSITION",lastX)
            putInt("LAST_Y_POSITION",lastY)
        })
    }

    fun getLastX(context: Context?):Int{
        // Returns 0 when no position has been saved yet.
        return ApplicationPrefUtils.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE","LAST_X_POSITION",0)
    }

    fun getLastY(context: Context?):Int{
        return ApplicationPrefUtils.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE","LAST_Y_POSITION",0)
    }

    //---------------------------close------------------------------

    fun closeUntilNextOpen(){
        // The flag lives on the shared float view manager, so isCloseUntilNextOpen reads the same
        // value.
        RouterUtils.getUIAdapter().getFloatViewManager().isCloseUntilNextOpen = true
    }

    fun isCloseUntilNextOpen():Boolean{
        return RouterUtils.getUIAdapter().getFloatViewManager().isCloseUntilNextOpen
    }

    /**
     * Suspends until the user picks a button and resumes with 1 for confirm, -1 for cancel or 2
     * for never show; never show also saves the game helper show status as true before resuming.
     */
    suspend fun showApplyPermissionDialogAsSuspend(activity: Activity)= suspendCoroutine<Int> { continuation ->
        GlobalApplyPermissionDialog(activity, object : OnBtnClickListener() {
            override fun onConfirm() {
                continuation.resume(1)
            }

            override fun onCancel() {
                continuation.resume(-1)
            }

            override fun onNeverShow() {
                spUtils.setGameHelperShowStatus(activity,true)
                continuation.resume(2)
            }
        }).show()
    }

    /**
     * Sends the same report as statisticClick but takes a Context and requires a non-null
     * functionType.
     */
    fun reportClick(context: Context?,ext: String, functionName: String, functionType: String) {
        FloatViewNetRequestUtils.reportClick(context, ext, functionName, functionType)
    }
}
