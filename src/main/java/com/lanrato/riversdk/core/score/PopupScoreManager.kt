/*
 * Decides whether to show a rating prompt for a given action id, using a server-supplied config
 * list that is cached in memory and persisted in shared preferences. setSDKPopupScoreConfig parses
 * the incoming array and either saves it or clears it. tcaShowPopupScoreDialog reloads the config
 * on demand, picks the first item with a matching id and starts a handler chain for it. The isShow
 * flag blocks a second prompt until the chain reports it has finished. trackEvent and
 * trackEventFailed report dialog actions and failures to RiverDataMonitor.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.data.annotation.RiverLogger
import org.json.JSONArray

object PopupScoreManager {

    const val TAG = "PopupScoreManager"

    private const val STORAGE_NAME = "RIVERSDK_POPUP_SCORE_SP_STORAGE"
    private const val PREF_SDK_GAME_SCORE_CONFIG = "PREF_POPUP_SCORE_CONFIG"

    /**
     * Parsed config held in memory. It is null until it is set or loaded, and removeLocalConfig
     * sets it back to null.
     */
    private var config: PopupScoreConfig? = null

    private var isShow = false

    private fun isShowing(): Boolean {
        return isShow
    }

    private fun setShowStatus(status: Boolean) {
        isShow = status
    }

    private fun loadConfig(context: Context?):PopupScoreConfig?{
        // Preferences are read again only when nothing is cached or the cached config fails
        // isValid, so a valid config set earlier in this process is reused.
        if (config==null || !config!!.isValid()){
            val json = getLocalConfigJson(context)
            config = parseConfig(json)
            // Empty stored JSON clears the entry and resets the show flag. Non-empty JSON that
            // fails to parse stays stored, and a parsed but invalid config is still returned.
            if(config==null && StringVerifyUtil.isEmpty(json)){
                removeLocalConfig(context)
            }
        }
        return config
    }

    fun removeLocalConfig(context: Context?) {
        config = null
        setShowStatus(false)
        ApplicationPrefUtils.remove(context, STORAGE_NAME, PREF_SDK_GAME_SCORE_CONFIG)
    }


    @RiverLogger
    fun setSDKPopupScoreConfig(context: Context?, appPopupScore: JSONArray?) {
        LogHelper.d(TAG, "setSDKPopupScoreConfig context=$context appPopupScore=$appPopupScore")
        // A null array leaves both the cached and the stored config as they were.
        if (appPopupScore == null) return
        config = parseConfig(appPopupScore.toString())
        // Unparsable or invalid input clears both the cache and storage, so a later loadConfig
        // cannot bring back an older config.
        if (config == null || !config!!.isValid()) {
            removeLocalConfig(context)
            LogHelper.i("GameReviewManager", "get Review Config Success,But invalid! remove config!")
        } else {
            saveLocalConfig(context, appPopupScore.toString())
        }
    }

    @RiverLogger
    fun tcaShowPopupScoreDialog(activity: Activity?, eventName: String, eventValue: String, tcaActionId: Int) {
        LogHelper.d(TAG, "tcaShowPopupScoreDialog activity=$activity eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId")
        if(activity==null){
            LogHelper.w(TAG, "tcaShowPopupScoreDialog activity为空请重试！")
            return
        }
        val context = activity.applicationContext
        val config = loadConfig(context)
        // loadConfig can return a config that parsed but is invalid, so validity is checked again
        // here.
        if(config==null || !config.isValid()){
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 后端返回TCA配置信息未开启或无效！")
            return
        }
        // A missing tcaActionId counts as "0". For example, a stored "12" matches tcaActionId 12,
        // while a null id matches only 0. A non-numeric id makes toInt throw. Only the first match
        // is used.
        val appScoreBean = config.firstOrNull {
            (it.tcaActionId?:"0").toInt() == tcaActionId
        }
        if(appScoreBean==null){
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 未匹配到tcaActionId:${tcaActionId}！")
            return
        }
        if (appScoreBean.showInfo == null || isShowing()) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 评分文案相关信息为空，或者当前正在显示！")
            return
        }
        setShowStatus(true)
        showPopupForItem(activity, appScoreBean)
    }

    /**
     * Missing dialog fields are sent as empty strings. The score is recorded only for the "score"
     * button, and scoreStar defaults to empty.
     */
    fun trackEvent(dialogParams: DialogParams?, button:String,scoreStar:String = "") {
        val properties: MutableMap<String, Any> = HashMap()
        properties["button"] = button
        properties["eventName"] = dialogParams?.eventName?:""
        properties["eventValue"] = dialogParams?.eventValue?:""
        properties["tcaActionId"] = dialogParams?.tcaActionId?:""
        properties["actionCreateId"] =dialogParams?.actionCreateId?:""
        if ("score" == button) {
            properties["score"] = scoreStar
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "score_log",
            properties
        )
    }

    /**
     * Sends the same identifying fields as trackEvent plus the message, under the failure category
     * and the caller's event name.
     */
    fun trackEventFailed(dialogParams: DialogParams?, eventName:String, errorMsg:String){
        val properties: MutableMap<String, Any> = HashMap()
        properties["eventName"] = dialogParams?.eventName?:""
        properties["eventValue"] = dialogParams?.eventValue?:""
        properties["tcaActionId"] = dialogParams?.tcaActionId?:""
        properties["actionCreateId"] =dialogParams?.actionCreateId?:""
        properties["msg"] = errorMsg
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_failed",
            eventName,
            properties
        )
    }


    /**
     * Returns an empty string when nothing has been saved, which parseConfig turns into null.
     */
    private fun getLocalConfigJson(context: Context?): String {
        return ApplicationPrefUtils.getString(
            context,
            STORAGE_NAME,
            PREF_SDK_GAME_SCORE_CONFIG,
            ""
        )
    }

    private fun saveLocalConfig(context: Context?, configJson: String) {
        ApplicationPrefUtils.setString(context, STORAGE_NAME, PREF_SDK_GAME_SCORE_CONFIG, configJson)
    }

    /**
     * Both empty input and any Gson exception yield null, so malformed JSON is treated like a
     * missing config.
     */
    private fun parseConfig(config: String): PopupScoreConfig? {
        if(StringVerifyUtil.isEmpty(config)) return null
        return try {
            GsonWrapper.getGson().fromJson(config, PopupScoreConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parsePopupScoreConfig error:" + e.message)
            null
        }
    }

    /**
     * The chain holds at most one handler: the in-SDK dialog for the SDK popup type, or store
     * rating for the store type. If neither type matches, proceed finds the list empty and calls
     * onFinish right away.
     */
    private fun showPopupForItem(activity: Activity, appScoreBean: AppScoreBeanItem) {
        val handlerList = mutableListOf<IScoreHandlerInterface>()
        if (appScoreBean.isPopupTypeSdk()){
            handlerList.add(PopupScoreHandler())
        }else if (appScoreBean.isPopupTypeStore()){
            handlerList.add(AppRateHandler())
        }
        // Starting at index 0 runs the first handler. onFinish clears the show flag so the next
        // trigger can display a prompt.
        val chain = RealScoreChain(activity, appScoreBean,handlerList,0,object :RealScoreChain.ChainStatus{
            override fun onFinish() {
                setShowStatus(false)
            }
        })
        chain.proceed()
    }

}
