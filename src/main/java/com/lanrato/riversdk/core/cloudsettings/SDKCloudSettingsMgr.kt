/*
 * Fetches a signed settings payload from a backend, checks its signature, pushes values to
 * registered listeners and saves them to preferences, from which the getters later read. Both init
 * overloads sign a request from SECRETKEY, the device ID, GAMECODE and a timestamp. The coroutine
 * overload tries a URL list in order; the other enqueues one retrying request with a callback.
 * Both hand a result of 1 to handleCloudSettings, which runs verifySign, then notifyListeners,
 * then the put*Settings helpers, and writes one Bundle. The listeners map is shared,
 * unsynchronized state keyed by "ALL_DATA", a single field name, or a sorted comma-joined key set.
 */
package com.lanrato.riversdk.core.cloudsettings

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap

import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsPrefUtils
import com.lanrato.riversdk.core.cloudsettings.listenter.OnDataReceivedListener
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.SharePrefUtil
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.data.annotation.RiverLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * SDK 云开关管理类
 * 目前支持的开关见 [RiverSDKSettings]、[FacebookSettings]、[TwitterSettings]
 *
 * 要求：调用 registerOnDataReceivedListener/registerOnAllDataReceivedListener 时需注意跟 SDK 初始化同一线程
 */
object SDKCloudSettingsMgr {
    private const val TAG = "SDKCloudSettingsMgr"

    /**
     * The same instance both writes, in handleCloudSettings, and reads, in the getters. The pref
     * key names in putRiverSDKSettings must therefore match those read in getRiverSDKSettings.
     */
    private val prefUtils: SharePrefUtil = CloudSettingsPrefUtils()

    // <key,listener>
    private val listeners: MutableMap<String, OnDataReceivedListener<Any>> = ArrayMap()

    /**
     * 访问后台，初始化游戏配置信息，并存储到本地
     *
     * @param context
     * @param urlList 获取配置信息的多个地址接口，初始化过程会顺序去请求接口，直到获取接口数据为止
     */
    fun init(context: Context?, urlList: List<String>?) {
        // Returns before launching anything when the list is null or empty; the check also
        // smart-casts urlList to non-null for the loop.
        if (urlList.isNullOrEmpty()) {
            LogHelper.e(TAG, "init urlList is empty")
            return
        }

        LogHelper.i(TAG, "init urlList = $urlList")
        // Runs on the main dispatcher, so handleCloudSettings and every listener callback from
        // this overload run on the main thread. GlobalScope ties the job to no lifecycle, so it is
        // never cancelled with a caller.
        GlobalScope.launch(Dispatchers.Main) {
            for (url in urlList) {
                // Params are rebuilt inside the loop, so each URL attempt carries its own fresh
                // timestamp and the sign derived from it.
                val params = buildRequestParams()
                val jsonData = requestServer(url, RequestEntity.obtain(params))
                // Only a null response, which means requestServer caught a CoroutineNetException,
                // moves on to the next URL. For example, with [A, B, C], if A throws and B answers
                // with result 0, the failure is logged, the loop breaks and C is never tried.
                if (jsonData != null) {
                    if (jsonData.optInt("result") == 1) {
                        LogHelper.i(TAG, "init success!")
                        val secretKey =
                            SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
                        handleCloudSettings(context, jsonData, secretKey)
                    } else {
                        LogHelper.w(TAG, "init fail msg = " + jsonData.optString("msg"))
                    }
                    break
                }
            }
        }
    }

    /**
     * 访问后台，初始化游戏配置信息，并存储到本地
     *
     * @param context 上下文
     * @param url 获取配置信息的接口
     */
    @RiverLogger
    fun init(context: Context, url: String) {
        // Single-URL variant: instead of suspending, it hands a message to NetRequestManager and
        // gets its result through the callback below.
        LogHelper.d(TAG, "init context=$context url=$url")
        val systemTimeString = CommonUtils.getSystemTimeMillis()

        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData(
            "GAMECODE"
        )
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData(
            "SECRETKEY"
        )
        // The sign input concatenates secretKey, device ID, gameCode and the timestamp with no
        // separators before MD5. buildRequestParams builds the identical string, so a change to
        // the signing scheme must be made in both places.
        val shouldMd5BeforeSign = secretKey + SDKInformation.getInstance().getDeviceID() +
                gameCode + systemTimeString
        val sign = MD5Util.getMd5(shouldMd5BeforeSign)
        // The 5 is only an initial capacity; four entries are put.
        val requestParams = Bundle(5)
        requestParams.putString(
            "gameId",
            SDKInformation.getInstance().sdkConfigMap.getStringData(
                "PRODUCTID"
            )
        )
        requestParams.putString("gameCode", gameCode)
        requestParams.putString("timeStamp", systemTimeString)
        requestParams.putString("sign", sign)
        val netRequestManager = NetRequestManager.getInstance()
        val msg = NetRequestMessage.obtain()
        msg.context = context
        // The message is tried up to three times before callbackError is reached.
        msg.maxRetryTimes = 3
        msg.url = url
        msg.requestParams = RequestEntity.obtain(requestParams)
        msg.requestMethod = 4
        msg.callback = object : NetCallback<JSONObject?> {

            override fun callbackSuccess(jsonObject: JSONObject?) {
                // A null body and a result other than 1 take the same branch; with a null body the
                // log shows "null" for msg.
                if (jsonObject != null && jsonObject.optInt("result") == 1) {
                    LogHelper.i(TAG, "init success!")
                    handleCloudSettings(context, jsonObject, secretKey)
                } else {
                    LogHelper.w(TAG, "init fail msg = ${jsonObject?.optString("msg")}")
                }
            }

            override fun callbackError(error: String) {
                LogHelper.w(TAG, "init net error msg = $error")
            }
        }
        // Returns at once; nothing is stored until callbackSuccess runs.
        netRequestManager.enqueue(msg)
    }

    /**
     * 监听全部数据
     *
     * 要求：需注意跟 SDK 初始化同一线程
     */
    fun registerOnAllDataReceivedListener(listener: OnDataReceivedListener<RiverSDKSettings?>?) {
        if (listener != null) {
            // The unchecked cast works because generics are erased. notifyListeners passes a
            // RiverSDKSettings for this key, matching the declared type. Registering again
            // replaces the earlier listener, since the map holds one listener per key.
            listeners["ALL_DATA"] = listener as OnDataReceivedListener<Any>
        }
    }

    /**
     * 监听对应 key 的数据，目前支持的 key 值见 RiverSDKSettings、FacebookSettings、TwitterSettings
     *
     * 要求：需注意跟 SDK 初始化同一线程
     */
    fun registerOnDataReceivedListener(key: String, listener: OnDataReceivedListener<String>?) {
        if (listener != null) {
            // The listener receives the raw string value of that one field. A key containing a
            // comma would be dispatched as a multi-key listener, and "ALL_DATA" would replace the
            // all-data listener.
            listeners[key] = listener as OnDataReceivedListener<Any>
        }
    }

    /**
     * 监听多个 key 的数据，目前支持的 key 值见 RiverSDKSettings、FacebookSettings、TwitterSettings
     *
     * 要求：需注意跟 SDK 初始化同一线程
     */
    fun registerOnMultiDataReceivedListener(
        keys: Array<String>?,
        listener: OnDataReceivedListener<out Map<String, String>>?
    ) {
        // Nothing is registered when the listener is null or the array is null or empty.
        if (listener != null && keys != null && keys.isNotEmpty()) {
            val validatedKeys = ArrayList<String>()
            for (key in keys) {
                // Empty names are dropped before the composite key is built.
                if (key.isNotEmpty()) {
                    validatedKeys.add(key)
                }
            }
            // 多个 key 排序后以逗号拼接，作为监听的 key
            val key = validatedKeys.sorted().joinToString(",")
            // Sorting makes argument order irrelevant: ["b", "a"] and ["a", "b"] both become
            // "a,b". Both calls share one slot, and unregistering works with either order.
            listeners[key] = listener as OnDataReceivedListener<Any>
        }
    }

    /**
     * 解注册，不再监听指定的 key
     */
    fun unregisterOnDataReceivedListener(key: String?) {
        // Null or unknown keys are a no-op, so calling this twice is harmless.
        if (key != null) {
            if (listeners.containsKey(key)) {
                listeners.remove(key)
            }
        }
    }

    /**
     * 解注册，不再监听指定的多个 key
     */
    fun unregisterOnMultiDataReceivedListener(keys: Array<String>?) {
        if (keys != null && keys.isNotEmpty()) {
            val validatedKeys = ArrayList<String>()
            for (key in keys) {
                if (key.isNotEmpty()) {
                    validatedKeys.add(key)
                }
            }
            // Rebuilds the key with the same filtering, sorting and joining as registration so it
            // finds the stored entry. A one-element array ["a"] yields "a", which also removes a
            // single-key listener.
            val key = validatedKeys.sorted().joinToString(",")
            listeners.remove(key)
        }
    }

    /**
     * 获取 riverSDK 开关配置
     */
    fun getRiverSDKSettings(ctx: Context?): RiverSDKSettings {
        // Every field is read from preferences with an empty default, so before any payload has
        // been saved the whole object holds empty strings and empty lists.
        val allowCloseLoginView = getStringSettings(ctx, "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", "")
        val showSdkLoginCloseBtn = getStringSettings(ctx, "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", "")
        val showSdkLogo = getStringSettings(ctx, "RIVERSDK_SHOW_SDK_LOGO", "")
        val showDialog = getStringSettings(ctx, "RIVERSDK_SHOW_BILLING_ERROR_DIALOG", "")
        val openSdkUpdate = getStringSettings(ctx, "RIVERSDK_OPEN_SDK_UPDATE", "")
        val userMode = getStringSettings(ctx, "RIVERSDK_USER_MODE", "")
        val appLanguage = getStringSettings(ctx, "RIVERSDK_APP_LANGUAGE", "")
        val thirdLogins = getStringSettings(ctx, "RIVERSDK_THIRD_LOGIN_LIST", "")
        val areaCodeList = getStringSettings(ctx, "RIVERSDK_AREA_CODE_LIST", "")
        val showPreLoginView = getStringSettings(ctx, "RIVERSDK_SHOW_PRE_LOGIN_VIEW", "")
        val showWelcomeDialog = getStringSettings(ctx, "RIVERSDK_SHOW_WELCOME_DIALOG", "")
        val playPointProductIds = getStringSettings(ctx, "RIVERSDK_PLAYPOINTS_PRODUCTIDS", "")
        val giftCardProductIds = getStringSettings(ctx, "RIVERSDK_GIFTCARD_PRODUCTIDS", "")
        val preRegisterProductId = getStringSettings(ctx, "RIVERSDK_PREREGISTER_PRODUCTID", "")
        val koreaAgeLevel = getStringSettings(ctx, "RIVERSDK_KOREA_AGE_LEVEL", "")
        val userCenterTag = getStringSettings(ctx, "RIVERSDK_USERCENTER_TAG", "")
        val brandSLD = getStringSettings(ctx, "RIVERSDK_BRAND_SLD", "")
        val brandTLD = getStringSettings(ctx, "RIVERSDK_BRAND_TLD", "")
        val showNotificationDialog = getStringSettings(ctx, "RIVERSDK_SHOW_NOTIFICATION_DIALOG", "")
        val blockNetReportUrlPathList = getStringSettings(
            ctx, "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", ""
        )
        val allowNetReportUrlPathList = getStringSettings(
            ctx, "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", ""
        )
        val collectPPAction = getStringSettings(ctx, "RIVERSDK_COLLECT_PPACTION", "")
        val securityLevel = getStringSettings(ctx, "RIVERSDK_SECURITY_LEVEL", "")
        val openProductCache = getStringSettings(ctx, "RIVERSDK_OPEN_PRODUCT_CACHE", "")
        val productMemoCacheExpiredTime = getStringSettings(
            ctx,
            "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
            ""
        )
        val productFileCacheExpiredTime = getStringSettings(
            ctx,
            "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME",
            ""
        )
        val sdkUseParamsEncrypt = getStringSettings(ctx, "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "")
        val purchaseMode = getStringSettings(ctx, "RIVERSDK_PURCHASE_MODE", "")
        val sdkIaaConfig = getStringSettings(ctx, "RIVERSDK_SDK_IAA_CONFIG", "")
        val sdkFpConfig = getStringSettings(ctx, "RIVERSDK_SDK_FP_CONFIG", "")
        // The two lists are split on commas here, with an empty stored string giving an empty
        // ArrayList; for example, "a,b" becomes ["a", "b"]. parseRiverSDKSettings instead gives
        // null for an empty value, so listeners and getter callers see different empty shapes.
        return RiverSDKSettings(
            allowCloseLoginView = allowCloseLoginView,
            showSDKLoginCloseBtn = showSdkLoginCloseBtn,
            showSDKLogo = showSdkLogo,
            showBillingErrorDialog = showDialog,
            openSDKUpdate = openSdkUpdate,
            userMode = userMode,
            appLanguage = appLanguage,
            thirdLoginList = thirdLogins.takeIf { it.isNotEmpty() } ?.split(",")?.toMutableList() ?: ArrayList(),
            phoneAreaCodeList = areaCodeList.takeIf { it.isNotEmpty() } ?.split(",")?.toMutableList() ?: ArrayList(),
            showPreLoginView = showPreLoginView,
            showWelcomeDialog = showWelcomeDialog,
            playPointsProductIds = playPointProductIds,
            giftCardProductIds = giftCardProductIds,
            preRegisterProductId = preRegisterProductId,
            koreaAgeLevel = koreaAgeLevel,
            brandTLD = brandTLD,
            brandSLD = brandSLD,
            userCenterTag = userCenterTag,
            reportEventBlockUrlPaths = blockNetReportUrlPathList,
            reportEventAllowUrlPaths = allowNetReportUrlPathList,
            showNotificationDialog = showNotificationDialog,
            collectPPAction = collectPPAction,
            securityLevel = securityLevel,
            purchaseMode = purchaseMode,
            openProductCache = openProductCache,
            productMemoCacheExpiredTime = productMemoCacheExpiredTime,
            productFileCacheExpiredTime = productFileCacheExpiredTime,
            sdkUseParamsEncrypt = sdkUseParamsEncrypt,
            sdkIAAConfig = sdkIaaConfig,
            sdkFpConfig = sdkFpConfig)
    }

    /**
     * 获取 twitter 权限设置信息
     */
    fun getTwitterSettings(ctx: Context?): TwitterSettings {
        // putTwitterSettings writes all three keys on every successful payload, using "" for
        // missing keys and "1" for a missing login type.
        val twConsumerKey = prefUtils.getString(ctx, "TWITTER_CONSUMER_KEY", "")
        val twConsumerSecret = prefUtils.getString(ctx, "TWITTER_CONSUMER_SECRET", "")
        val twLoginTypeStr = prefUtils.getString(ctx, "TWITTER_LOGIN_TYPE", "")
        // An empty or absent value falls back to 1; any non-empty value is parsed with toInt,
        // which throws NumberFormatException on non-numeric text.
        val twLoginType = twLoginTypeStr.takeIf { it.isNotEmpty() }?.toInt() ?: 1
        return TwitterSettings(twConsumerKey, twConsumerSecret, twLoginType)
    }

    /**
     * 获取 Facebook 权限设置信息
     */
    fun getFacebookSettings(ctx: Context?): FacebookSettings {
        val fbLoginTypeStr = prefUtils.getString(ctx, "FACEBOOK_LOGIN_TYPE", "")
        val loginType = fbLoginTypeStr.takeIf { it.isNotEmpty() }?.toInt() ?: 1
        // Only the login type comes from preferences; the two string arguments are always passed
        // as empty strings.
        return FacebookSettings("", "", loginType)
    }

    /**
     * 获取字符串数据
     */
    fun getStringSettings(ctx: Context?, key: String, defaultVal: String?) =
        prefUtils.getString(ctx, key, defaultVal)

    /**
     * 发起后台调用
     */
    private suspend fun requestServer(url: String, params: Map<String, String>): JSONObject? {
        // Only CoroutineNetException is turned into null, which init's loop reads as "try the next
        // URL"; any other exception leaves the coroutine uncaught.
        return try {
            CoroutineNetRequestUtils.postRequestServer(url, params)
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            null
        }
    }

    /**
     * 组装请求参数
     */
    internal fun buildRequestParams(): Bundle {
        // The timestamp is read once and used in both the sign and the timeStamp parameter, so the
        // server can recompute the same sign.
        val systemTimeString = CommonUtils.getSystemTimeMillis()
        val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        val sign = MD5Util.getMd5(
            secretKey + SDKInformation.getInstance().getDeviceID() + gameCode + systemTimeString
        )

        val requestParams = Bundle(5)
        requestParams.putString("gameId", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        requestParams.putString("gameCode", gameCode)
        requestParams.putString("timeStamp", systemTimeString)
        requestParams.putString("sign", sign)

        return requestParams
    }

    /**
     * The response carries its settings under "data". optString returns a nested object's text as
     * well as a plain string, so either form reaches the JSONObject parse below.
     */
    private fun handleCloudSettings(ctx: Context?, jsonObject: JSONObject, secretKey: String) {
        val configStr = jsonObject.optString("data")
        // A missing or empty data field ends processing here: no listener is called and nothing is
        // saved.
        if (configStr.isNullOrEmpty()) {
            LogHelper.w(TAG, "handleCloudSettings init data is null")
            return
        }

        val dataJson = try {
            JSONObject(configStr)
        } catch (e: JSONException) {
            LogHelper.w(TAG, "handleCloudSettings data parse error: " + e.message)
            return
        }
        // Verification comes before notifying and saving, so a payload that fails the check leaves
        // the previously stored settings untouched.
        if (!verifySign(dataJson, secretKey)) {
            LogHelper.w(TAG, "handleCloudSettings dataJson is invalid!")
            return
        }

        // Listeners run before the preferences are written. A listener that calls
        // getRiverSDKSettings from its callback still sees the values from the previous payload.
        notifyListeners(dataJson)

        // 保存服务端返回的密钥信息
        val setBundle = Bundle()
        // 存储推特登录信息
        putTwitterSettings(dataJson, setBundle)

        // 存储 FB 登录信息
        putFacebookSettings(dataJson, setBundle)

        // 存储 riverSDK 开关信息
        putRiverSDKSettings(dataJson, setBundle)
        // All groups go out in one write, and every key is written each time. A field absent from
        // the new payload overwrites the older stored value with "" (or "1" for the login types).
        prefUtils.setBundle(ctx, setBundle)
    }

    /**
     * Picks the payload shape by the form of each registered key: "ALL_DATA" gets a parsed
     * RiverSDKSettings, a plain key gets that field's string, and a comma-joined key gets a map.
     */
    private fun notifyListeners(dataJson: JSONObject) {
        // The try wraps the whole loop, so an exception thrown by one listener is logged and also
        // skips the listeners after it in this round.
        try {
            if (listeners.isNotEmpty()) {
                for (key in listeners.keys) {
                    if ("ALL_DATA" == key) {
                        // parseRiverSDKSettings returns null only for a null argument, so with a
                        // parsed dataJson this check always passes.
                        val sdkKey = parseRiverSDKSettings(dataJson)
                        if (sdkKey != null) {
                            val listener = listeners[key]
                            listener?.onDataReceived(sdkKey)
                        }
                    } else if (!key.contains(",")) {
                        // A field the payload lacks is delivered as "" rather than skipping the
                        // listener.
                        val value = dataJson.optString(key, "")
                        val listener = listeners[key]
                        listener?.onDataReceived(value)
                    } else {
                        // For the key "a,b" this builds {a=<value of a>, b=<value of b>}.
                        // LinkedHashMap keeps the sorted order from registration.
                        val keys = key.split(",").toTypedArray()
                        val value: MutableMap<String, String> = LinkedHashMap()
                        for (k in keys) {
                            value[k] = dataJson.optString(k, "")
                        }
                        val listener = listeners[key]
                        listener?.onDataReceived(value)
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "handle data received error: " + e.message)
        }
    }

    /**
     * 校验服务端下发数据的 _sign 签名
     */
    private fun verifySign(dataJson: JSONObject?, secretKey: String): Boolean {
        if (dataJson != null) {
            StringVerifyUtil.isNotEmpty(dataJson.optString("_sign"))
        }

        // The server's _sign is removed before hashing, so the signature covers every other
        // top-level field but not itself.
        val dataMap = CommonUtils.jsonString2Map(dataJson.toString())
        val signFromServer = dataMap.remove("_sign")
        // The remaining fields plus a suffix of "&" followed by the secret key go to
        // EncryptUtils.getEncryptStr. The MD5 of the result must equal the server's _sign as an
        // exact, case-sensitive string.
        val encryptStr = EncryptUtils.getEncryptStr(HashMap(dataMap), "&$secretKey", false)
        val signLocal = MD5Util.getMd5(encryptStr)
        return signLocal == signFromServer
    }

    /**
     * Missing Twitter fields are stored as "", and a missing login type as "1".
     */
    private fun putTwitterSettings(twitterData: JSONObject?, setBundle: Bundle) {
        if (twitterData != null) {
            val twConsumerKey = twitterData.optString("twConsumerKey", "")
            val twConsumerSecret = twitterData.optString("twConsumerSecret", "")
            val twLoginType = twitterData.optString("twLoginType", "1")
            setBundle.putString("TWITTER_CONSUMER_KEY", twConsumerKey)
            setBundle.putString("TWITTER_CONSUMER_SECRET", twConsumerSecret)
            setBundle.putString("TWITTER_LOGIN_TYPE", twLoginType)
        }
    }

    private fun putFacebookSettings(fbData: JSONObject?, setBundle: Bundle) {
        if (fbData != null) {
            // A missing fbLoginType is stored as "1", which matches the fallback in
            // getFacebookSettings.
            val loginType = fbData.optString("fbLoginType", "1")
            setBundle.putString("FACEBOOK_LOGIN_TYPE", loginType)
        }
    }

    /**
     * Builds the object straight from the verified JSON for the "ALL_DATA" listener. Several JSON
     * names differ from the property names, such as showKoreanPreLoginView, koreanAgeLevel,
     * sdkSecurityLevel and iaaConfig, and must stay identical to those in putRiverSDKSettings.
     */
    private fun parseRiverSDKSettings(sdkData: JSONObject?): RiverSDKSettings? {
        sdkData?.let {
            val allowCloseLoginView = it.optString("allowCloseLoginView", "")
            val showSdkLoginCloseBtn = it.optString("showSDKLoginCloseBtn", "")
            val showSdkLogo = it.optString("showSDKLogo", "")
            val showDialog = it.optString("showBillingErrorDialog", "")
            val openSdkUpdate = it.optString("openSDKUpdate", "")
            val userMode = it.optString("userMode", "")
            val appLanguage = it.optString("appLanguage", "")
            val thirdLogins = it.optString("thirdLoginList", "")
            val areaCodeList = it.optString("phoneAreaCodeList", "")
            val showPreLoginView = it.optString("showKoreanPreLoginView", "")
            val showWelcomeDialog = it.optString("showWelcomeDialog", "")
            val playPointProductIds = it.optString("playPointsProductIds", "")
            val giftCardProductIds = it.optString("giftCardProductIds", "")
            val preRegisterProductId = it.optString("preRegisterProductId", "")
            val koreaAgeLevel = it.optString("koreanAgeLevel", "")
            val userCenterTag = it.optString("userCenterTag", "")
            val brandSLD = it.optString("brandSLD", "")
            val brandTLD = it.optString("brandTLD", "")
            val blockNetReportUrlPathList = it.optString("blockNetReportUrlPathList", "")
            val allowNetReportUrlPathList = it.optString("allowNetReportUrlPathList", "")
            val showNotificationDialog = it.optString("showNotificationDialog", "")
            val collectPPAction = it.optString("collectPPAction", "")
            val securityLevel = it.optString("sdkSecurityLevel", "")
            val openProductCache = it.optString("openProductCache", "")
            val productMemoCacheExpiredTime = it.optString("productMemoCacheExpiredTime", "")
            val productFileCacheExpiredTime = it.optString("productFileCacheExpiredTime", "")
            val sdkUseParamsEncrypt = it.optString("sdkUseParamsEncrypt", "")
            val purchaseMode = it.optString("purchaseMode", "")
            val sdkIaaConfig = it.optString("iaaConfig", "")
            val sdkFpConfig = it.optString("sdkFpConfig", "")

            return RiverSDKSettings(
                allowCloseLoginView = allowCloseLoginView,
                showSDKLoginCloseBtn = showSdkLoginCloseBtn,
                showSDKLogo = showSdkLogo,
                showBillingErrorDialog = showDialog,
                openSDKUpdate = openSdkUpdate,
                userMode = userMode,
                appLanguage = appLanguage,
                thirdLoginList = if (thirdLogins.isNotEmpty()) thirdLogins.split(",").toMutableList() else null,
                phoneAreaCodeList = if (areaCodeList.isNotEmpty()) areaCodeList.split(",").toMutableList() else null,
                showPreLoginView = showPreLoginView,
                showWelcomeDialog = showWelcomeDialog,
                playPointsProductIds = playPointProductIds,
                giftCardProductIds = giftCardProductIds,
                preRegisterProductId = preRegisterProductId,
                koreaAgeLevel = koreaAgeLevel,
                brandTLD = brandTLD,
                brandSLD = brandSLD,
                userCenterTag = userCenterTag,
                reportEventBlockUrlPaths = blockNetReportUrlPathList,
                reportEventAllowUrlPaths = allowNetReportUrlPathList,
                showNotificationDialog = showNotificationDialog,
                collectPPAction = collectPPAction,
                securityLevel = securityLevel,
                purchaseMode = purchaseMode,
                openProductCache = openProductCache,
                productMemoCacheExpiredTime = productMemoCacheExpiredTime,
                productFileCacheExpiredTime = productFileCacheExpiredTime,
                sdkUseParamsEncrypt = sdkUseParamsEncrypt,
                sdkIAAConfig = sdkIaaConfig,
                sdkFpConfig = sdkFpConfig)
        }
        // Reached only when sdkData is null.
        return null
    }

    /**
     * Maps each JSON field to its RIVERSDK_ preference key. Lists are stored as the raw
     * comma-separated string and only split when getRiverSDKSettings reads them.
     */
    private fun putRiverSDKSettings(sdkData: JSONObject?, setBundle: Bundle) {
        if (sdkData != null) {
            val allowCloseLoginView = sdkData.optString("allowCloseLoginView", "")
            val showSdkLoginCloseBtn = sdkData.optString("showSDKLoginCloseBtn", "")
            val showSdkLogo = sdkData.optString("showSDKLogo", "")
            val showDialog = sdkData.optString("showBillingErrorDialog", "")
            val openSdkUpdate = sdkData.optString("openSDKUpdate", "")
            val userMode = sdkData.optString("userMode", "")
            val appLanguage = sdkData.optString("appLanguage", "")
            val thirdLogins = sdkData.optString("thirdLoginList", "")
            val areaCodeList = sdkData.optString("phoneAreaCodeList", "")
            val showPreLoginView = sdkData.optString("showKoreanPreLoginView", "")
            val showWelcomeDialog = sdkData.optString("showWelcomeDialog", "")
            val playPointProductIds = sdkData.optString("playPointsProductIds", "")
            val giftCardProductIds = sdkData.optString("giftCardProductIds", "")
            val preRegisterProductId = sdkData.optString("preRegisterProductId", "")
            val koreaAgeLevel = sdkData.optString("koreanAgeLevel", "")
            val userCenterTag = sdkData.optString("userCenterTag", "")
            val brandSLD = sdkData.optString("brandSLD", "")
            val brandTLD = sdkData.optString("brandTLD", "")
            val blockNetReportUrlPathList = sdkData.optString(
                "blockNetReportUrlPathList",
                ""
            )
            val allowNetReportUrlPathList = sdkData.optString(
                "allowNetReportUrlPathList",
                ""
            )
            val showNotificationDialog = sdkData.optString(
                "showNotificationDialog",
                ""
            )
            val collectPPAction = sdkData.optString(
                "collectPPAction",
                ""
            )
            val securityLevel = sdkData.optString(
                "sdkSecurityLevel",
                ""
            )
            val openProductCache = sdkData.optString(
                "openProductCache", ""
            )
            val productMemoCacheExpiredTime = sdkData.optString(
                "productMemoCacheExpiredTime",
                ""
            )
            val productFileCacheExpiredTime = sdkData.optString(
                "productFileCacheExpiredTime",
                ""
            )
            val sdkUseParamsEncrypt = sdkData.optString(
                "sdkUseParamsEncrypt",
                ""
            )
            val purchaseMode = sdkData.optString(
                "purchaseMode",
                ""
            )
            val sdkIaaConfig = sdkData.optString(
                "iaaConfig",
                ""
            )
            val sdkFpConfig = sdkData.optString(
                "sdkFpConfig",
                ""
            )
            // Each key written here must be the exact string getRiverSDKSettings reads, or that
            // getter silently returns the empty default.
            setBundle.putString("RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", allowCloseLoginView)
            setBundle.putString("RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", showSdkLoginCloseBtn)
            setBundle.putString("RIVERSDK_SHOW_SDK_LOGO", showSdkLogo)
            setBundle.putString("RIVERSDK_SHOW_BILLING_ERROR_DIALOG", showDialog)
            setBundle.putString("RIVERSDK_OPEN_SDK_UPDATE", openSdkUpdate)
            setBundle.putString("RIVERSDK_USER_MODE", userMode)
            setBundle.putString("RIVERSDK_APP_LANGUAGE", appLanguage)
            setBundle.putString("RIVERSDK_THIRD_LOGIN_LIST", thirdLogins)
            setBundle.putString("RIVERSDK_AREA_CODE_LIST", areaCodeList)
            setBundle.putString("RIVERSDK_SHOW_PRE_LOGIN_VIEW", showPreLoginView)
            setBundle.putString("RIVERSDK_SHOW_WELCOME_DIALOG", showWelcomeDialog)
            setBundle.putString("RIVERSDK_PLAYPOINTS_PRODUCTIDS", playPointProductIds)
            setBundle.putString("RIVERSDK_GIFTCARD_PRODUCTIDS", giftCardProductIds)
            setBundle.putString("RIVERSDK_PREREGISTER_PRODUCTID", preRegisterProductId)
            setBundle.putString("RIVERSDK_KOREA_AGE_LEVEL", koreaAgeLevel)
            setBundle.putString("RIVERSDK_USERCENTER_TAG", userCenterTag)
            setBundle.putString("RIVERSDK_BRAND_TLD", brandTLD)
            setBundle.putString("RIVERSDK_BRAND_SLD", brandSLD)
            setBundle.putString(
                "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS",
                blockNetReportUrlPathList
            )
            setBundle.putString("RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", allowNetReportUrlPathList)
            setBundle.putString("RIVERSDK_SHOW_NOTIFICATION_DIALOG", showNotificationDialog)
            setBundle.putString("RIVERSDK_COLLECT_PPACTION", collectPPAction)
            setBundle.putString("RIVERSDK_SECURITY_LEVEL", securityLevel)
            setBundle.putString("RIVERSDK_OPEN_PRODUCT_CACHE", openProductCache)
            setBundle.putString(
                "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
                productMemoCacheExpiredTime
            )
            setBundle.putString(
                "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME",
                productFileCacheExpiredTime
            )
            setBundle.putString("RIVERSDK_SDK_USE_PARAMS_ENCRYPT", sdkUseParamsEncrypt)
            setBundle.putString("RIVERSDK_PURCHASE_MODE", purchaseMode)
            setBundle.putString("RIVERSDK_SDK_IAA_CONFIG", sdkIaaConfig)
            setBundle.putString("RIVERSDK_SDK_FP_CONFIG", sdkFpConfig)
        }
    }
}
