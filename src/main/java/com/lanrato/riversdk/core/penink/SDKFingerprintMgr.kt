/*
 * Produces and caches a client and a server device fingerprint through the PenInk SDK, then
 * reports device environment risk data to a server. init chains the steps: the client fingerprint
 * is fetched and cached first, so the signed server-fingerprint request can include it; the server
 * reply supplies the server token; only then is the risk report sent. Fingerprints, the PenInk
 * version they were made with and their creation time live in memory fields mirrored to
 * FingerprintSPUtils storage. shouldGenerateNewFp uses these plus reportMode to decide whether
 * each step reuses the cache. The risk report runs in a coroutine that suspends on Firebase, Play
 * Integrity and PenInk callbacks.
 */
package com.lanrato.riversdk.core.penink

import android.content.Context
import com.lanrato.peninksdk.PenInkClient
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.callback.PenInkCallback
import com.lanrato.riversdk.common.encrypt.Base64
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper
import com.lanrato.riversdk.core.firebase.FirebaseCallback
import com.lanrato.riversdk.core.firebase.playintegrity.PlayIntegrityManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.core.penink.sp.FingerprintSPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 设备环境指纹管理
 * 指纹为空或 PenInk SDK 版本升级时总会生成新指纹，否则按 reportMode：
 *   1                - 只生成一次指纹
 *   2                - 每次调用 init 时生成新指纹
 *   3、5、7、15、30   - 每隔 N 天生成新指纹
 *   其他值            - 不生成新指纹
 */
object SDKFingerprintMgr {
    private const val TAG = "SDKFingerprintMgr"
    /**
     * REPORT_CLOSED is not matched by shouldGenerateNewFp, so mode 0 falls to its else branch and
     * keeps an existing fingerprint, the same as any unlisted value.
     */
    const val REPORT_CLOSED = 0
    const val REPORT_STRICT_MODE = 1
    const val REPORT_LOOSE_MODE = 2
    private const val SUCCESS_CODE = 200
    /**
     * Only these reportMode values count as day intervals; any other number above 2 never triggers
     * regeneration by age.
     */
    private val ALLOWED_REPORT_DAYS = intArrayOf(3, 5, 7, 15, 30)

    /**
     * Runs once, when the object is first touched, so the native library is attempted before any
     * PenInkClient call made through this object; a load exception is only logged.
     */
    init {
        try {
            System.loadLibrary("PenInkSDK")
            LogHelper.d(TAG, "PenInkSDK load success!")
        } catch (ex: Throwable) {
            LogHelper.e(TAG, "PenInkSDK load error: $ex")
        }
    }

    /**
     * Holds the nonce of the latest risk report so getNonce returns the same value that was sent
     * with the integrity token.
     */
    private var nonce: String = ""
    /**
     * Empty string in these fields means not yet loaded, so the getters fall back to storage each
     * time they are still empty.
     */
    private var clientFp: String = ""
    private var serverFp: String = ""
    private var fpByPenInkVersion: String = ""
    // -1 表示尚未从本地缓存读取
    private var fpGeneratedTimestamp: Long = -1L

    /**
     * The setters below write memory and storage together, keeping the two in step; the getters
     * rely on that when they lazy-load.
     */
    private fun setClientFp(value: String) {
        clientFp = value
        FingerprintSPUtils.setClientFingerprint(RiverSDKApplicationProxy.getContext(), value)
    }

    private fun setServerFp(value: String) {
        serverFp = value
        FingerprintSPUtils.setServerFingerprint(RiverSDKApplicationProxy.getContext(), value)
    }

    private fun setFpByPenInkVersion(value: String) {
        fpByPenInkVersion = value
        FingerprintSPUtils.setFpByPenInkVersion(RiverSDKApplicationProxy.getContext(), value)
    }

    private fun setFpGeneratedTimestamp(value: Long) {
        fpGeneratedTimestamp = value
        FingerprintSPUtils.setFpGeneratedTimestamp(RiverSDKApplicationProxy.getContext(), value)
    }

    /**
     * 重置已经获取的指纹信息
     */
    internal fun resetFingerprints() {
        setFpByPenInkVersion("")
        setServerFp("")
        setClientFp("")
        // The timestamp becomes 0, not -1, so the getter will not reread storage; the cleared
        // strings stay empty and make shouldGenerateNewFp return true on its first check.
        setFpGeneratedTimestamp(0L)
    }

    fun getClientFp(): String {
        if (clientFp.isEmpty()) {
            clientFp = FingerprintSPUtils.getClientFingerprint(RiverSDKApplicationProxy.getContext())
        }
        return clientFp
    }

    fun getServerFp(): String {
        if (serverFp.isEmpty()) {
            serverFp = FingerprintSPUtils.getServerFingerprint(RiverSDKApplicationProxy.getContext())
        }
        return serverFp
    }

    private fun getFpByPenInkVersion(): String {
        if (fpByPenInkVersion.isEmpty()) {
            fpByPenInkVersion = FingerprintSPUtils.getFpByPenInkVersion(RiverSDKApplicationProxy.getContext())
        }
        return fpByPenInkVersion
    }

    private fun getFpGeneratedTimestamp(): Long {
        if (fpGeneratedTimestamp == -1L) {
            fpGeneratedTimestamp = FingerprintSPUtils.getFpGeneratedTimestamp(RiverSDKApplicationProxy.getContext())
        }
        return fpGeneratedTimestamp
    }

    /**
     * The server step only starts inside the client callback, which always fires (with "" on
     * failure), so putPublicParams can read the fresh client fingerprint. succeedCallback and the
     * risk report run only when the server step reaches its callback.
     */
    fun init(context: Context, fpUrl: String, envRiskUrl: String, reportMode: Int, succeedCallback: (String) -> Unit) {
        getClientFingerprint(context, reportMode) {
            getServerFingerprint(context, reportMode, fpUrl) {
                succeedCallback(it)
                reportEnvRisk(context, envRiskUrl)
            }
        }
    }

    fun reportEnvRisk(context: Context, url: String, ext: MutableMap<String, Any>?) {
        // Runs on the IO dispatcher in GlobalScope, so the work is not tied to any caller
        // lifecycle and the method returns at once.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // A fresh nonce is made and stored before the integrity request so the token and
                // the reported nonce field match.
                nonce = newNonce()
                val firebaseInstanceId = getFirebaseInstanceId(context)
                val integrityToken = getIntegrityToken(context, nonce)
                // When ext is given it is mutated in place and gains the keys below; results from
                // detectEnvRisk are added last, so a key of the same name from it overwrites an
                // earlier value.
                val userInfo = ext ?: mutableMapOf()
                userInfo["firebaseInstanceId"] = firebaseInstanceId
                userInfo["nonce"] = nonce
                userInfo["integrityToken"] = integrityToken
                detectEnvRisk(context)?.let { userInfo.putAll(it) }
                requestNetworkForEnvRisk(context, url, putPublicParamsForEnvRisk(RequestEntity.obtain(userInfo)))
            } catch (e: Exception) {
                LogHelper.e(TAG, "Exception-RER-message:${e.message}")
            }
        }
    }

    internal fun getNonce(): String {
        if (StringVerifyUtil.isEmpty(nonce)) {
            nonce = newNonce()
        }
        return nonce
    }

    /**
     * 16 random bytes become 32 lowercase hex characters, for example byte 0x0a becomes "0a", and
     * that ASCII text is then Base64-encoded.
     */
    private fun newNonce(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        val hex = bytes.joinToString("") { "%02x".format(it) }
        return Base64.encode(hex.toByteArray())
    }

    private fun putPublicParamsForEnvRisk(params: MutableMap<String, String>): MutableMap<String, String> {
        params["gameId"] = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        params["gameCode"] = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        params["peninkSdkVersion"] = PenInkClient.getSdkVersion()
        params["serverToken"] = getServerFp()
        params["clientFp"] = getClientFp()
        // The signature is computed before "sign" is put into the map, so the sign value is not
        // part of its own input; any parameter added after this line would not be covered.
        val encryptStr = EncryptUtils.getEncryptStr(params, SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY"))
        params["sign"] = MD5Util.getMd5(encryptStr)
        return params
    }

    private fun getClientFingerprint(
        context: Context,
        reportMode: Int,
        succeedCallback: (String) -> Unit
    ) {
        // Cached value is returned without calling PenInk when shouldGenerateNewFp says the
        // current fingerprint is still valid.
        if (shouldGenerateNewFp(getClientFp(), reportMode).not()) {
            succeedCallback(getClientFp())
            return
        }
        PenInkClient.getClientFingerprint(context,
            stabilityLevel = StabilityLevel.STABLE,
            callback = object : PenInkCallback<String> {
                override fun onSuccess(result: String) {
                    setClientFp(result)
                    succeedCallback(result)
                }

                // Failure still calls back with "" so init moves on to the server step instead of
                // stalling.
                override fun onFailure(msg: String) {
                    LogHelper.w(TAG, "getCFP fail msg = $msg")
                    succeedCallback("")
                }
            })
    }

    private fun getServerFingerprint(
        context: Context, reportMode: Int, url: String,
        succeedCallback: (String) -> Unit
    ) {
        if (shouldGenerateNewFp(getServerFp(), reportMode).not()) {
            succeedCallback(getServerFp())
            return
        }
        PenInkClient.getServerFingerprintParams(context,
            callback = object : PenInkCallback<Map<String, String>> {
                override fun onSuccess(result: Map<String, String>) {
                    // Parameters from PenInk are copied to a mutable map, extended with public
                    // fields and signed before the request is sent.
                    requestNetwork(context, url, putPublicParams(result.toMutableMap()), succeedCallback)
                }

                // Failure clears every cached fingerprint and does not call succeedCallback, so
                // the chain started by init stops here and the next init will regenerate.
                override fun onFailure(msg: String) {
                    resetFingerprints()
                    LogHelper.w(TAG, "getFPRI fail msg = $msg")
                }
            })
    }

    private fun requestNetwork(
        context: Context,
        url: String,
        params: MutableMap<String, String>,
        succeedCallback: (String) -> Unit
    ) {
        val netRequestManager = NetRequestManager.getInstance()
        val requestMsg = NetRequestMessage.obtain()
        requestMsg.context = context
        // Up to 3 retries are delegated to NetRequestManager; errors after that are only logged.
        requestMsg.maxRetryTimes = 3
        requestMsg.url = url
        requestMsg.requestParams = params
        requestMsg.requestMethod = 4
        requestMsg.setCallback(object : NetCallback<JSONObject> {
            override fun callbackError(errorMsg: String) {
                LogHelper.w(TAG, "fgr net error msg = $errorMsg")
            }

            override fun callbackSuccess(entity: JSONObject?) {
                // Only a top-level result of 1 passes the data object on; any other value, or a
                // null entity, is logged and succeedCallback is not called.
                if (entity?.optInt("result") == 1) {
                    LogHelper.i(TAG, "fgr success!")
                    handleSucceedCallback(entity?.optJSONObject("data"), succeedCallback)
                } else {
                    LogHelper.w(TAG, "fgr fail msg = ${entity?.optString("msg")}")
                }
            }
        })
        netRequestManager.enqueue(requestMsg)
    }

    /**
     * Wraps the Firebase callback as a suspend call; null, empty and failed results all resume
     * with "", so callers never see an exception from this path.
     */
    internal suspend fun getFirebaseInstanceId(context: Context): String {
        return suspendCoroutine { continuation ->
            AppInstanceIdHelper.getFirebaseInstanceId(
                context,
                object : FirebaseCallback<String> {
                    override fun onSuccess(result: String?) {
                        if (result.isNullOrEmpty()) {
                            LogHelper.w(TAG, "getfi firebase return mull result!")
                            continuation.resume("")
                            return
                        }
                        LogHelper.i(TAG, "getfi id:$result")
                        continuation.resume(result)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        LogHelper.w(TAG, "getfi error msg:$errorMsg code:$errorCode")
                        continuation.resume("")
                    }
                })
        }
    }

    private suspend fun getIntegrityToken(context: Context, nonce: String): String {
        return suspendCoroutine { continuation ->
            PlayIntegrityManager.requestIntegrityToken(context, nonce,
                object : FirebaseCallback<String> {
                    override fun onSuccess(result: String?) {
                        if (result.isNullOrEmpty()) {
                            LogHelper.w(TAG, "getIToken return null result!")
                            continuation.resume("")
                            return
                        }
                        LogHelper.i(TAG, "getIToken token received")
                        continuation.resume(result)
                    }

                    // On failure the error message itself is resumed as the token value and sent
                    // in the integrityToken field.
                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        continuation.resume(errorMsg)
                    }
                })
        }
    }

    /**
     * The fingerprint fields are read through the getters, so a value cached only in storage is
     * still sent; the signature is added last, over everything set above.
     */
    private fun putPublicParams(params: MutableMap<String, String>): MutableMap<String, String> {
        params["publishPlatForm"] = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.PublishPlatform")
        params["channelId"] = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.PublishPlatform")
        params["apps"] = ADPlugin.getInstance().getApps()
        params["dmaType"] = UserInformation.getInstance().getDMAStatus()
        params["customUserId"] = SDKInformation.getInstance().customUserID
        params["sdkVersion"] = SDKInformation.getInstance().sdkVersionCode
        params["sdkVersionName"] = SDKInformation.getInstance().sdkVersionName
        params["ptCode"] = SDKInformation.getInstance().sdkConfigMap.getStringData("PTCODE")
        params["gameId"] = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        params["gameCode"] = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
        params["devicePlate"] = SDKInformation.getInstance().deviceType
        params["isFirst"] = UserInformation.getInstance().firstRunFlag.toString()
        params["Isdblink"] = UserInformation.getInstance().deeplinkFlag.toString()
        params["deepLinkURL"] = UserInformation.getInstance().deepLinkURL
        params["appLanguage"] = UserInformation.getInstance().appLanguage

        params["peninkSdkVersion"] = PenInkClient.getSdkVersion()
        params["serverToken"] = getServerFp()
        params["clientFp"] = getClientFp()

        val encryptStr = EncryptUtils.getEncryptStr(params,
            SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        )
        params["sign"] = MD5Util.getMd5(encryptStr)
        return params
    }

    private fun handleSucceedCallback(data: JSONObject?, succeedCallback: (String) -> Unit) {
        // A data code other than SUCCESS_CODE, or missing data, clears all fingerprints without
        // calling back; a code equal to SUCCESS_CODE stores the returned serverToken ("" when
        // absent), the current PenInk version and the current time, then passes the stored token on.
        if (data?.optInt("code") != SUCCESS_CODE) {
            LogHelper.w(TAG, "fgr reset fp!")
            resetFingerprints()
        } else {
            setServerFp(data?.optString("serverToken") ?: "")
            setFpByPenInkVersion(PenInkClient.getSdkVersion())
            setFpGeneratedTimestamp(System.currentTimeMillis())
            succeedCallback(getServerFp())
        }
    }

    private fun shouldGenerateNewFp(oldFp: String?, reportMode: Int): Boolean {
        // An empty fingerprint or an unknown generating version always forces regeneration,
        // whatever reportMode is.
        if (oldFp.isNullOrEmpty() || getFpByPenInkVersion().isEmpty()) {
            LogHelper.w(TAG, "needGenNewFp oldFp or fpByPenInkVersion is empty!")
            return true
        }
        try {
            val currPenInkSDKVersion = PenInkClient.getSdkVersion()
            // Compares the stored and current versions part by part; for stored "1.2.3" and
            // current "1.3.0", part 1 gives 2 < 3 and regeneration is requested. A non-numeric
            // part, or a current version with fewer parts, throws and is caught below, also
            // forcing regeneration.
            val fpVersionParts = getFpByPenInkVersion().split(".")
            val currentVersionParts = currPenInkSDKVersion.split(".")

            for ((i, fpVersionPart) in fpVersionParts.withIndex()) {
                val fpVersion = fpVersionPart.toInt()
                val currentVersion = currentVersionParts[i].toInt()
                if (fpVersion < currentVersion) {
                    LogHelper.w(TAG, "needGenNewFp currPenInkSDKVersion = $currPenInkSDKVersion fpByPenInkVersion = ${getFpByPenInkVersion()}")
                    return true
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "needGenNewFp error = ${e.message}")
            return true
        }

        // Reached only when the version check passes: mode 1 keeps the fingerprint, mode 2 always
        // renews it, and day modes compare elapsed time with the interval.
        return when {
            reportMode == REPORT_STRICT_MODE -> false
            reportMode == REPORT_LOOSE_MODE -> true
            ALLOWED_REPORT_DAYS.contains(reportMode) -> {
                val currentTime = System.currentTimeMillis()
                // The interval is computed in Long; for reportMode 7 it is 7 * 24 * 3600 * 1000 =
                // 604,800,000 ms, and only an elapsed time strictly greater than that renews.
                if (currentTime - getFpGeneratedTimestamp() > reportMode * 24L * 3600 * 1000) {
                    LogHelper.w(TAG, "needGenNewFp fpGeneratedTimestamp = ${getFpGeneratedTimestamp()} currentTime = $currentTime")
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Seeds the report with the DMA status so it is sent even when no extra parameters are
     * supplied.
     */
    private fun reportEnvRisk(context: Context, url: String) {
        reportEnvRisk(context, url, mutableMapOf("dmaType" to UserInformation.getInstance().getDMAStatus()))
    }

    /**
     * Same request setup as requestNetwork, but the reply is only logged and nothing is stored or
     * called back.
     */
    private fun requestNetworkForEnvRisk(context: Context, url: String, userInfo: MutableMap<String, String>) {
        val netRequestManager = NetRequestManager.getInstance()
        val requestMsg = NetRequestMessage.obtain()
        requestMsg.context = context
        requestMsg.maxRetryTimes = 3
        requestMsg.url = url
        requestMsg.requestParams = userInfo
        requestMsg.requestMethod = 4
        requestMsg.setCallback(object : NetCallback<JSONObject> {
            override fun callbackError(errorMsg: String) {
                LogHelper.w(TAG, "rer net error msg = $errorMsg")
            }

            override fun callbackSuccess(entity: JSONObject?) {
                if (entity?.optInt("result") == 1) {
                    LogHelper.i(TAG, "rer report success!")
                } else {
                    LogHelper.w(TAG, "rer report fail msg = ${entity?.optString("msg")}")
                }
            }
        })
        netRequestManager.enqueue(requestMsg)
    }

    /**
     * Resumes with null on failure so reportEnvRisk simply skips merging risk fields and still
     * sends the report.
     */
    private suspend fun detectEnvRisk(context: Context): Map<String, String>? {
        return suspendCoroutine { continuation ->
            PenInkClient.detectEnvRisk(context,
                callback = object : PenInkCallback<Map<String, String>?> {
                    override fun onSuccess(result: Map<String, String>?) {
                        LogHelper.i(TAG, "der success")
                        continuation.resume(result)
                    }

                    override fun onFailure(msg: String) {
                        LogHelper.w(TAG, "der fail msg = $msg")
                        continuation.resume(null)
                    }
                })
        }
    }
}
