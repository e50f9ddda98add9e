/*
 * Reads the reserve-domain JSON from Firebase Remote Config and turns its innerDomain, innerIP,
 * requestIP and domain arrays into a MultiDomainInfo at priority 10. It tries a key built from the
 * app's package name first, then falls back to the shared "reserveDomain" key. An empty value, or
 * a config whose isInvalidInNewVersion field is "1", gives an info that holds only the priority.
 * Malformed JSON gives null.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade.impl

import android.content.Context
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException
import org.json.JSONObject

class FirebaseRCUpgradeServiceV2 : BaseUpgradeService<FirebaseRemoteConfig>() {
    /**
     * This field is read from the parsed config. When it is set to "1", the whole config is
     * discarded.
     */
    private val invalidFlagKey: String = "isInvalidInNewVersion"

    override fun getName(): String = "FirebaseRCUpgradeServiceV2"

    override fun getPriority(): Int = 10

    override fun isActivated(): Boolean = true

    override fun upgrade(t: FirebaseRemoteConfig?, secretKey: String?): List<DomainInfo> = super.upgrade(t, secretKey)

    /**
     * For example, "com.a.b" becomes "reserveDomain_comab". A null package name gives an empty
     * key.
     */
    private fun buildReserveDomainKey(pkgName: String?): String {
        return pkgName?.let {
            return "reserveDomain_${pkgName.replace(".", "")}"
        } ?: ""
    }

    override fun upgradeV2(context: Context?, remoteConfig: FirebaseRemoteConfig?, secretKey: String?): MultiDomainInfo? {
        // 优先读取业务包保留域名
        var domainJson = remoteConfig?.getString(buildReserveDomainKey(context?.packageName)) ?: ""
        // 不存在，读取SDK保留域名
        if (domainJson.let { !StringVerifyUtil.isNotEmpty(it) })
            domainJson = remoteConfig?.getString("reserveDomain") ?: ""
        if (StringVerifyUtil.isEmpty(domainJson)) {
            return MultiDomainInfo(priority, null, null, null, null)
        }

        try {
            var json = JSONObject(domainJson)
            var innerDomains = parseApiDomains(json.optJSONArray("innerDomain"), secretKey)
            var innerIps = parseApiIPs(json.optJSONArray("innerIP"), secretKey)
            var requestIps = parseBackstopIPs(json.optJSONArray("requestIP"), secretKey)
            var brandDomains = parseBrandDomains(json.optJSONArray("domain"), secretKey)

            // 新版本的配置不再有效
            return if ("1".equals(json.optString(invalidFlagKey))) MultiDomainInfo(priority, null, null, null, null)
            else MultiDomainInfo(priority, innerDomains, innerIps, brandDomains, requestIps)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
