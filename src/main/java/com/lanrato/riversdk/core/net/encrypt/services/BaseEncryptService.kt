/*
 * Declares the encryption hooks that interceptors call, with default implementations that opt out:
 * needEncrypt returns false and the other hooks return null. A subclass that overrides nothing
 * therefore leaves traffic untouched. The Headers extension flattens request headers into the map
 * form these hooks take.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import okhttp3.Headers

abstract class BaseEncryptService : INetEncryptService{
    /**
     * Returning false makes EncryptInterceptorV3 pass every request through unchanged.
     */
    open fun needEncrypt(
        url: String,
        httpMethod: String,
        headers: Map<String, String>? = null
    ): Boolean {
        return false
    }

    open fun generateEncryptKey(
        url: String,
        httpMethod: String,
        headers: Map<String, String>? = null
    ): String? {
        return null
    }

    open fun extraHeaders(
        url: String,
        httpMethod: String,
        encryptAesKey: String
    ): Map<String, String>? {
        return null
    }
    open fun encryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>,
        headers: Map<String, String>?
    ): EncryptedResult? {
        return null
    }

    open fun decryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        body: String
    ): String? {
        return null
    }

    open fun generateEncryptSign(
        url: String,
        httpMethod: String,
        encryptKey: String
    ): String? {
        return null
    }


}

/**
 * Header names are kept as given. A repeated name keeps only its last value: two Cookie headers
 * yield a map that holds just the second one.
 */
fun Headers.headersTpMap(): Map<String, String> {
    if (this.size() == 0) {
        return emptyMap()
    }

    val map = mutableMapOf<String, String>()
    for (i in 0 until this.size()) {
        val key = this.name(i)
        val value = this.value(i)
        map[key] = value
    }
    return map
}
