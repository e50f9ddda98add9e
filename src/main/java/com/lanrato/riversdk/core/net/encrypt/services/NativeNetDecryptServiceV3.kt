/*
 * Replaces the Java AES decryption of decryptBody with the native netDecryptV3Data call. The key
 * is found from keySign through NetEncryptManagerV3.getAesKey. The body is returned unchanged when
 * keySign, the key or the body is empty, or when the body is "failed".
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.security.SDKNativeMgr

open class NativeNetDecryptServiceV3: NetDecryptServiceV3() {

    companion object {
        const val TAG = "NaNetDecryptServiceV3"
    }

    override fun decryptBody(
        url: String,
        body: String?,
        keySign: String?
    ): String? {
        if (StringVerifyUtil.isEmpty(keySign)) {
            return body
        }

        // A null key skips the let block and falls through to return the body undecrypted.
        var aesKey: String? = NetEncryptManagerV3.getAesKey(keySign)

        aesKey?.let {
            if (StringVerifyUtil.isEmpty(body)
                || StringVerifyUtil.isEmpty(it)) {
                return body
            }
            // The match ignores case, so "FAILED" is also returned as-is.
            if ("failed".equals(body, ignoreCase = true)) {//解密失败不处理
                return body
            }
            LogHelper.i(TAG, "decryptBody encryptParams:${body}")
            return SDKNativeMgr.netDecryptV3Data(url, body!!, it)
        }
        return body
    }

}
