/*
 * Holds one set of domain entries for a given domainSource, split into API domains, API IPs, a
 * brand domain and a backstop domain. isValid decides whether the object is worth storing, update
 * merges a newer partial copy field by field, and updateChildDomainSource stamps the parent's
 * source onto every child entry.
 */
package com.lanrato.riversdk.core.net.host.dr.model

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * 多域名数据对象，用于多种domain方式拆分保存
 */
data class MultiDomainInfo(val domainSource: Int,
                           var apiDomains: Set<DomainInfo>?,
                           var apiIPs: Set<DomainInfo>?,
                           var brandDomain: DomainInfo?,
                           var backstopDomain: DomainInfo?
) : BaseEntityInterface {

    fun isValid(): Boolean {
        if (!this.apiDomains.isNullOrEmpty()) return true
        if (!this.apiIPs.isNullOrEmpty()) return true
        // Either single domain alone counts as valid when it passes its own isValid, the same
        // rule update applies before copying one.
        if (brandDomain?.isValid() == true || backstopDomain?.isValid() == true) return true

        return false
    }

    /**
     * 用于增量更新，如果对象字段为空，则不更新字段
     * @param other 基于当前对象的增量更新数据
     */
    fun update(other: MultiDomainInfo) {
        // Sets are replaced whole, never merged: a non-empty incoming set drops every current
        // entry, while a null or empty one keeps the current set.
        if (!other.apiDomains.isNullOrEmpty()) {
            this.apiDomains = other.apiDomains
        }
        if (!other.apiIPs.isNullOrEmpty()) {
            this.apiIPs = other.apiIPs
        }
        if (other.brandDomain?.isValid() == true) {
            this.brandDomain = other.brandDomain
        }
        if (other.backstopDomain?.isValid() == true) {
            this.backstopDomain = other.backstopDomain
        }
    }

    /**
     * 更新domainInfo的domain source属性
     */
    fun updateChildDomainSource() {
        apiDomains?.forEach {
            it.domainSource = domainSource
        }
        apiIPs?.forEach {
            it.domainSource = domainSource
        }
        brandDomain?.domainSource = domainSource
        backstopDomain?.domainSource = domainSource
    }
}
