/*
 * Turns a backend settings JSON object into a MultiDomainInfo at priority 6. The "reserveDomain"
 * string is parsed as nested JSON, and its innerDomain, requestIP and domain arrays go to the
 * base-class parsers with the secret key. The comma-separated "reserveIP" string becomes
 * DomainInfo entries. Null settings or a JSONException give an info that holds only the priority.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade.impl

import android.content.Context
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo
import org.json.JSONException
import org.json.JSONObject

// 后台服务
class CloudSettingsUpgradeService : BaseUpgradeService<JSONObject>() {
    override fun getName(): String = "CloudUpgradeService"

    override fun getPriority(): Int = 6

    override fun isActivated(): Boolean = true

    override fun upgradeV2(context: Context?, settings: JSONObject?, secretKey: String?): MultiDomainInfo? {
        if (settings == null) {
            return MultiDomainInfo(priority, null, null, null, null)
        }
        try {
            val reserveDomain = settings.optString("reserveDomain")
            // A missing or empty reserveDomain gives an empty object. Each optJSONArray then
            // returns null, and parsing still goes on to reserveIP.
            var domainJson = if (reserveDomain.isNullOrEmpty()) JSONObject() else JSONObject(reserveDomain)
            // 特殊处理保留域名格式
            var backDomains = parseApiDomains(domainJson.optJSONArray("innerDomain"), secretKey)
            var requestIPs = parseBackstopIPs(domainJson.optJSONArray("requestIP"), secretKey)
            var notifyDomains = parseBrandDomains(domainJson.optJSONArray("domain"), secretKey)

            // 特殊处理保留IP格式（逗号分隔）
            var backIps = settings.optString("reserveIP")
            var backupIps = backIps?.let {
                if (backIps.isEmpty()) {
                    emptyList()
                } else if(backIps.contains(",")) backIps.split(",").map {
                    DomainInfo(7, priority, it, "http://")
                }
                else listOf(DomainInfo(7, priority, backIps, "http://"))
            } ?: emptyList()

            return MultiDomainInfo(priority, backDomains, backupIps.toSet(), notifyDomains, requestIPs)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return MultiDomainInfo(priority, null, null, null, null)
    }
}
