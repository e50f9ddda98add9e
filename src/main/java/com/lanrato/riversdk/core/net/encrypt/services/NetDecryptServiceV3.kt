/*
 * Decrypts response bodies in Java. decrypt gates on a non-empty body and
 * NetEncryptManagerV3.needEncrypt, then calls decryptBody. decryptBody looks up the AES key by
 * keySign, Base64-decodes the UTF-8 body and AES-decrypts it with a constant third argument. Any
 * failure, whether thrown here or by an override, results in the original body being returned.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import java.nio.charset.Charset

open class NetDecryptServiceV3 : INetDecryptService {

    companion object {
        const val TAG = "NetDecryptServiceV3"
    }

    override fun decrypt(
        url: String,
        host: String?,
        path: String?,
        httpMethod: String?,
        requestHeaders: Map<String, String>?,
        keySign: String?,
        body: String?
    ): String? {
        // Uses the request's url, method and headers, so only responses to requests the manager
        // would encrypt are decrypted.
        if (TextUtils.isEmpty(body) || !NetEncryptManagerV3.needEncrypt(url, httpMethod, requestHeaders)) {
            return body
        }
        // Also catches exceptions from overriding decryptBody implementations, such as the native
        // one, and falls back to the raw body.
        try {
            return decryptBody(url, body, keySign)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return body
    }

    /**
     * Open so subclasses can swap the decryption backend while decrypt's gating stays the same.
     */
    open fun decryptBody(url: String, body: String?, keySign: String?): String? {
        if (StringVerifyUtil.isEmpty(keySign)) {
            return body
        }
        val aesKey = NetEncryptManagerV3.getAesKey(keySign)

        try {
            if (StringVerifyUtil.isEmpty(body)
                || StringVerifyUtil.isEmpty(aesKey)) {
                return body
            }
            LogHelper.i(TAG, "decryptBody encryptParams:${body},keySign:${keySign}")

            // Body text goes UTF-8 to bytes, then Base64 decode, then AES decrypt, then back to a
            // UTF-8 string.
            return NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(body?.toByteArray(Charset.forName("UTF-8"))),
                aesKey, "1234567890123456").toString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            // On failure, the url, body and key are reported to RiverDataMonitor, and the
            // undecrypted body is returned.
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, aesKey, e.message?:"")
            LogHelper.e(TAG, "decryptBody error:${e.message}")
        }
        return body
    }


}
