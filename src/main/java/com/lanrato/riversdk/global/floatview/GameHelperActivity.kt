/*
 * Full-screen menu that lists the floating-window functions cached by the presenter, leaves out
 * the bind-award entry, and passes taps back to the presenter. onCreate has to load the data
 * before initView, because the adapter shares mList and the background URL comes from
 * mFunctionInfo. It also replaces the SDK's switch-account callback with a wrapper, so an account
 * switch closes this screen before the earlier callback runs.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.activity.BaseActivity
import com.lanrato.riversdk.core.callback.BaseCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.util.ScreenAdaptUtil
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter
import com.lanrato.riversdk.global.floatview.listener.OnItemClickListener
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter

class GameHelperActivity : BaseActivity(), OnItemClickListener<MenuFunctionInfo> {

    companion object {
        private const val TAG = "GameHelperActivity"
        private const val EXTRAT_FUNCTION_INFO = "EXTRAT_FUNCTION_INFO"
        private const val BIND_AWARD = "bind_award"

        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        }
    }


    private val mPresenter = GlobalFloatViewPresenter()
    private lateinit var rvFuntions: RecyclerView
    private val mList = ArrayList<MenuFunctionInfo>()
    /**
     * The adapter keeps this same mList instance, so initLocalData fills the list in place rather
     * than replacing it.
     */
    private var mAdapter: GameHelperAdapter = GameHelperAdapter(this, mList, this)
    private lateinit var ivBg: ImageView
    private lateinit var btnClose: ImageView
    private var mFunctionInfo: FunctionInfo? = null
    private var mSwitchCallback: BaseCallback? = null
    private var mPreviousSwitchCallback: BaseCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            ResourceUtils.getLayoutId(
                this,
                "g1_sdk_activity_game_helper"
            )
        )
        ScreenAdaptUtil.adaptCutout(window)
        // The wrapper only calls finish and forwards the result, so it does not need the views to
        // exist yet.
        handleSwitchLoginAccount()
        // This must run before initView, which reads mFunctionInfo to load the background image.
        initLocalData()
        initView()
        mPresenter.reportClick(this, "1", "打开浮层", "open_window")
    }

    private fun handleSwitchLoginAccount() {
        // Keeps the currently registered switch callback so the wrapper can forward to it.
        val callback: BaseCallback = SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)

        val bdCallback = object : SDKCallback() {
            override fun onResult(statusCode: Int, params: Map<String, String>) {
                LogHelper.d(TAG, "handleSwitchLoginAccount GameHelperActivity finish")
                // The menu closes first, then the saved callback gets the same status code and
                // params unchanged.
                finish()
                callback.onResult(statusCode, params)
            }
        }
        SDKCallbackInstance.getInstance().setCallback(
            SDKCallbackInstance.SDKCallbackType.SWITCH,
            bdCallback
        )
        // setCallback stores bdCallback inside a logging proxy; keep what was stored, so
        // onDestroy can tell whether the slot is still this screen's.
        mPreviousSwitchCallback = callback
        mSwitchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
    }

    override fun onDestroy() {
        val instance = SDKCallbackInstance.getInstance()
        if (instance.getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) === mSwitchCallback) {
            mPreviousSwitchCallback?.let {
                instance.setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, it)
            }
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the screen comes back to the front.
        mAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"))
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"))
        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"))
        // Portrait gives a single-column list and landscape gives a two-column grid.
        if (DisPlayUtil.isScreenPortrait(this)) {
            rvFuntions.setLayoutManager(LinearLayoutManager(this))
        } else {
            rvFuntions.setLayoutManager(GridLayoutManager(this, 2))
        }
        rvFuntions.setAdapter(mAdapter)

        btnClose.setOnClickListener { finish() }

        // The background loads only when sdk_bg_url is non-null and passes the emptiness check,
        // and Glide uses the application context here.
        mFunctionInfo?.sdk_bg_url?.takeIf { StringVerifyUtil.isNotEmpty(it) }?.let { bgUrl ->
            Glide.with(applicationContext)
                .load(bgUrl)
                .into(ivBg)
        }
    }

    private fun initLocalData() {
        // Clearing first stops repeated calls from adding duplicate entries.
        mList.clear()
        mFunctionInfo = mPresenter.getLocalFunctionInfo(this)
        // Entries whose FUNCTION_TYPE equals "bind_award" are dropped, and a null function_lists
        // leaves mList empty. For example, five entries with one bind_award give four rows.
        mFunctionInfo?.function_lists?.filter { it.FUNCTION_TYPE != BIND_AWARD }?.let {
            mList.addAll(it)
        }
    }

    override fun onItemClick(view: View, menuFunctionInfo: MenuFunctionInfo, position: Int) {
        LogHelper.i(
            TAG,
            "onClick MenuFunctionInfo = ${StringVerifyUtil.objectToString(menuFunctionInfo)}"
        )
        // Rows exist only when mFunctionInfo held a function list, so a tap implies mFunctionInfo
        // was set by initLocalData.
        mPresenter.onItemClick(this, mFunctionInfo!!, menuFunctionInfo)
    }
}
