/*
 * Persists fingerprint values and their metadata in a single preferences store named by
 * spStorageName. Every typed set and get method of SharePrefUtil is overridden to pass that store
 * name to ApplicationPrefUtils, so the fingerprint helpers only supply a key and a value. Reads
 * fall back to an empty string or zero when nothing was saved, so callers must treat those values
 * as "not set".
 */
package com.lanrato.riversdk.core.penink.sp

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.core.model.SharePrefUtil

object FingerprintSPUtils : SharePrefUtil {
    /**
     * 本地持久化存储空间的key
     */
    private const val spStorageName = "RIVERSDK_FP_SP_STORAGE"

    /**
     * Server端的fp
     */
    private const val serverFingerprintKey = "PENINKSDK_SERVER_FP_KEY"

    /**
     * Client端的fp
     */
    private const val clientFingerprintKey = "PENINKSDK_CLIENT_FP_KEY"

    /**
     * 该FP最终是获取自哪个版本的PenInk?
     */
    private const val fpByPenInkVersionKey = "PENINKSDK_FP_BY_PENINK_VERSION"

    /**
     * FP生成的时间戳key
     */
    private const val serverFingerprintTimestampKey = "PENINKSDK_SERVER_FP_TIMESTAMP_KEY"

    fun setServerFingerprint(context: Context, fingerprint: String) =
        setString(context, serverFingerprintKey, fingerprint)

    /**
     * Returns an empty string until setServerFingerprint has written this key; the client and
     * version getters follow the same rule.
     */
    fun getServerFingerprint(context: Context): String =
        getString(context, serverFingerprintKey, "")
    
    fun setClientFingerprint(context: Context, fingerprint: String) =
        setString(context, clientFingerprintKey, fingerprint)

    fun getClientFingerprint(context: Context): String =
        getString(context, clientFingerprintKey, "")
    
    /**
     * Despite the parameter name, the value is saved under fpByPenInkVersionKey, so only
     * getFpByPenInkVersion reads it back.
     */
    fun setFpByPenInkVersion(context: Context, fingerprint: String) =
        setString(context, fpByPenInkVersionKey, fingerprint)

    fun getFpByPenInkVersion(context: Context): String =
        getString(context, fpByPenInkVersionKey, "")

    fun setFpGeneratedTimestamp(context: Context, timestamp: Long) =
        setLong(context, serverFingerprintTimestampKey, timestamp)

    /**
     * A result of 0 means no timestamp was stored, because 0 is the default passed to getLong.
     */
    fun getFpGeneratedTimestamp(context: Context): Long =
        getLong(context, serverFingerprintTimestampKey, 0)

    /**
     * Each override below always passes spStorageName, so a key written here can only be read back
     * through this same store.
     */
    override fun setLong(context: Context?, key: String, value: Long) {
        ApplicationPrefUtils.setLong(context, spStorageName, key, value);
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return ApplicationPrefUtils.getLong(context, spStorageName, key, defaultValue);
    }


    override fun setInt(context: Context?, key: String, value: Int) {
        ApplicationPrefUtils.setInt(context, spStorageName, key, value);
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return ApplicationPrefUtils.getInt(context, spStorageName, key, defaultValue);
    }

    /**
     * Unlike the other writers, this one takes no key; the whole bundle is handed to
     * ApplicationPrefUtils for this store.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        ApplicationPrefUtils.setBundle(context, spStorageName, bundle);
    }

    override fun setString(context: Context?, key: String, value: String?) {
        ApplicationPrefUtils.setString(context, spStorageName, key, value);
    }

    override fun getString(context: Context?, key: String, defaultValue: String): String {
        return ApplicationPrefUtils.getString(context, spStorageName, key, defaultValue);
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        ApplicationPrefUtils.setBoolean(context, spStorageName, key, value);
    }

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return ApplicationPrefUtils.getBoolean(context, spStorageName, key, defaultValue);
    }
}
