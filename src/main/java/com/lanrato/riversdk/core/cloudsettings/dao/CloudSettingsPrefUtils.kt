/*
 * Persists cloud-control settings in a single shared-preferences file. Each typed getter and
 * setter passes its key, value or default straight to ApplicationPrefUtils together with
 * prefFileName, adding no caching or conversion. setBundle writes many entries at once, while the
 * other setters write one key each.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.core.model.SharePrefUtil

/**
 * Description: SDK云控参数持久化工具类
 */
class CloudSettingsPrefUtils : SharePrefUtil, CloudSettingsSharePreKey{
    /**
     * Every method uses this name, so changing it makes values saved earlier unreadable through
     * this class.
     */
    private var prefFileName = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return ApplicationPrefUtils.getBoolean(context, prefFileName, key, defaultValue)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return ApplicationPrefUtils.getInt(context, prefFileName, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return ApplicationPrefUtils.getLong(context, prefFileName, key, defaultValue)
    }

    /**
     * Returns String? despite a non-null default because the result of
     * ApplicationPrefUtils.getString is passed through as is.
     */
    override fun getString(context: Context?, key: String, defaultValue: String): String? {
        return ApplicationPrefUtils.getString(context, prefFileName, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        ApplicationPrefUtils.setBoolean(context, prefFileName, key, value)
    }

    /**
     * Writes the whole bundle into the same file in one call; how a null bundle is treated is left
     * to ApplicationPrefUtils.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        ApplicationPrefUtils.setBundle(context, prefFileName, bundle)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        ApplicationPrefUtils.setInt(context, prefFileName, key, value)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        ApplicationPrefUtils.setLong(context, prefFileName, key, value)
    }

    override fun setString(context: Context?, key: String, value: String) {
        ApplicationPrefUtils.setString(context, prefFileName, key, value)
    }


}
