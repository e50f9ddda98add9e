/*
 * Holds the server's game button configuration in a singleton, hands it to the game through the
 * registered GAME_BUTTON callback, and reports clicks on button links. Config arrives through
 * setGameBtnConfig, either when entering a server (stored only) or from refreshGameButtonList
 * (delivered at once). Every button url gets marker query parameters, so isMatchGameButtonBizStart
 * can later recognise such a link, pull out the button id and report the click to the server and
 * to analytics. The shared state is buttonConfig and gameBtnList. Both are cleared once delivered,
 * so each config reaches the game once.
 */
package com.lanrato.riversdk.global.gamebtn

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * 描述: 服务器游戏跳转配置
 *
 */
object GameButtonManager {
    private const val LOG_TAG = "GameButtonManager"

    const val ACTION_TYPE_OPEN = "open_link" // 打开连接
    const val ACTION_TYPE_CALLBACK = "sdk_callback" // sdk callback

    const val FROM_ENTER_SERVER = 1
    const val FROM_REFRESH = 2

    const val KEY = "list"
    const val KEY_RIVERSDK_APPEND = "cfriversdkbiz"
    const val KEY_GAME_BUTTON = "gameButton"
    const val KEY_SDK_BIZ_REPORT_PARAMS = "sdkBizReportParam"
    const val KEY_EVENT_REPORT = "game_button"

    /**
     * Rewrites each button's url in place. For example, url "a/b" with id 5 becomes
     * "a/b?cfriversdkbiz=gameButton&sdkBizReportParam=5", while "a/b?k=1" gets the same text
     * joined with "&" instead of "?".
     */
    private fun appendReportParams(config: GameButtonConfig?) {
        config?.takeIf { it.isValid }?.let {
            // The !! operators rely on isValid having ruled out null data and list, and on every
            // button having a url.
            it.data!!.list!!.forEach { button ->
                val sb = StringBuilder()
                val url = button.url!!

                with(sb) {
                    append(KEY_RIVERSDK_APPEND)
                        .append("=")
                        .append(KEY_GAME_BUTTON)
                        .append("&")
                        .append(KEY_SDK_BIZ_REPORT_PARAMS)
                        .append("=")
                        .append(button.id)
                }

                button.url = url +
                        if (url.contains("?")) {
                            "&$sb"
                        } else {
                            "?$sb"
                        }
            }
        }
    }

    /**
     * Only ever holds the KEY entry, the buttons as a JSON array string; being non-empty means a
     * config is waiting to be delivered.
     */
    private var gameBtnList: MutableMap<String, String> = HashMap()

    /**
     * 游戏跳转数据
     */
    private var buttonConfig: GameButtonConfig? = null


    /**
     * 游戏是否设置游戏跳转列表(data.list)
     * @return true 不为空
     */
    private fun hasGameBtnList() = gameBtnList.isNotEmpty()

    /**
     * 解析服务器下发的游戏跳转配置数据
     */
    private fun parseGameBtnConfig(gameBtnData: String?): GameButtonConfig? {
        // Null or empty input and any Gson failure all return null, so callers treat bad data as
        // no config.
        return if (StringVerifyUtil.isEmpty(gameBtnData)) {
            null
        } else try {
            val gson = GsonWrapper.getGson()
            gson.fromJson(gameBtnData, GameButtonConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(LOG_TAG, "parseGameBtnConfig error!!")
            null
        }
    }

    /**
     * 回调游戏服
     * @param context
     */
    fun gameButtonCallback2Game(context: Context?) {
        // If no callback is registered or nothing is pending, the cache is kept, so a later call
        // can still deliver it.
        SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON)?.let {
                if (hasGameBtnList()) {
                    LogHelper.d(LOG_TAG, "gameButtonCallback2Game  gameBtnList:$gameBtnList")
                    // The game receives result code 1 and a map of "list" to the JSON array
                    // string.
                    it.onResult(1, gameBtnList)
                    // This must run before resetCache, because buildButtonIds reads buttonConfig.
                    trackButtonEvent(ACTION_TYPE_CALLBACK, buildButtonIds(buttonConfig))
                    // 释放内存
                    resetCache()
                }
            }
    }

    /**
     * 获取游戏跳转列表并且回调给游戏
     * @param context
     */
    fun getGameBtnListDelayed(context: Context?) {
        // After 3000 ms on the main thread, a config that has already arrived is delivered.
        // Otherwise a new request is made, and its handler delivers on its own because it passes
        // FROM_REFRESH.
        SDKExecutorService.getInstance().executeInMainThread(Runnable {
            //如果无法获取到游戏配置，再次请求服务获取
            if (hasGameBtnList()) {
                gameButtonCallback2Game(context)
            } else {
                refreshGameButtonList(context)
            }
        }, 3000)
    }

    /**
     * 是否是马甲包跳转
     * @param context
     * @param url
     * @return true 是游戏跳转配置，false 不是游戏跳转配置
     */
    fun isMatchGameButtonBizStart(context: Context?, url: String): Boolean {
        // Returns true once a marked link is recognised; the server report it starts runs
        // asynchronously.
        if (isGameButtonUrl(url)) {
            handleSdkBizClick(context, extractSdkBizId(url))
            return true
        }
        return false
    }

    /**
     * 请求服务器游戏跳转配置，通过回调给游戏
     * @param context
     */
    fun refreshGameButtonList(context: Context?) {
        // Only CoroutineNetException is caught and logged; a null response leaves the cached state
        // untouched.
        GlobalScope.launch(Dispatchers.Main) {
            //实际请求代码
            try {
                val respJson = CoroutineNetRequestUtils.postRequestServer(
                    GlobalURLConstant.gameButtonListUrl,
                    RequestEntity.obtain(buildClickParams())
                )
                respJson?.let {
                    // The null context is only logged downstream, and FROM_REFRESH makes the
                    // result go straight to the game.
                    setGameBtnConfig(null, FROM_REFRESH, it)
                }
            } catch (netException: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.w(LOG_TAG, "refreshGameButtonList net error msg = ${netException.message}")
            }
        }
    }

    /**
     * 设置游戏跳转配置
     * @param context
     * @param from 设置来源,1表示进入游戏，2表示刷新场景
     * @param gameBtnData 游戏跳转数据
     */
    @RiverLogger
    @Synchronized
    fun setGameBtnConfig(context: Context?, from: Int, gameBtnData: JSONObject?) {
        // Synchronized because both network coroutines and other callers write buttonConfig and
        // gameBtnList.
        LogHelper.d(LOG_TAG, "setGameBtnConfig context=$context from=$from gameBtnData=$gameBtnData")
        gameBtnData?.let { data ->
            val data2Str = data.toString()
            // buttonConfig is overwritten even when parsing fails, but gameBtnList keeps any
            // earlier entry until resetCache.
            buttonConfig = parseGameBtnConfig(data2Str)
            // 为配置项的每个bizUrl拼上报告参数
            appendReportParams(buttonConfig)
            buttonConfig?.takeIf { it.isValid }?.let {
                // 解析服务器的游戏跳转配置给游戏
                try {
                    // The TypeToken keeps the generic element type, so Gson serialises each
                    // element as a GameButton.
                    val type = object : TypeToken<List<GameButtonList.GameButton>>() {}.type
                    val gson = GsonWrapper.getGson()
                    val list = gson.toJsonTree(it.data!!.list, type).asJsonArray
                    gameBtnList[KEY] = list.toString()
                    // When entering a server the list is only stored; delivery waits for
                    // getGameBtnListDelayed. Any other from value delivers immediately.
                    if (FROM_ENTER_SERVER != from) {
                        gameButtonCallback2Game(context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 是否是马甲包跳转url,关键字识别
     * @param words
     * @return
     */
    private fun isGameButtonUrl(words: String): Boolean {
        // A plain substring test: both marker strings must appear somewhere in the text.
        return StringVerifyUtil.isNotEmpty(words) && words.contains(KEY_RIVERSDK_APPEND)
                && words.contains(KEY_GAME_BUTTON)
    }

    /**
     * 拼接id字符串(id1,id2,id3)
     * @param buttonConfig
     * @return
     */
    private fun buildButtonIds(buttonConfig: GameButtonConfig?): String? {
        // For buttons with ids 3 and 7 the builder holds "3,7,", and the trailing comma is removed
        // to give "3,7".
        if (buttonConfig == null || !buttonConfig.isDataValid) {
            return null
        }
        val sb = StringBuilder()
        buttonConfig.data!!.list!!.forEach {
            sb.append(it.id).append(",")
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * 释放内存
     */
    private fun resetCache() {
        buttonConfig = null
        gameBtnList.clear()
    }

    /**
     * 埋点
     * @param actionType
     * @param ids
     */
    private fun trackButtonEvent(actionType: String?, ids: String?) {
        // Nothing is tracked when either value is empty, for example when no id could be extracted
        // from a clicked link.
        if (StringVerifyUtil.isNotEmpty(actionType) && StringVerifyUtil.isNotEmpty(ids)) {
            val map = HashMap<String, Any?>(4)
            map["action_type"] = actionType
            map["sdk_btn_id"] = ids
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", KEY_EVENT_REPORT, map)
        }
    }

    /**
     * 构建游戏跳转入参
     */
    internal fun buildClickParams(): Bundle {
        // The same player fields are sent both for list requests and for click reports.
        val bundle = Bundle(16)
        bundle.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"));
        bundle.putString("loginAccount", UserInformation.getInstance().loginAccount)
        bundle.putString("uid", UserInformation.getInstance().userId)
        bundle.putString("roleId", UserInformation.getInstance().roleId)
        bundle.putString("roleLevel", UserInformation.getInstance().roleLevel)
        bundle.putString("serverId", UserInformation.getInstance().serverId)
        bundle.putString("roleName", UserInformation.getInstance().roleName)
        return bundle
    }

    /**
     * 从urlWords中获取urlParams参数的值
     * @param urlWords
     * @param urlParams
     * @return
     */
    private fun extractParamValue(urlWords: String?, urlParams: String): String? {
        // The pattern requires a closing "&", so one is appended to catch a parameter at the very
        // end. For example "a/b?cfriversdkbiz=gameButton&sdkBizReportParam=5&" matches
        // "&sdkBizReportParam=5&", whose part after "=" gives "5" once the "&" is removed. A value
        // with characters other than letters or digits makes the match fail, and the result is
        // null.
        var words: String? = "$urlWords&"
        var value: String? = null
        val compile = Pattern.compile("(\\?|&){1}#{0,1}$urlParams=[a-zA-Z0-9]*(&{1})")
        val matcher = compile.matcher(words);
        if (matcher.find()) {
            words = matcher.group(0)
            value = words?.split("=")!![1].replace("&", "");
        }
        return value
    }

    /**
     * 获取urlWords中的sdkBiz参数的值
     * @param urlWords
     * @return
     */
    private fun extractSdkBizId(urlWords: String): String? {
        return try {
            var urlWords = urlWords
            // Decoding first turns encoded separators into literal "&" and "=", so the pattern can
            // find them.
            urlWords = URLDecoder.decode(urlWords, "UTF-8")
            extractParamValue(urlWords, KEY_SDK_BIZ_REPORT_PARAMS)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 处理服务器游戏封装包的跳转
     * @param context
     * @param sdkBizID
     */
    private fun handleSdkBizClick(context: Context?, sdkBizID: String?) {
        // The click report is the usual player parameters plus the clicked button's id.
        val clickBundle = buildClickParams()
        clickBundle.putString("id", sdkBizID)
        reportGameButtonClick(context, clickBundle)
        trackButtonEvent(ACTION_TYPE_OPEN, sdkBizID)
    }

    /**
     * 上报服务器游戏配置:服务器游戏跳转记录
     * @param context
     * @param clickBundle
     */
    @RiverLogger
    private fun reportGameButtonClick(context: Context?, clickBundle: Bundle) {
        LogHelper.d(LOG_TAG, "reportGameButtonClick context=$context clickBundle=$clickBundle")
        // Fire-and-forget: the response is only logged, and network errors are logged without
        // retry.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val respJson = CoroutineNetRequestUtils.postRequestServer(
                   GlobalURLConstant.gameButtonClickUrl,
                    RequestEntity.obtain(clickBundle)
                )
                LogHelper.w(
                    LOG_TAG, "reportGameButtonClick callbackSuccess result:" + StringVerifyUtil.objectToString(respJson)
                )
                respJson?.run {
                    optInt("result")
                    optString("msg")
                    optJSONObject("data")
                }
            } catch (netException: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.w(LOG_TAG, "reportGameButtonClick net error msg = ${netException.message}")
            }
        }
    }
}
