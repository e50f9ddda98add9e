/*
 * Serializable value holding a request URL, its host and an IP-direct host. Equality and hashing
 * use only url and host, so instances that differ only in ipDirectHost or isIP count as equal in
 * sets and maps.
 */
package com.lanrato.riversdk.core.net

import java.io.Serializable

data class URLInfo(val url: String, val host: String, val ipDirectHost: String, val isIP: Boolean = false) : Serializable {
    companion object {
        private const val serialVersionUID = 13313532312313L
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as URLInfo
        if (url != other.url) return false
        if (host != other.host) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + host.hashCode()
        return result
    }

    override fun toString(): String {
        return "URLInfo(url=$url, host=$host, ipDirectHost=$ipDirectHost, isIP=$isIP)"
    }

}
