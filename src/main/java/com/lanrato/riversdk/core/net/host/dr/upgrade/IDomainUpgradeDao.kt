/*
 * Declares the storage contract for MultiDomainInfo records keyed by string, with a Context passed
 * to every call.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade

import android.content.Context
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo

/**
 * DomainUpgradeDaoImpl implements this contract over shared preferences.
 */
interface IDomainUpgradeDao {

    /**
     * 添加domain数据
     */
    fun put(context: Context?, key: String, multiDomainInfo: MultiDomainInfo?): Boolean

    /**
     * 移除domain数据
     */
    fun delete(context: Context?, key: String): Boolean

    /**
     * 获取domainSource相应的domain数据
     */
    fun get(context: Context?, key: String): MultiDomainInfo?

    /**
     * 获取所有的domain 数据
     */
    fun getAll(context: Context?): Map<String, MultiDomainInfo>?
}
