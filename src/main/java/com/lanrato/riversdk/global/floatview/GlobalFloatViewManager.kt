/*
 * Singleton that decides whether the game's floating window appears and owns its single
 * GlobalFloatView. saveInfoAndShow parses a server response into mFunctionInfo, caches it through
 * the presenter and calls show. show needs a role ID and a valid activity, and it runs init lazily
 * on first use. The window is shown on the UI thread only when the meta-data flag,
 * isCloseUntilNextOpen, sdk_state and a non-empty function list all allow it. Logout and
 * switch-account events call destroy, which drops the view, the data and the initialized flag, so
 * the next show initializes again.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.floatview.SDKWindowManager
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object GlobalFloatViewManager : GlobalBaseFloatViewManager() {

    const val TAG = "FloatViewManager"

    /**
     * Set in init from the meta-data key RiverSDK.ShowFloatView, which defaults to true when
     * absent.
     */
    private var floatViewEnabled: Boolean = true
    private var floatView: GlobalFloatView? = null

    /**
     * 获取初始化服务端返回的数据
     */
    var mFunctionInfo: FunctionInfo? = null
    /**
     * Makes the show_window statistic go out at most once per process, because destroy never
     * resets it.
     */
    private var showReported = false  // 标记show是否已上报

    private var initialized = false
    internal val presenter = GlobalFloatViewPresenter()

    init {
        // Both subscriptions are made once, the first time the object is accessed.
        RiverEventBus.subscribe(LoginSubscriber("LOGOUT"))
        RiverEventBus.subscribe(LoginSubscriber("SWITCH_ACCOUNT"))
    }

    //SDK窗口管理类
    internal lateinit var mSdkWindowManager: SDKWindowManager
    internal var permissionPending = false  // 用于控制状态

    fun setRedPointState() {
        floatView?.setLogoRedPointState()
    }

    @RiverLogger
    override fun init(context: Context) {
        mSdkWindowManager = SDKWindowManager(context.applicationContext)
        val metaDataBundle = SDKInformation.getInstance().metaDataBundle
        floatViewEnabled = metaDataBundle.getBoolData(
            "RiverSDK.ShowFloatView",
            true
        )
        // Restores function info cached by an earlier saveInfoAndShow, so the window can appear
        // before a fresh server response arrives.
        mFunctionInfo = presenter.getLocalFunctionInfo(context)
        initialized = true // 设置初始化完成标志
    }

    @RiverLogger
    override fun show(activity: Activity?) {
        if (StringVerifyUtil.isNotEmpty(UserInformation.getInstance().roleId)
            && CommonUtils.isValidActivity(activity)
        ) {
            // The first call after startup or destroy initializes and then goes on to show.
            if (!initialized) {
                // 尚未初始化，先执行初始化
                activity?.let { init(it) }
            }
            showIfNeeded(activity!!)
        }
    }

    // 统一管理显示逻辑
    private fun showIfNeeded(activity: Activity) {
        if (shouldShowFloatView()) {
            activity.runOnUiThread {
                showFloatViewInternal(activity)
            }
        }
    }

    // 弹出悬浮窗权限申请对话框，用户同意后去申请权限
    private fun requestFloatPermission(activity: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            // A result of -1 or 1 clears permissionPending, and 1 also starts the permission
            // request. Any other result leaves the flag as it was.
            when (presenter.showApplyPermissionDialogAsSuspend(activity)) {
                -1 -> permissionPending = false
                1 -> {
                    permissionPending = false
                    mSdkWindowManager.doApplyPermission(activity)
                }
            }
        }
    }

    private fun shouldShowFloatView(): Boolean {
        // Elvis binds tighter than != here. For example, sdk_state "1" with three functions
        // passes, while a null mFunctionInfo falls back to "0" and size 0 and fails.
        return floatViewEnabled &&
                !isCloseUntilNextOpen &&
                mFunctionInfo?.sdk_state ?: "0" != "0" &&
                mFunctionInfo?.function_lists?.size ?: 0 != 0
    }

    // 显示逻辑（在主线程执行）
    private fun showFloatViewInternal(activity: Activity) {
        createFloatView(activity)
        floatView?.show()

        // The first display sends the show_window statistic and later displays skip it.
        if (!showReported) {
            presenter.statisticClick(
                activity,
                "1",
                "显示浮层",
                "show_window"
            )
            showReported = true
        }
    }


    private fun createFloatView(activity: Activity) {
        // An existing view is reused, so the data-monitor event fires once per view created
        // between destroys. A view keeps the FunctionInfo it was built with.
        if(floatView == null && mFunctionInfo != null) {
            floatView = GlobalFloatView(activity, mFunctionInfo!!)
            //上报一次数据监控
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
        }
    }

    @RiverLogger
    override fun destroy() {
        floatView?.destroy()
        mRoleData = null
        floatView = null
        mFunctionInfo = null

        // Clearing this makes the next show run init again before anything can be displayed.
        initialized = false

        presenter.clearLocalInfo(RiverSDKApplicationProxy.getContext())
    }

    class LoginSubscriber(eventType: Any) : ISubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(event: SDKEvent) {
            // Any LOGOUT or SWITCH_ACCOUNT event tears down the window and its data.
            destroy()
        }
    }

    override fun hide(activity: Activity?) {
        LogHelper.i(TAG, "hide")
        // Hiding keeps the view and data, so a later show reuses them.
        if (CommonUtils.isValidActivity(activity)) {
            activity?.runOnUiThread {
                hideFloatView()
            }
        }
    }

    private fun hideFloatView() {
        floatView?.hide()

    }


    /**
     * 保存服务端浮层接口返回信息，并显示浮层
     */
    @RiverLogger
    override fun saveInfoAndShow(
        activity: Activity?,
        roleData: RoleData?,
        jsonFunctionInfo: JSONObject?
    ) {
        // Both the response and the role data are required, and if either is missing all state
        // stays untouched.
        if (jsonFunctionInfo == null || roleData == null) {
            return
        }
        try {
            val result = jsonFunctionInfo.optInt("result")
            val msg = jsonFunctionInfo.optString("msg")
            val code = jsonFunctionInfo.optInt("code")
            // Only result 1 counts as success. Any other value logs code and msg and keeps the
            // cached info.
            if (1 == result) {
                val dataStr = jsonFunctionInfo.optString("data")
                val messageInfoList: FunctionInfo =
                    GsonWrapper.getGson().fromJson(dataStr, FunctionInfo::class.java)
                mFunctionInfo = messageInfoList

                // Caches the parsed info so init can restore it through getLocalFunctionInfo.
                presenter.setLocalFunctionInfo(activity, messageInfoList)

                mRoleData = roleData
                show(activity)
            } else {
                LogHelper.d(TAG, "saveInfoAndShow" + " code=" + code + " msg=" + msg)
            }
        } catch (e: Exception) {
            // A parse failure throws before mFunctionInfo is assigned, so the earlier info
            // remains.
            LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!")
        }
    }
}
