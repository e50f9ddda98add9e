/*
 * Keeps the app's API domains, brand domain and backstop host, picks which API domain requests
 * use, and moves to another one when requests fail or when upgrade data arrives. init merges valid
 * cached upgrade data over defaults from the supplied IDomainManager, builds a priority-sorted map
 * of API domains and IPs, then probes them through the test plugin. Callers build addresses with
 * getURL, getURLList and getFullDomain, and report request outcomes through recordDomain;
 * registered listeners hear each switch. init must run first, because the URL builders read
 * domainManager and the chosen domains, and the shared maps and fields are replaced under one lock
 * object.
 */
package com.lanrato.riversdk.core.net.host.dr

import android.content.Context
import android.net.Uri

import androidx.annotation.WorkerThread

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.net.URLInfo
import com.lanrato.riversdk.core.net.host.dr.listener.OnDomainChangeListener
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo
import com.lanrato.riversdk.core.net.host.dr.testplugins.DomainTestPluginManager
import com.lanrato.riversdk.core.net.host.dr.upgrade.DomainUpgradeDaoImpl
import com.lanrato.riversdk.core.net.host.dr.upgrade.DomainUpgradeServiceManager
import com.lanrato.riversdk.core.net.host.dr.utils.DomainDRSharedPreferences
import com.lanrato.riversdk.core.net.host.dr.utils.HostTrackEvent
import com.lanrato.riversdk.core.net.host.dr.utils.HostUtils

import java.util.concurrent.ExecutorService

import kotlin.jvm.Volatile

object DomainDRManagerV2 {

    private val logTag = DomainDRManagerV2::class.java.simpleName

    /**
     * Runs both upgrade work and probes that were started on the main thread, so neither blocks
     * the caller.
     */
    private val executor: ExecutorService = SDKExecutorService.getInstance().singleThreadPoolExecutor

    /**
     * Read at init for cached upgrade data, and shared with the upgrade service manager that
     * produces new data.
     */
    private val upgradeDao: DomainUpgradeDaoImpl = DomainUpgradeDaoImpl()

    private val upgradeServiceManager: DomainUpgradeServiceManager = DomainUpgradeServiceManager(upgradeDao)

    private val testPluginManager: DomainTestPluginManager = DomainTestPluginManager()

    private val domainPrefs: DomainDRSharedPreferences = DomainDRSharedPreferences()

    /**
     * Loads from preferences whenever the field is null or empty, and the setter writes every
     * assignment back, so the value survives restarts; it is the source used to rebuild
     * brandDomain.
     */
    @Volatile
    private var brandSLD: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                field = domainPrefs.getBrandSLD()
            }
            return field
        }
        set(value) {
            field = value
            domainPrefs.setBrandSLD(value)
        }

    /**
     * Same lazy-load and persist pattern as brandSLD, holding everything after the first dot of
     * the brand domain.
     */
    @Volatile
    private var brandTLD: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                field = domainPrefs.getBrandTLD()
            }
            return field
        }
        set(value) {
            field = value
            domainPrefs.setBrandTLD(value)
        }

    @Volatile
    private var inited = false

    /**
     * The API domain that non-brand URLs are built on; switchDomainIfNeed, chooseAndSetDomain and
     * upgrades replace it.
     */
    @Volatile
    private var availableDomain: DomainInfo? = null

    @Volatile
    private var brandDomain: DomainInfo? = null

    @Volatile
    private var backstopDomain: DomainInfo? = null

    /**
     * The last upgrade data applied, either read from cache at init or accepted by doUpgrade;
     * incoming data is compared against it.
     */
    private var currMultiDomainInfo: MultiDomainInfo? = null

    /**
     * When true, the brand domain stands in as the API domain, and recordDomain ignores every
     * result.
     */
    @Volatile
    private var useStaticDomain = false

    /**
     * A zero-length array used only as a monitor for init, domain switches and upgrade swaps.
     */
    private val lock = ByteArray(0)

    /**
     * Keyed by domain string and ordered by descending priority as of the last sort; init and
     * upgrades assign a new map instead of editing it, but the DomainInfo values inside are
     * changed in place.
     */
    @Volatile
    private var apiDomains = LinkedHashMap<String, DomainInfo>(4)

    /**
     * Filled by domainManager.init; a brand domain found here turns on static mode.
     */
    private val staticDomainSet = HashSet<String>(4)

    private var domainManager: IDomainManager? = null
    private var appContext: Context? = null

    /**
     * Holds listeners strongly until they are unregistered; adding the same listener twice keeps
     * one entry.
     */
    private val domainChangeListeners = HashSet<OnDomainChangeListener>()

    private fun initBrandDomain(domainInfo: DomainInfo?) {
        brandDomain = domainInfo
        brandDomain?.domain?.run {
            try {
                // Splits at the first dot: "example.co.uk" gives SLD "example" and TLD "co.uk".
                // With no dot, indexOf returns -1, substring throws, and both persisted values
                // keep their old contents.
                val sld = substring(0, indexOf("."))
                brandSLD = sld
                val tld = substring(indexOf(".") + 1)
                brandTLD = tld
                LogHelper.e(logTag, "initBrandDomain brandSLD:$brandSLD,brandTLD:$brandTLD")
            } catch (e: Exception) {
                // 域名格式不正确时忽略
            }
        }
        // Static mode needs an exact match of the whole brand domain string.
        useStaticDomain = staticDomainSet.contains(brandDomain?.domain)
    }

    private fun setBackstopDomain(domainInfo: DomainInfo?) {
        backstopDomain = domainInfo
    }

    /**
     * Only failures on a host that is one of the API domains count; brand and backstop hosts and
     * successful results leave the state unchanged.
     */
    fun recordDomain(requestResult: HostRequestResult) {
        if (useStaticDomain) {
            return
        }
        val originDomain = requestResult.sld
        if (!apiDomains.containsKey(originDomain)) {
            return
        }
        if (!requestResult.isSuccessful) {
            // A null result from the switch keeps the current domain.
            availableDomain = switchDomainIfNeed(originDomain) ?: availableDomain
        }
    }

    // 获取 可用的 域名
    fun getApiDomain(): DomainInfo {
        // Only a non-null domain that reports itself invalid triggers re-selection. The main
        // domain is set synchronously so a value is ready at once; when called on the main thread
        // the probe runs later on the executor, otherwise it runs inline and may replace
        // availableDomain before it is returned.
        if (availableDomain?.isValid() == false) {
            if (!useStaticDomain) {
                availableDomain = apiDomains.values.firstOrNull {
                    it.isMainDomain()
                }
                chooseAvailableDomain(apiDomains, false)
            } else {
                // 静态使用brand域名
                availableDomain = getBrandDomain()
            }
        }
        return availableDomain!!
    }

    private fun getDefaultDomainInfo(): DomainInfo {
        // Used only when a caller asks for the default domain; with no manager the domain text is
        // empty.
        return DomainInfo(6, 0, domainManager?.getDefaultDomain() ?: "")
    }

    fun getBrandDomain(): DomainInfo {
        // A null brandDomain does not enter this branch, because null == false is false; only a
        // present but invalid one is rebuilt.
        if (brandDomain?.isValid() == false) {
            // Rebuilt from the persisted SLD and TLD; if neither was ever stored, the string
            // template produces the text null.null.
            initBrandDomain(DomainInfo(-1, 0, "$brandSLD.$brandTLD"))
        }
        // An IP brand is given a plain http scheme, as the backstop is.
        if (brandDomain!!.isIP()) brandDomain!!.setScheme("http://")
        return brandDomain!!
    }

    fun getDiagnoseDomains(): List<String> {
        // Blank prefixes are dropped; each remaining prefix is joined to getApiDomain() by string
        // concatenation, so the text after the dot comes from DomainInfo's string form.
        return domainManager?.getDiagnoseDomains()?.filter {
            StringVerifyUtil.isNotEmpty(it)
        }?.map {
            "$it." + getApiDomain()
        } ?: emptyList()
    }

    fun getFullDomain(function: Int): String {
        // Passes an empty path, so isBrand decides on the function alone.
        val useBrand = domainManager?.isBrand(function, "") ?: false
        val domainInfo =   if (useBrand) {
            getBrandDomain()
        } else {
            getApiDomain()
        }
        // An IP is used as the whole host, as getURL does.
        if (domainInfo.isIP()) return "${domainInfo.getScheme()}${domainInfo.getDomain()}/"
        return "${domainInfo.getScheme()}${domainManager?.getDomain(function)}.${domainInfo.getDomain()}".plus("/")
    }

    fun getImportantDomains(): List<String> {
        return domainManager?.getImportantDomains()?.filter {
            StringVerifyUtil.isNotEmpty(it)
        }?.map {
            "$it." + getApiDomain()
        } ?: emptyList()
    }

    // URL地址 支持品牌域名
    fun getURL(domainFunction: Int, path: String, useDefaultDomain: Boolean = false): URLInfo {
        // Brand routing is decided per function and path by the manager, so two paths on one
        // function can land on different domains.
        val useBrand = domainManager?.isBrand(domainFunction, path) ?: false
        return if (useBrand) {
            val domainInfo = getBrandDomain()
            // An IP is used as the whole host, as for the API domains below.
            val fullDomain = if (domainInfo.isIP()) domainInfo.getDomain() else "${domainManager?.getDomain(domainFunction)}.${domainInfo.getDomain()}"
            val url = "${domainInfo.getScheme()}$fullDomain/$path"
            URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain)
        } else {
            val domainInfo = if (useDefaultDomain) {
                getDefaultDomainInfo()
            } else {
                getApiDomain()
            }
            return if (domainInfo.isIP()) {
                val fullDomain = "${domainManager?.getDomain(domainFunction)}.${domainManager?.getDefaultDomain()}"
                val url = "${domainInfo.getScheme()}${domainInfo.getDomain()}/$path"
                URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain, isIP = true)
            } else {
                val fullDomain = "${domainManager?.getDomain(domainFunction)}.${domainInfo.getDomain()}"
                val url = "${domainInfo.getScheme()}$fullDomain/$path"
                URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain)
            }
        }
    }

    /**
     * Returns every candidate address for one request, in the order they should be tried.
     */
    fun getURLList(domainFunction: Int, path: String, excludedIP: Boolean = false): MutableSet<URLInfo> {
        val useBrand = domainManager?.isBrand(domainFunction, path) ?: false
        val result = if (useBrand) {
            val domainInfo = getBrandDomain()
            // An IP is used as the whole host, as for the API domains below.
            val fullDomain = if (domainInfo.isIP()) domainInfo.getDomain() else "${domainManager?.getDomain(domainFunction)}.${domainInfo.getDomain()}"
            val url = "${domainInfo.getScheme()}$fullDomain/$path"
            mutableSetOf(URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain))
        } else {
            // Non-brand requests list every API domain, optionally without IPs, highest priority
            // first; the result is an insertion-ordered set, so that order is kept.
            apiDomains.values.run {
                if (excludedIP) {
                    filter {
                        !it.isIP()
                    }
                } else {
                    this
                }
            }.sortedByDescending {
                it.getPriority()
            }.map { domainInfo ->
                if (domainInfo.isIP()) {
                    val fullDomain = "${domainManager?.getDomain(domainFunction)}.${domainManager?.getDefaultDomain()}"
                    val url = "${domainInfo.getScheme()}${domainInfo.getDomain()}/$path"
                    URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain, isIP = true)
                } else {
                    val fullDomain = "${domainManager?.getDomain(domainFunction)}.${domainInfo.getDomain()}"
                    val url = "${domainInfo.getScheme()}$fullDomain/$path"
                    URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain)
                }
            }.toMutableSet()
        }
        // A valid backstop is appended after the others in both branches, so it always comes last.
        backstopDomain?.let {
            if (it.isValid()) {
                if (it.isIP()) {
                    val backstopDomain = "${domainManager?.getDomain(domainFunction)}.${domainManager?.getDefaultDomain()}"
                    val backstopURL = "${it.getScheme()}${it.getDomain()}/$path"
                    result.add(URLInfo(url = backstopURL, host = backstopDomain, ipDirectHost = backstopDomain, isIP = true))
                } else {
                    val fullDomain = "${domainManager?.getDomain(domainFunction)}.${it.getDomain()}"
                    val url = "${it.getScheme()}$fullDomain/$path"
                    result.add(URLInfo(url = url, host = fullDomain, ipDirectHost = fullDomain))
                }
            }
        }
        return result
    }

    fun getURL(sld: String, domainFunction: Int, path: String): URLInfo {
        // Always uses https and the caller's SLD as given, with no brand, IP or priority handling.
        val fullDomain = "${domainManager?.getDomain(domainFunction)}.${sld}"
        return URLInfo(url = "https://$fullDomain/$path", host = fullDomain, ipDirectHost = fullDomain)
    }

    fun replaceWebLink2BrandDomain(url: String) : String {
        var result = url
        val uri = Uri.parse(url)
        // The subdomain is the host with ".<sld>" removed; for "m.old.com", assuming HostUtils
        // yields "old.com", it is "m".
        val sld = HostUtils.getSldFromHost(uri.host)
        val subDomain = uri.host?.replace(".$sld", "")
        val path = uri.path
        domainManager?.let {
            if (it.isBrand(it.getFunction(subDomain), path)){
                // Only a host that has a subdomain is rewritten, and only when its SLD differs
                // from the brand domain.
                if(sld != uri.host){
                    if(sld != brandDomain?.getDomain()){
                        LogHelper.i(logTag,"replaceWebLink2BrandDomain sld:$sld brandSld:${brandDomain?.getDomain()}")
                        result = uri.buildUpon().encodedAuthority(uri.encodedAuthority?.replace(sld, brandDomain!!.getDomain())).build().toString()
                    }
                }
            }
        }
        return result
    }
    /**
     * Builds the default domain set: the manager fills the API map and staticDomainSet, and
     * supplies the backstop host and fallback brand parts.
     */
    private fun createMultiDomainInfo(context: Context?, defaultBrandSld: String?, defaultBrandTld: String?): MultiDomainInfo {
        val apiDomainInfoMap = LinkedHashMap<String, DomainInfo>()
        domainManager?.init(context, apiDomainInfoMap, staticDomainSet)
        // 备用域名
        val backStopDomain = DomainInfo(3, 0, domainManager?.getBackstopHost())

        // An IP backstop is given a plain http scheme.
        if (backStopDomain.isValid() && backStopDomain.isIP()) {
            backStopDomain.setScheme("http://")
        }

        // A non-empty argument wins over the manager's default, so an upgrade can carry a new
        // brand TLD.
        val brandTLD = if (defaultBrandTld.isNullOrEmpty()) {
            domainManager?.getDefaultBrandTLD()
        } else {
            defaultBrandTld
        }

        val brandSLD = if (defaultBrandSld.isNullOrEmpty()) {
            domainManager?.getDefaultBrandSLD()
        } else {
            defaultBrandSld
        }

        val brandDomain = DomainInfo(-1, 0, "$brandSLD.$brandTLD")

        return MultiDomainInfo(
                0,
                apiDomainInfoMap.values.toMutableSet(),
                null,
                brandDomain,
                backStopDomain
        )
    }

    /**
     * Merges hostnames and IPs into one map ordered by descending priority.
     */
    private fun initApiDomain(apiDomains: Set<DomainInfo>?, apiIPs: Set<DomainInfo>?): Map<String, DomainInfo> {
        val newDomains = LinkedHashMap<String, DomainInfo>()
        apiDomains?.let {
            // 以第一个域名为主域名
            it.first().setPriority(9)
            it.forEach { domainInfo ->
                if(domainInfo.isValid()){
                    newDomains[domainInfo.getDomain()] = domainInfo
                }
            }
        }

        apiIPs?.forEach { domainInfo ->
            if (domainInfo.isValid()) {
                // An IP with the same key as a hostname replaces that entry.
                newDomains[domainInfo.getDomain()] = domainInfo
            }
        }
        // The sort is stable, so equal priorities keep insertion order with hostnames before IPs:
        // a at 9, b at 6 and IP c at 7 come out a, c, b.
        return newDomains.toList().sortedByDescending {
            it.second.getPriority()
        }.toMap()
    }

    fun init(
            context: Context?,
            domainMgrImpl: IDomainManager,
            brandSLD: String?,
            brandTLD: String?
    ) {
        synchronized(lock) {
            domainManager = domainMgrImpl
            inited = true
            appContext = context?.applicationContext
            // The cache is read first so its valid contents can overlay the defaults built next.
            currMultiDomainInfo = getUpgradeDomainInfo(context)
            LogHelper.i(logTag, "currUsedMultiDomainInfo: ${currMultiDomainInfo ?: "null"}")
            val defaultDomainInfo = createMultiDomainInfo(context, brandSLD, brandTLD)
            LogHelper.i(logTag, "before defaultDomain: $defaultDomainInfo")
            if (currMultiDomainInfo?.isValid() == true) {
                defaultDomainInfo.update(currMultiDomainInfo!!)
            }

            LogHelper.i(logTag, "after defaultDomain: $defaultDomainInfo")
            // A new map replaces the old one, so threads still holding the previous map are not
            // affected by the rebuild.
            apiDomains = LinkedHashMap(
                initApiDomain(
                    defaultDomainInfo.apiDomains,
                    defaultDomainInfo.apiIPs
                )
            )

            initBrandDomain(defaultDomainInfo.brandDomain)
            setBackstopDomain(defaultDomainInfo.backstopDomain)

            if (!useStaticDomain) {
                // Starts from the entry at priority 9, which initApiDomain gave to the first
                // hostname.
                availableDomain = apiDomains.values.firstOrNull { it.getPriority() == 9 }
                // 没有主域名时，取第一个为默认
                if (availableDomain == null) {
                    availableDomain = apiDomains.values.first()
                    availableDomain?.setPriority(9)
                }
                // 上一次保存的主域名仍在列表中时，优先使用
                val lastMainDomainInfo = domainPrefs.getMainDomain()
                LogHelper.i(logTag, "lastMainDomainInfo: $lastMainDomainInfo")
                LogHelper.i(logTag, "api_domains: $apiDomains")
                // The persisted main domain wins only while it is valid and still present in the
                // current list; otherwise the default choice stands.
                if (lastMainDomainInfo?.isValid() == true && apiDomains.containsKey(lastMainDomainInfo.getDomain())) {
                    // 将原来可用域名降级
                    availableDomain?.setPriority(6)
                    // 将历史可用设置为 主域名
                    apiDomains[lastMainDomainInfo.getDomain()]?.setPriority(9)
                    availableDomain = apiDomains[lastMainDomainInfo.getDomain()]
                }
                LogHelper.i(logTag, "availableDomainInfo: $availableDomain")
                LogHelper.i(logTag, "brandDomainInfo: $brandDomain")
                LogHelper.i(logTag, "backstopDomainInfo: $backstopDomain")
                // 检测并选择一个可用的域名
                chooseAvailableDomain(apiDomains, true)
            } else {
                // Static mode skips probing and uses the brand domain directly.
                availableDomain = brandDomain
                LogHelper.i(logTag, "use static domain: $availableDomain")
            }
        }
    }

    fun isInit(): Boolean {
        // Both are set in init, so this becomes true once init has run with a manager.
        return inited && domainManager != null
    }

    fun registerDomainChangeListener(listener: OnDomainChangeListener?) {
        synchronized(domainChangeListeners) {
            listener?.let {
                domainChangeListeners.add(it)
            }
        }
    }

    fun unregisterDomainChangeListener(listener: OnDomainChangeListener?) {
        synchronized(domainChangeListeners) {
            listener?.let {
                domainChangeListeners.remove(it)
            }
        }
    }

    /**
     * Works on a copy of the map, but the DomainInfo objects are shared, so priority and
     * failure-count changes reach the caller's entries.
     */
    @WorkerThread
    private fun chooseAvailableDomainSync(domain: Map<String, DomainInfo>): DomainInfo {
        val clonedApiDomains = domain.toMutableMap()
        var avaDomainInfo: DomainInfo? = null
        var mainDoamin: DomainInfo? = null
        // Probes in descending priority and stops at the first reachable domain; each unreachable
        // one probed before it gets one more failure.
        for (domainInfo in clonedApiDomains.values.sortedByDescending { it.getPriority() }) {
            LogHelper.i(logTag, "chooseAvailableDomainSync, info:$domainInfo")
            // Tracks the last main domain seen before the loop stops; the fallback branches use it
            // when nothing answers.
            if (domainInfo.isMainDomain()) {
                mainDoamin = domainInfo
            }
            if (testPluginManager.isAvailable(getTestHost(domainInfo))) {
                domainInfo.resetFailedTimes()
                // 成功后，默认是最高优先级
                domainInfo.setPriority(9)
                avaDomainInfo =  domainInfo
                break
            }
            // 失败累加
            domainInfo.incrementFailedTimes()
        }
        if (avaDomainInfo != null) {
            LogHelper.i(logTag, "chooseAvailableDomainSync, found available domainInfo:$avaDomainInfo")
            // 原主域名降级，只让可用域名保持最高优先级
            if (avaDomainInfo != mainDoamin) {
                // The old main domain drops to 6 so only the reachable one holds 9.
                mainDoamin?.setPriority(6)
            }
            mainDoamin = avaDomainInfo
        } else if (mainDoamin != null) {
            // With nothing reachable, the main domain is kept and its failure count cleared so it
            // can be tried again.
            mainDoamin!!.resetFailedTimes()
            LogHelper.i(logTag, "chooseAvailableDomainSync, no available domain, use main domain:$mainDoamin")
        } else {
            // 没有可用域名也没有主域名时，使用默认域名
            val defaultDomain = domainManager?.getDefaultDomain()
            // With neither a reachable nor a main domain, the manager's default domain is used, or
            // the first entry when it has no default.
            if (defaultDomain.isNullOrEmpty()) {
                mainDoamin = clonedApiDomains.values.first()
                mainDoamin!!.setPriority(9)
                mainDoamin!!.resetFailedTimes()
            } else {
                if (clonedApiDomains.containsKey(defaultDomain)) {
                    clonedApiDomains[defaultDomain]?.setPriority(9)
                    clonedApiDomains[defaultDomain]?.resetFailedTimes()
                    mainDoamin = clonedApiDomains[defaultDomain]
                } else {
                    // A default domain not in the list is added only to the copy, so the returned
                    // object is not an entry of apiDomains.
                    clonedApiDomains[defaultDomain] = DomainInfo(9, 0, defaultDomain)
                    mainDoamin = clonedApiDomains[defaultDomain]
                }
                LogHelper.i(logTag, "chooseAvailableDomainSync, no available domain and main domain, use default domain:$mainDoamin")
            }
        }
        return mainDoamin!!
    }

    /**
     * Counts one failure and returns the domain to use next: the current one if another thread
     * already moved away from the failed domain, if it still reports isAvailable, or if it is the
     * only one; otherwise the first other available domain.
     */
    private fun switchDomainIfNeed(failedDomain: String): DomainInfo? {
        // 失败次数累加
        val failedDomainInfo = apiDomains[failedDomain]
        failedDomainInfo?.incrementFailedTimes()
        LogHelper.i(logTag, "switchDomainIfNeed, currDomain:$availableDomain failedDomain:$failedDomain failedTime:${failedDomainInfo?.getFailedTimes()}")
        // 当前域名已不是失败的域名，直接使用
        if (failedDomain != availableDomain?.getDomain()) {
            LogHelper.i(logTag, "switchDomainIfNeed, use current domain.$availableDomain")
            return availableDomain
        }
        if (availableDomain?.isAvailable() == true) {
            LogHelper.i(logTag, "switchDomainIfNeed, current domain is available.")
            return availableDomain
        }
        if (apiDomains.size <= 1) {
            // 只有一个域名时无需切换
            return availableDomain
        }
        LogHelper.i(logTag, "switchDomainIfNeed, switch next.")
        // The checks above run without the lock, so the first one is repeated under it in case a
        // concurrent caller switched already.
        synchronized(lock) {
            // double check
            if (failedDomain != availableDomain?.getDomain()) {
                LogHelper.i(logTag, "switchDomainIfNeed, reuse current domain.$availableDomain")
                return availableDomain
            }
            // Walks in map order, highest priority first as of the last sort; priorities changed
            // here do not reorder the map.
            for (domain in apiDomains.keys) {
                val domainInfo = apiDomains[domain] ?: continue
                if (domain == failedDomain || !domainInfo.isAvailable()) {
                    continue
                }
                LogHelper.i(logTag, "switchDomainIfNeed, switch next success, new host:${domainInfo.getDomain()}")
                domainInfo.setPriority(9)
                // 旧域名失败，优先级 适当降低点
                if (failedDomainInfo != null && failedDomainInfo.isIP()) {
                    // A failed IP drops to 7 and a failed hostname to 6, so under getURLList's
                    // sort the IP is listed before the hostname.
                    failedDomainInfo.setPriority(7)
                } else if (null != failedDomainInfo) {
                    failedDomainInfo.setPriority(6)
                }
                HostTrackEvent.trackSwitchHost(domain, failedDomain, failedDomainInfo?.getFailedTimes() ?: 0)
                // 保存主域名
                domainPrefs.setMainDomain(domainInfo)
                notifyDomainChanged(domain)

                return domainInfo
            }
            // 没有可用域名时，重置其他域名的失败次数
            LogHelper.w(logTag, "switchDomainIfNeed, no available new domain. reset all domain failedTime!")
            // When no other domain is available, all but the failed one have their failure counts
            // cleared and the call repeats with those cleared counts.
            for (domain in apiDomains.keys) {
                val domainInfo = apiDomains[domain] ?: continue
                if (domain == failedDomain) {
                    continue
                }
                domainInfo.resetFailedTimes()
            }
        }

        return switchDomainIfNeed(failedDomain)
    }

    private fun notifyDomainChanged(newDomain: String?) {
        newDomain ?: return
        // Listeners run synchronously on the thread that made the change, which may be the
        // executor thread.
        for (listener in synchronized(domainChangeListeners) { domainChangeListeners.toList() }) {
            listener.onDomainChanged(newDomain)
        }
    }

    private fun getTestHost(domain: DomainInfo): String {
        return  if (domain.isIP()) {
            domain.getDomain()
        } else {
            "${domainManager?.getTestDomain() ?: "www"}.${domain.getDomain()}"
        }
    }

    private fun chooseAvailableDomain(domainInfoMap: Map<String, DomainInfo>, reportEvent: Boolean) {
        LogHelper.i(logTag, "chooseAvailableDomain.")
        val r = Runnable {
            chooseAndSetDomain(domainInfoMap, reportEvent)
        }
        // 防止同步给主线程 卡整个流程
        if (SDKExecutorService.isMainThread()) {
            executor.execute(r)
        } else {
            r.run()
        }
    }

    private fun chooseAndSetDomain(domainInfoDic: Map<String, DomainInfo>, reportEvent: Boolean) {
        val domainInfo = chooseAvailableDomainSync(domainInfoDic)
        LogHelper.i(logTag, "chooseAvailableDomain domainInfo: $domainInfo")
        // Listeners hear only a valid result that differs from the current domain.
        if (domainInfo.isValid() && domainInfo != availableDomain) {
            // 变动后通知
            availableDomain = domainInfo
            notifyDomainChanged(availableDomain?.getDomain())
        }
        // The chosen domain is persisted even when it is unchanged.
        domainPrefs.setMainDomain(domainInfo)
        if (reportEvent) {
            HostTrackEvent.trackSocketTest(domainInfo.getDomain(), domainInfoDic.keys)
        }
    }

    private fun doUpgrade(
            upgradeInfo: Any,
            newBrandSLD: String?,
            newBrandTLD: String?
    ) {
        // Asks the service manager for new data with the key from geSecretKey; this runs on the
        // executor through upgrade.
        val upgradeDomainInfo = upgradeServiceManager.upgradeV2(appContext, upgradeInfo, domainManager?.geSecretKey())
        LogHelper.i(logTag, "upgrade upgradeDomainInfo: $upgradeDomainInfo isValid: ${upgradeDomainInfo?.isValid()}")
        LogHelper.i(logTag, "upgrade currUsedMultiDomainInfo: $currMultiDomainInfo")
        if (upgradeDomainInfo == null) {
            LogHelper.d(logTag, "upgrade: no need to upgrade, upgradeDomainInfo is null!")
            return
        }

        // Invalid data passes this check only when the current data is valid and comes from the
        // same source. It then has an equal source, passes the next check too, and
        // upgradeDomain2Memory rebuilds from defaults without overlaying it.
        if (!upgradeDomainInfo.isValid() &&
                !(currMultiDomainInfo != null && currMultiDomainInfo!!.isValid() &&
                        currMultiDomainInfo!!.domainSource == upgradeDomainInfo.domainSource)
        ) {
            LogHelper.d(logTag, "upgrade: no need to upgrade, upgradeDomainInfo is invalid!")
            return
        }
        // Data equal to the current data, or from a lower source, is dropped: with current source
        // 2, incoming 1 is ignored and incoming 3 is applied.
        if (currMultiDomainInfo != null && currMultiDomainInfo!!.isValid() &&
                (upgradeDomainInfo == currMultiDomainInfo ||
                        upgradeDomainInfo.domainSource < currMultiDomainInfo!!.domainSource)
        ) {
            LogHelper.d(logTag, "upgrade: no need to upgrade, upgradeDomainInfo is equal or lower priority!")
            return
        }
        upgradeDomain2Memory(appContext, upgradeDomainInfo, newBrandSLD, newBrandTLD)
    }

    fun <T : Any> upgrade(
            upgradeInfo: T?,
            newBrandSLD: String?,
            newBrandTLD: String?) {
        // A null upgradeInfo is ignored; otherwise the work is queued and this returns at once.
        upgradeInfo?.let { info ->
            executor.execute {
                doUpgrade(info, newBrandSLD, newBrandTLD)
            }
        }
    }

    /**
     * Retrieve domain information saved in the local cache
     *
     * @return null if nothing valid is saved
     */
    private fun getUpgradeDomainInfo(context: Context?): MultiDomainInfo? {
        // The stored entries are keyed by strings that are parsed as integers for ordering.
        val allDomainInfo = upgradeDao.getAll(context)
        if (allDomainInfo.isNullOrEmpty()) {
            return null
        }
        // 更新子域名的Source
        allDomainInfo.forEach { (_, info) ->
            info.updateChildDomainSource()
        }
        // 按key数值降序，取第一个有效的
        return allDomainInfo.toList().sortedByDescending {
            it.first.toInt()
        }.map {
            it.second
        }.firstOrNull {
            it.isValid()
        }
    }

    /**
     * use @param upgradeDomainInfo update to memory
     *
     */
    @WorkerThread
    private fun upgradeDomain2Memory(
            context: Context?,
            upgradeDomainInfo: MultiDomainInfo,
            newBrandSLD: String?,
            newBrandTLD: String?
    ) {
        LogHelper.i(logTag, "upgradeDomain2Memory: $upgradeDomainInfo")
        LogHelper.i(logTag, "upgradeDomain2Memory: newBrandSLD=${StringVerifyUtil.objectToString(newBrandSLD)} newBrandTLD=${StringVerifyUtil.objectToString(newBrandTLD)}")
        // Rebuilds the defaults with the new brand parts and overlays the upgrade data only when
        // it is valid.
        val newMultiDomain = createMultiDomainInfo(context, newBrandSLD, newBrandTLD)
        if (upgradeDomainInfo.isValid()) {
            newMultiDomain.update(upgradeDomainInfo)
        }
        LogHelper.i(logTag, "upgradeDomain2Memory: newMultiDomain=$newMultiDomain")
        val newApiDomains = initApiDomain(newMultiDomain.apiDomains, newMultiDomain.apiIPs).toMutableMap()
        // Static mode follows whether the new brand domain is in staticDomainSet.
        val appEnvIsOnline = newMultiDomain.brandDomain?.getDomain() in staticDomainSet
        val newMainDomainInfo: DomainInfo? = if (!appEnvIsOnline) {
            var avaDomainInfo = newApiDomains.values.firstOrNull {
                it.getPriority() == 9
            }
            // 没有主域名时，取第一个为默认
            if (avaDomainInfo == null) {
                avaDomainInfo = newApiDomains.values.first()
                avaDomainInfo.setPriority(9)
            }
            // 检测可用域名，与当前主域名不同时切换
            val checkedDomainInfo = chooseAvailableDomainSync(newApiDomains)
            if (avaDomainInfo != checkedDomainInfo) {
                avaDomainInfo.setPriority(6)
                checkedDomainInfo.setPriority(9)
                avaDomainInfo = checkedDomainInfo
            }
            LogHelper.i(logTag, "upgradeDomain2Memory chooseAvailableDomain avaDomainInfo: $avaDomainInfo")
            val currMainDomainInfo = availableDomain
            LogHelper.i(logTag, "upgradeDomain2Memory currMainDomainInfo: $currMainDomainInfo")
            // When the current domain is still listed, its existing object replaces the new entry
            // so its failure count carries over; if valid it stays main, otherwise it drops to 6.
            if (newApiDomains.containsKey(currMainDomainInfo?.getDomain())) {
                // 将当前可用域名 同步过去
                newApiDomains[currMainDomainInfo!!.getDomain()] = currMainDomainInfo
                if (currMainDomainInfo.isValid()) {
                    avaDomainInfo.setPriority(6)
                    avaDomainInfo = newApiDomains[currMainDomainInfo.getDomain()]!!
                    avaDomainInfo.setPriority(9)
                } else {
                    // 当前域名无效，降级
                    newApiDomains[currMainDomainInfo.getDomain()]?.setPriority(6)
                }
            }
            LogHelper.i(logTag, "upgradeDomain2Memory currApiDomains: $apiDomains")
            LogHelper.i(logTag, "upgradeDomain2Memory newMainDomainInfo: $avaDomainInfo")
            avaDomainInfo
        } else {
            val staticDomainInfo = newMultiDomain.brandDomain
            LogHelper.i(logTag, "upgradeDomain2Memory use static domain: $staticDomainInfo")
            staticDomainInfo
        }

        synchronized(lock) {
            // 按优先级降序重新排序
            this.apiDomains = LinkedHashMap(newApiDomains.toList().sortedByDescending { it.second.getPriority() }.toMap())
            LogHelper.i(logTag, "upgradeDomain2Memory newApiDomains: $apiDomains")
            currMultiDomainInfo = upgradeDomainInfo
            // Only a valid domain that differs from the current one is switched to, announced and
            // persisted.
            if (newMainDomainInfo != null && newMainDomainInfo.isValid() && newMainDomainInfo != availableDomain) {
                // 如果新的和旧的不一致，更新主域名，并通知
                availableDomain = newMainDomainInfo
                notifyDomainChanged(availableDomain?.getDomain())
                // Save the new main domain information
                domainPrefs.setMainDomain(newMainDomainInfo)
            }
            // Updated inside the lock together with the maps it governs.
            useStaticDomain = appEnvIsOnline
            // The persisted SLD and TLD follow a changed brand domain, so getBrandDomain can
            // rebuild from them after a restart.
            if (newMultiDomain.brandDomain != null && newMultiDomain.brandDomain != brandDomain) {
                // 品牌域名有变化时，更新brandSLD和brandTLD
                newMultiDomain.brandDomain?.getDomain()?.let { domain ->
                    try {
                        brandSLD = domain.substring(0, domain.indexOf("."))
                        brandTLD = domain.substring(domain.indexOf(".") + 1)
                        LogHelper.d(logTag, "upgradeDomain2Memory brandSLD:$brandSLD,brandTLD:$brandTLD")
                    } catch (e: Exception) {
                        // 域名格式不正确时忽略
                    }
                }
            } else {
                LogHelper.d(logTag, "upgradeDomain2Memory brandDomainInfo is same")
            }

            // Assigned directly rather than through initBrandDomain, so static mode comes from
            // appEnvIsOnline above.
            brandDomain = newMultiDomain.brandDomain
            setBackstopDomain(newMultiDomain.backstopDomain)
        }
    }

}
