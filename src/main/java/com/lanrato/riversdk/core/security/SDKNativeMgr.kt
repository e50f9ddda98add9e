/*
 * Passes request signing, AES key generation, AES key encryption and V3 payload encryption and
 * decryption straight through to native methods on RiverSDKNative. The native library is loaded
 * once, in the object's initializer, on first access to SDKNativeMgr. All methods take and return
 * plain Strings, so keys and payloads cross the native boundary as text.
 */
package com.lanrato.riversdk.core.security

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.nativelib.RiverSDKNative

import java.util.HashMap

object SDKNativeMgr {
    private val TAG = "SDKNativeMgr"

    /**
     * Runs before the first method call, because Kotlin object initialization happens on first
     * access. A caught load failure is only logged and is not rethrown.
     */
    init {
        try {
            System.loadLibrary("RiverSDKNative")
            LogHelper.d(TAG, "RiverSDKNative load success!")
        } catch (e: Throwable) {
            LogHelper.e(TAG, "RiverSDKNative load error: $e")
        }
    }

    fun getMD5ForHardwareReport(url: String, map: HashMap<String, String>): String {
        return RiverSDKNative.getMD5ForHttpRequest(
            url,
            map
        )
    }

    fun genNetEncryptV3AESKey(url: String): String {
        return RiverSDKNative.genNetEncryptV3AESKey(url, 0)
    }

    fun encryptNetV3AESKey(context: Context?, aesKey: String): String {
        return RiverSDKNative.encryptNetV3AESKey(
            context,
            aesKey
        )
    }

    fun netEncryptV3Data(
        url: String,
        data: String,
        aesKey: String
    ): String {
        return RiverSDKNative.netEncryptForV3(
            url,
            data,
            aesKey
        )
    }

    /**
     * Takes the same url and aesKey shape as netEncryptV3Data and returns the native result
     * unchanged.
     */
    fun netDecryptV3Data(
        url: String,
        data: String,
        aesKey: String
    ): String {
        return RiverSDKNative.netDecryptForV3(url, data, aesKey)
    }
}
