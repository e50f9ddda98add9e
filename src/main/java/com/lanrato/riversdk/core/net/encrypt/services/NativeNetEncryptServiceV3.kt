/*
 * Backs NetEncryptServiceV3's encryption steps with SDKNativeMgr: key generation, AES key
 * encryption and data encryption are all native calls. needEncrypt adds a settings check on top of
 * NetEncryptManagerV3's rule. extraHeaders marks requests as natively encrypted. decryptV3
 * decrypts responses with the key string produced for the request, instead of looking it up by
 * sign.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.security.SDKNativeMgr
import com.lanrato.riversdk.data.annotation.RiverLogger

class NativeNetEncryptServiceV3 : NetEncryptServiceV3() {

    companion object {
        const val TAG = "NativeNetEncryptServiceV3"
        const val NATIVE_ENCRYPT_HEADER_KEY = "X-Encrypt-Native"
    }

    override fun encryptAesKey(
        url: String,
        encryptContent: String
    ): String {

        // With no application context, the encrypted key is an empty string.
        return RiverSDKApplicationProxy.getContext()?.let { context ->
            SDKNativeMgr.encryptNetV3AESKey(context,encryptContent)
        } ?: ""
    }

    override fun needEncrypt(
        url: String,
        httpMethod: String,
        headers: Map<String, String>?
    ): Boolean {
        val context = RiverSDKApplicationProxy.getContext()
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        // Both conditions must hold: the manager's rule for this url, method and headers, and a
        // securityLevel equal to the string "2". Settings are fetched on every call.
        return NetEncryptManagerV3.needEncrypt(url, httpMethod, headers) && "2" == settings.securityLevel
    }

    override fun generateEncryptKey(
        url: String,
        httpMethod: String,
        headers: Map<String, String>?
    ): String? {
        // The key depends only on the URL. The method and headers are ignored.
        return SDKNativeMgr.genNetEncryptV3AESKey(url)
    }


    @RiverLogger
    override fun encryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>,
        headers: Map<String, String>?
    ): EncryptedResult? {
        // This override only delegates, so the parent's behaviour stays. It exists to carry
        // @RiverLogger on this entry point.
        return super.encryptV3(url, host, path, httpMethod, encryptKey, params, headers)
    }




    override fun encryptData(
        url: String,
        paramsEncode: String,
        encryptKey: String
    ): String {
        // paramsEncode arrives already encoded by the parent's encryptV3 flow and is passed
        // straight to native code.
        return SDKNativeMgr.netEncryptV3Data(url,paramsEncode,encryptKey)
    }

    override fun extraHeaders(
        url: String,
        httpMethod: String,
        encryptAesKey: String
    ): Map<String, String> {
        // The parent's map is copied into a mutable map, and X-Encrypt-Native=1 is set on it. That
        // overwrites any same-named entry from the parent.
        return super.extraHeaders(url, httpMethod, encryptAesKey)!!.toMutableMap().apply {
            this[NATIVE_ENCRYPT_HEADER_KEY] = "1"
        }
    }

    @RiverLogger
    override fun decryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        body: String
    ): String {
        // An empty key means nothing was encrypted, so the body is returned as is.
        if (StringVerifyUtil.isEmpty(encryptKey)) {
            return body
        }
        // A literal "failed" body, in any case, is passed through without decryption.
        if ("failed".equals(body, ignoreCase = true)) {//解密失败不处理
            return body
        }
        LogHelper.i(TAG, "decryptV3 encryptParams:${body}")
        return SDKNativeMgr.netDecryptV3Data(url, body, encryptKey)
    }

}
