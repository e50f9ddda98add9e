/*
 * Persists MultiDomainInfo objects as JSON strings in one shared-preferences storage named by
 * spStorageName, keyed by caller-chosen strings. put serializes with Gson and writes only valid
 * objects. get and getAll parse the strings back and drop entries that fail to parse. delete
 * overwrites the value with an empty string rather than removing the key. Every SharePrefUtil
 * getter and setter routes to ApplicationPrefUtils with the same storage name, so these accessors,
 * put, get and getAll all read and write the same store.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.core.model.SharePrefUtil
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo

class DomainUpgradeDaoImpl: IDomainUpgradeDao, SharePrefUtil {

    private val logTag = "DomainUpgradeDaoImpl"

    private val spStorageName = "RIVERSDK_DOMAIN_UPGRADE_SP_STORAGE"

    override fun put(context: Context?, key: String, multiDomainInfo: MultiDomainInfo?): Boolean {
        var isSuccess = false
        //数据校验
        if (multiDomainInfo != null && multiDomainInfo.isValid()) {
            try {
                val jsonValue: String? = GsonWrapper.getGson().toJson(multiDomainInfo)
                setString(context, key, jsonValue)
                isSuccess = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isSuccess
    }

    override fun delete(context: Context?, key: String): Boolean {
        //删除数据
        setString(context, key, "")
        return true
    }

    override fun get(context: Context?, key: String): MultiDomainInfo? {
        var multiDomainInfo: MultiDomainInfo? = null
        val jsonValue: String? = getString(context, key, "")
        // A missing key and a deleted key both yield the empty default, so either case returns
        // null without parsing.
        if (!jsonValue.isNullOrEmpty()) {
            try {
                multiDomainInfo = GsonWrapper.getGson().fromJson(jsonValue, MultiDomainInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return multiDomainInfo
    }

    override fun getAll(context: Context?): Map<String, MultiDomainInfo>? {
        val res = ApplicationPrefUtils.getAllString(context, spStorageName)
        // Returns null, not an empty map, when the storage holds nothing.
        if (res.isNullOrEmpty()) {
            return null
        }
        val multiDomainInfoMap = mutableMapOf<String, MultiDomainInfo?>()
        // Each stored value is parsed on its own, so one bad entry leaves only its own slot null.
        res.forEach { (key, jsonValue) ->
            var multiDomainInfo: MultiDomainInfo? = null
            try {
                multiDomainInfo = GsonWrapper.getGson().fromJson(jsonValue, MultiDomainInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            multiDomainInfoMap[key] = multiDomainInfo
        }
        // Null results are filtered out, so the returned map holds only parsed entries. The cast
        // is needed because filterValues keeps the nullable value type.
        return multiDomainInfoMap.filterValues {
            it != null
        } as Map<String, MultiDomainInfo>?
    }

    /**
     * These accessors use the same spStorageName as the domain entries, so a plain value written
     * here shares its key space with them.
     */
    override fun getBool(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        return ApplicationPrefUtils.getBoolean(context, spStorageName, key, defaultValue)
    }

    override fun getInt(context: Context?, key: String?, defaultValue: Int): Int {
        return ApplicationPrefUtils.getInt(context, spStorageName, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String?, defaultValue: Long): Long {
        return ApplicationPrefUtils.getLong(context, spStorageName, key, defaultValue)
    }

    override fun getString(context: Context?, key: String?, defaultValue: String?): String? {
        return ApplicationPrefUtils.getString(context, spStorageName, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String?, value: Boolean) {
        ApplicationPrefUtils.setBoolean(context, spStorageName, key, value)
    }

    override fun setBundle(context: Context?, bundle: Bundle?) {
        ApplicationPrefUtils.setBundle(context, spStorageName, bundle)
    }

    override fun setInt(context: Context?, key: String?, value: Int) {
        ApplicationPrefUtils.setInt(context, spStorageName, key, value)
    }

    override fun setLong(context: Context?, key: String?, value: Long) {
        ApplicationPrefUtils.setLong(context, spStorageName, key, value)
    }

    override fun setString(context: Context?, key: String?, value: String?) {
        ApplicationPrefUtils.setString(context, spStorageName, key, value)
    }

}
