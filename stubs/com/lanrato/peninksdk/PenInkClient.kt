// Stand-in for the maker's PenInk fingerprint SDK: not the real library; no native code, nothing
// is sent. Each call answers its callback at once, on the calling thread:
//   getClientFingerprint      -> hex SHA-256 of stable device properties (Build manufacturer,
//                                brand, model, device, board, hardware and ANDROID_ID)
//   getServerFingerprintParams -> the device properties the server fingerprints: fp_brand,
//                                fp_model, fp_manufacturer, fp_device, fp_osVersion, fp_sdkInt,
//                                fp_version
//   detectEnvRisk             -> riskRoot ("1" when an su binary is found), riskEmulator ("1" for
//                                an emulator-like build), riskDebuggable ("1" for a debuggable
//                                app); each "0" otherwise
// A failure to read the device gives onFailure with the error's message.
package com.lanrato.peninksdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.callback.PenInkCallback
import java.io.File
import java.security.MessageDigest

object PenInkClient {
    private const val SDK_VERSION = "1.0.1"

    fun getSdkVersion(): String = SDK_VERSION

    @SuppressLint("HardwareIds")
    fun getClientFingerprint(context: Context, stabilityLevel: StabilityLevel, callback: PenInkCallback<String>) {
        val fingerprint = try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            val input = listOf(
                Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.DEVICE, Build.BOARD, Build.HARDWARE, androidId
            ).joinToString("|")
            MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            callback.onFailure(e.message ?: e.toString())
            return
        }
        callback.onSuccess(fingerprint)
    }

    fun getServerFingerprintParams(context: Context, callback: PenInkCallback<Map<String, String>>) {
        val params = mapOf(
            "fp_brand" to (Build.BRAND ?: ""),
            "fp_model" to (Build.MODEL ?: ""),
            "fp_manufacturer" to (Build.MANUFACTURER ?: ""),
            "fp_device" to (Build.DEVICE ?: ""),
            "fp_osVersion" to (Build.VERSION.RELEASE ?: ""),
            "fp_sdkInt" to Build.VERSION.SDK_INT.toString(),
            "fp_version" to SDK_VERSION,
        )
        callback.onSuccess(params)
    }

    fun detectEnvRisk(context: Context, callback: PenInkCallback<Map<String, String>?>) {
        val risks = try {
            val rooted = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
            val fingerprint = Build.FINGERPRINT ?: ""
            val emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                    || fingerprint.contains("robolectric") || (Build.PRODUCT ?: "").contains("sdk")
            val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            mapOf(
                "riskRoot" to if (rooted) "1" else "0",
                "riskEmulator" to if (emulator) "1" else "0",
                "riskDebuggable" to if (debuggable) "1" else "0",
            )
        } catch (e: Exception) {
            callback.onFailure(e.message ?: e.toString())
            return
        }
        callback.onSuccess(risks)
    }
}
