/*
 * Prepares encrypted request bodies and decrypts responses for the network layer.
 * generateEncryptKey picks an AES key only when needEncrypt allows it, and generateEncryptSign
 * registers that key with NetEncryptManagerV3 under an MD5 sign. encryptV3 URL-encodes the params
 * into one string, AES-encrypts and base64-encodes it into encData, and RSA-wraps the key into the
 * X-Encrypt-Key header. decryptV3 reverses the AES step on the response body with the same key. If
 * any step fails, the original params or body are returned so the request still proceeds in plain
 * form.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.data.annotation.RiverLogger
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap

/**
 * Subclasses can replace encryptData and encryptAesKey, the two open steps that both encrypt paths
 * go through.
 */
open class NetEncryptServiceV3 : BaseEncryptService() {

    companion object {
        const val TAG = "NetEncryptServiceV3"

        const val ENCRYPT_HEAD_KEY = "X-Encrypt-Key"
        const val ENCRYPT_HEAD_VERSION = "X-Encrypt-Version"
    }

    /**
     * Encryption applies only when the manager's per-request rule agrees and the settings report
     * securityLevel "1"; any other value, null included, turns it off.
     */
    override fun needEncrypt(url: String, httpMethod: String, headers: Map<String, String>?): Boolean {
        val securityLevel = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).securityLevel
        return NetEncryptManagerV3.needEncrypt(url, httpMethod, headers) && "1" == securityLevel
    }

    /**
     * Returns an empty string rather than null when the request is not encrypted, and encryptV3
     * and generateEncryptSign read that as "no key". Otherwise a fresh AES key is derived from the
     * current time in milliseconds.
     */
    override fun generateEncryptKey(url: String, httpMethod: String, headers: Map<String, String>?): String? {
        return if (!needEncrypt(url, httpMethod, headers)) {
            ""
        } else NetEncryptUtils.generateAesKey(CommonUtils.getSystemTimeMillis())
    }

    /**
     * The result map holds the body parameters under "key_params" and, only on success, the extra
     * headers under "key_headers".
     */
    override fun encrypt(url: String, host: String, path: String, httpMethod: String, encryptKey: String, params: Map<String, String>,
                         headers: Map<String, String>?): Map<String, Map<String, String>> {
        val encryptParamsMap = HashMap<String, Map<String, String>>()

        // Empty params are sent unchanged, which also keeps getParamsEncode from running on an
        // empty map.
        if (params.isNotEmpty() && needEncrypt(url, httpMethod)) {
            val newParamsMap = HashMap(params)
            // On success only the base device fields plus encData are sent; the caller's params
            // travel solely inside the ciphertext.
            val baseParams = newBaseParams

            //aes加密主要内容
            val encryData = encryptData(url, getParamsEncode(newParamsMap), encryptKey)

            // Each failed step falls back to the original params with no headers.
            if (TextUtils.isEmpty(encryData)) {
                encryptParamsMap["key_params"] = params
                return encryptParamsMap
            }

            val encrypt = encryptAesKey(url, encryptKey)

            if (encrypt.isEmpty()) {
                encryptParamsMap["key_params"] = params
                return encryptParamsMap
            }

            baseParams["encData"] = encryData
            encryptParamsMap["key_params"] = baseParams
            val headerMap = extraHeaders(url, httpMethod, encrypt)
            // extraHeaders in this class returns a new map every time, so the non-null assertion
            // holds here.
            encryptParamsMap["key_headers"] = headerMap!!

            return encryptParamsMap
        }

        encryptParamsMap["key_params"] = params
        return encryptParamsMap
    }

    @RiverLogger
    override fun encryptV3(url: String, host: String, path: String, httpMethod: String, encryptKey: String,
                           params: Map<String, String>, headers: Map<String, String>?): EncryptedResult? {
        LogHelper.d(TAG, "encryptV3 url=%s host=%s path=%s httpMethod=%s params=%s headers=%s", *arrayOf<Any?>(url, host, path, httpMethod, params, headers))
        // Default result is not encrypted, keeps the original params and has no headers; every
        // early return hands this back.
        val result = EncryptedResult(false, params, null)

        if (params.isEmpty()) {
            return result
        }

        // An empty key means generateEncryptKey decided against encryption for this request.
        if (StringVerifyUtil.isEmpty(encryptKey)) {
            return result
        }

        val newParamsMap = HashMap(params)
        val baseParams = newBaseParams

        //aes加密主要内容
        val encryData = encryptData(url, getParamsEncode(newParamsMap), encryptKey)

        if (TextUtils.isEmpty(encryData)) {
            return result
        }

        //RSA加密后的内容
        val encrypt = encryptAesKey(url, encryptKey)

        if (encrypt.isEmpty()) {
            return result
        }

        // The headers carry the RSA-wrapped AES key alongside version "3.0".
        val headerMap = extraHeaders(url, httpMethod, encrypt)

        baseParams["encData"] = encryData

        return EncryptedResult(true, baseParams, headerMap)
    }

    @RiverLogger
    override fun decryptV3(url: String, host: String, path: String, httpMethod: String, encryptKey: String, body: String): String {
        LogHelper.d(TAG, "decryptV3 url=%s host=%s path=%s httpMethod=%s body=%s", *arrayOf<Any?>(url, host, path, httpMethod, body))
        try {
            // Without a key the request went out in plain form, so the body is returned untouched.
            if (StringVerifyUtil.isEmpty(encryptKey)) {
                return body
            }
            LogHelper.i(TAG, "decryptV3 encryptParams:$body")
            // Base64-decodes the UTF-8 body, then AES-decrypts it with the same key and IV
            // argument that encryptData uses.
            return String(NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(body.toByteArray(Charset.forName("UTF-8"))),
                    encryptKey, "1234567890123456"), Charset.forName("UTF-8"))

        } catch (e: Exception) {
            // Failure is reported and the raw body is returned, so callers get the undecrypted
            // text instead of an exception.
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, encryptKey, e.message ?: "")
            LogHelper.e(TAG, "decryptV3 error:" + e.message)
        }
        return body
    }

    override fun extraHeaders(url: String, httpMethod: String, encryptAesKey: String): Map<String, String>? {
        val headerMap = HashMap<String, String>(4)
        headerMap[ENCRYPT_HEAD_VERSION] = "3.0"
        headerMap[ENCRYPT_HEAD_KEY] = encryptAesKey
        return headerMap
    }

    /**
     * This older signature is not supported here and returns null.
     */
    override fun encrypt(url: String?, host: String?, path: String?, httpMethod: String?, params: Map<String, String>?,
                         headers: Map<String, String>?): Map<String, String>? {
        return null
    }


    /**
     * A new map is built on each read, so callers can add encData without touching shared state.
     */
    protected val newBaseParams: MutableMap<String, String>
        get() {
            val newBaseParams = HashMap<String, String>()

            val sdkInformation = SDKInformation.getInstance()

            val productId = sdkInformation.sdkConfigMap.getStringData("PRODUCTID")
            newBaseParams["gameId"] = productId

            val ptCode = sdkInformation.sdkConfigMap.getStringData("PTCODE")
            newBaseParams["ptCode"] = ptCode

            val apps = ADPlugin.getInstance().apps
            newBaseParams["apps"] = apps

            newBaseParams["devicePlate"] = "android"
            newBaseParams["packageName"] = sdkInformation.packageName

            val sdkVersionCode = sdkInformation.sdkVersionCode
            newBaseParams["sdkVersion"] = sdkVersionCode

            val sdkVersionName = sdkInformation.sdkVersionName
            newBaseParams["sdkVersionName"] = sdkVersionName

            val gpid = sdkInformation.gpid
            newBaseParams["gpid"] = gpid

            val deviceID = sdkInformation.deviceID
            newBaseParams["androidid"] = deviceID

            val ueDeviceID = sdkInformation.getUeDeviceID()
            newBaseParams["ueAndroidId"] = ueDeviceID

            return newBaseParams
        }

    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding only the values. For
     * example, {"a":"1 2","b":null} gives "a=1+2&b=", with order following HashMap iteration.
     */
    protected fun getParamsEncode(params: Map<String, String>): String {
        val encodeParamsBuilder = StringBuilder()
        // TODO: 此处要注意 key、value的编码问题
        for (key in params.keys) {
            val value = params[key]

            encodeParamsBuilder.append(key)
            encodeParamsBuilder.append("=")

            if (value != null) {
                try {
                    encodeParamsBuilder.append(URLEncoder.encode(value, "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    encodeParamsBuilder.append(value)
                }
            } else {
                encodeParamsBuilder.append("")
            }

            encodeParamsBuilder.append("&")
        }
        // Removes the trailing '&'. Both callers pass non-empty maps, so there is always one to
        // remove.
        encodeParamsBuilder.deleteCharAt(encodeParamsBuilder.length - 1)

        return encodeParamsBuilder.toString()
    }

    /**
     * The sign hashes the url, the current time and the key with MD5, and it is registered with
     * NetEncryptManagerV3 as the lookup for this key.
     */
    override fun generateEncryptSign(url: String, httpMethod: String, encryptKey: String): String? {
        if (encryptKey.isEmpty()) {
            return ""
        }
        val sign = MD5Util.getMd5(url + CommonUtils.getSystemTimeMillis() + encryptKey)
        NetEncryptManagerV3.addAesKey(sign, encryptKey)
        return sign
    }

    /**
     * Returns "" on failure, and both encrypt paths read that as the signal to fall back to plain
     * params.
     */
    open fun encryptData(url: String, paramsEncode: String, encryptKey: String): String {
        try {
            return String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptAES(paramsEncode.toByteArray(charset = Charset.forName("UTF-8")),
                    encryptKey, "1234567890123456")), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("aes", url, paramsEncode, encryptKey, e.message ?: "")
        }
        return ""
    }

    /**
     * Wraps the AES key with RSA using the manager's rSASecret, then base64-encodes it. Empty
     * input or any failure yields "".
     */
    open fun encryptAesKey(url: String, encryptContent: String): String {
        try {
            if (encryptContent.isEmpty()) {
                return ""
            }
            return String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptRSA(encryptContent.toByteArray(), NetEncryptManagerV3.rSASecret)), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("rsa", url, encryptContent, NetEncryptManagerV3.rSASecret, e.message ?: "")
        }

        return ""
    }
}
