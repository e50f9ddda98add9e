/*
 * Supplies the global SDK's domain setup to the core IDomainManager. It maps numeric function
 * codes to domain names and back, seeds the caller's domain map from a string resource, decides
 * which request paths count as brand paths, and fetches updated host data from the server. Only
 * init fills defaultHost, so getDefaultDomain returns the built-in fallback host until init has
 * run. brandPaths is filled once in the init block and only read afterwards.
 */
package com.lanrato.riversdk.global.net.host

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.core.net.host.dr.IDomainManager
import com.lanrato.riversdk.core.net.host.dr.model.DomainConstants
import com.lanrato.riversdk.core.net.host.dr.model.DomainFunction
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import org.json.JSONObject

class GlobalDomainManager : IDomainManager {


    /**
     * Set only by init, to the first configured host, and null before that.
     */
    private var defaultHost: String? = null;

    private val logTag = "GlobalDomainManager"

    private val defaultHostKey = "g1_sdk_default_host"

    /**
     * Entries are compared either exactly or as a suffix of the request path, so longer paths that
     * end in one of them also match.
     */
    private val brandPaths = HashSet<String>()

    init {
        brandPaths.add("center/servicePrivicy/service")
        brandPaths.add("center/servicePrivicy/privicy")// 隐私协议
        brandPaths.add("login/dirLogin")// 登陆
        brandPaths.add("/center/user_info/completion_url")// 用户中心
        brandPaths.add("web_facebook/sdk_login")//facebook登录
        brandPaths.add("web_facebook/sdk_bind")//facebook绑定
        brandPaths.add("web_twitter/sdk_bind")//推特绑定
        brandPaths.add("web_twitter/sdk_login")//推特登录
    }

    /**
     * For example, a path ending in login/dirLogin returns true through the suffix loop even with
     * a prefix in front. Null or empty paths are never brand paths.
     */
    private fun isBrandPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        if (brandPaths.contains(path)) return true
        brandPaths.forEach {
            if (path.endsWith(it)) return true
        }
        return false
    }

    /**
     * Falls back to a fixed SLD when the SDK settings leave brandSLD null or empty;
     * getDefaultBrandTLD does the same with com.
     */
    override fun getDefaultBrandSLD(): String {
        val sld = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).brandSLD
        return if (sld.isNullOrEmpty()) "examplebrand" else sld
    }

    override fun getDefaultBrandTLD(): String {
        val tld = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).brandTLD
        return if (tld.isNullOrEmpty()) "com" else tld
    }

    override fun getDefaultDomain(): String? {
        return if (StringVerifyUtil.isNotEmpty(defaultHost)) {
            defaultHost
        } else {
            "host-one.example"
        }
    }

    /**
     * Function codes PASSPORT, EVENTS_API and STORE resolve to gpassport, geventsapi and gstore, in
     * that order, and getImportantDomains returns the same list.
     */
    override fun getDiagnoseDomains(): List<String> {
        return listOf(
            getDomain(DomainFunction.PASSPORT),
            getDomain(DomainFunction.EVENTS_API),
            getDomain(DomainFunction.STORE)
        )
    }

    /**
     * Unknown codes give an empty string rather than an exception, so callers must treat an empty
     * result as no domain.
     */
    override fun getDomain(function: Int): String {
        return when (function) {
            DomainFunction.PASSPORT -> "gpassport"
            DomainFunction.SUPPORT -> "gsupport"
            DomainFunction.STORE -> "gstore"
            DomainFunction.FBAPP -> "gfbapps"
            DomainFunction.EVENTS_API -> "geventsapi"
            DomainFunction.COLLECTDATA -> "gcollectdata"
            DomainFunction.COLLECT -> "gcollect"
            DomainFunction.METADATA -> "metadata"
            DomainFunction.WEB -> "gabres"
            else -> ""
        }
    }

    /**
     * Reverse lookup for the names listed here; any other value, including null, gives -1.
     */
    override fun getFunction(domain: String?): Int {
        return when (domain) {
            "gstore" -> DomainFunction.STORE
            "gpassport" -> DomainFunction.PASSPORT
            "gsupport" -> DomainFunction.SUPPORT
            "gfbapps" -> DomainFunction.FBAPP
            "geventsapi" -> DomainFunction.EVENTS_API
            "gcollectdata" -> DomainFunction.COLLECTDATA
            "gcollect" -> DomainFunction.COLLECT
            "metadata" -> DomainFunction.METADATA
            else -> -1
        }
    }

    override fun getImportantDomains(): List<String> {
        return listOf(
            getDomain(DomainFunction.PASSPORT),
            getDomain(DomainFunction.EVENTS_API),
            getDomain(DomainFunction.STORE)
        )
    }

    /**
     * Entries are written into the map supplied by the caller, so an existing entry with the same
     * host key is overwritten.
     */
    override fun init(
        context: Context,
        apiDomainInfos: MutableMap<String, DomainInfo>,
        staticHosts: MutableSet<String>
    ) {
        val defaultHosts = ResourceUtils.getString(context, defaultHostKey)
        // A missing or empty resource falls back to two built-in hosts, and the first of them also
        // becomes defaultHost.
        if (defaultHosts.isNullOrEmpty()) {
            apiDomainInfos["host-one.example"] = DomainInfo(DomainConstants.DomainPriority.MAIN, 0, "host-one.example")
            apiDomainInfos["host-two.example"] = DomainInfo(DomainConstants.DomainPriority.BACKUP, 0, "host-two.example")
            defaultHost = "host-one.example"
        } else {
            // A value containing a dot is treated as a comma-separated list. For example,
            // "a.example,b.example" stores a.example with DomainInfo(MAIN, 0, …) and makes it
            // defaultHost, and stores b.example with DomainInfo(BACKUP, 0, …). Entries are used exactly
            // as split, without trimming.
            if (defaultHosts.contains(".")) {
                // The first configured host is the one in use, the others are kept as fallbacks
                val hosts = defaultHosts.split(",")
                val count = hosts.size
                for (index in 0 until count) {
                    if (index == 0) {
                        apiDomainInfos[hosts[index]] = DomainInfo(DomainConstants.DomainPriority.MAIN, 0, hosts[index])
                        defaultHost = hosts[index]
                    } else {
                        apiDomainInfos[hosts[index]] = DomainInfo(DomainConstants.DomainPriority.BACKUP, 0, hosts[index])
                    }
                }
            } else {
                // A value without any dot is stored whole as the single host and becomes
                // defaultHost.
                apiDomainInfos[defaultHosts] = DomainInfo(DomainConstants.DomainPriority.MAIN, 0, defaultHosts)
                defaultHost = defaultHosts
            }
        }
        // A configured IP is reached over plain http, like the backstop and reserve IPs.
        apiDomainInfos.values.forEach { if (it.isIP()) it.setScheme("http://") }


    }

    /**
     * Function code WEB always counts as brand whatever the path; for other codes, the path decides.
     */
    override fun isBrand(domainFunction: Int, path: String?): Boolean {
        return domainFunction == DomainFunction.WEB || isBrandPath(path)
    }

    override fun upgrade(sld: String?, callback: NetCallback<JSONObject>) {
        val packageName = SDKInformation.getInstance().packageName
        val version = SDKInformation.getInstance().packageVersion
        val timeStamp = CommonUtils.getSystemTimeMillis()
        val channelId = SDKInformation.getInstance().deviceType
        val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
        // The digest covers these fields in this exact order, including channelId and the secret,
        // which are not themselves put in the bundle. Changing the order or any value changes the
        // sign.
        val sign = MD5Util.getMd5("$packageName$channelId$gameId$timeStamp$version$secret")
        val bundle = Bundle(8)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameId", gameId)
        bundle.putString("packageName", packageName)
        bundle.putString("packageVersion", version)
        bundle.putString("sign", sign)
        val requestEntity = RequestEntity.obtain(bundle)
        val instance = NetRequestManager.getInstance()
        val message = NetRequestMessage.obtain()
        // One retry is allowed, and the request uses method POST_ASYNC with the signed bundle as its
        // parameters.
        message.setMaxRetryTimes(1)
        message.setUrl(GlobalURLConstant.hostUpdatedUrl)
        message.setRequestParams(requestEntity)
        message.setRequestMethod(NetRequestMessage.RequestMethod.POST_ASYNC)
        message.setCallback(object : NetCallback<JSONObject> {

            override fun callbackError(errorMsg: String) {
                callback.callbackError(errorMsg)
            }

            override fun callbackSuccess(result: JSONObject?) {
                // Success needs result equal to 1. A null result compares false and goes to the
                // warning branch, where only the server's msg is logged and the caller's callback
                // is not invoked.
                val isSuccess = result?.optInt("result") == 1
                if (isSuccess) {
                    val data = result!!.optJSONObject("data")
                    LogHelper.i(logTag, "hostUpgrade callbackSuccess data:$data")
                    // Only the data object is passed on, and it is null when the response has no
                    // data object.
                    callback.callbackSuccess(data)
                } else {
                    LogHelper.w(
                        logTag, "hostUpgrade callbackFailed msg:${
                            result?.optString("msg")
                        }"
                    )
                }
            }
        })
        instance.enqueue(message)


    }

    override fun geSecretKey(): String {
        return "YOUR_SECRET_KEY"
    }

    override fun getBackstopHost(): String {
        return ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "g1_sdk_backstop_host")
    }

    /**
     * Returns the passport domain name, the same value getDomain gives for PASSPORT.
     */
    override fun getTestDomain(): String {
        return "gpassport"
    }


}
