/*
 * Singleton that decides whether an outgoing request gets parameter encryption and holds read-once
 * AES keys. Callers fill the allow and deny sets through the add methods, then call needEncrypt
 * for each request. Only POST is considered, and the checks run in a fixed order: each white list
 * can switch the decision on, and each black list that follows can switch it off. AES keys sit in
 * a concurrent map and are removed when read. keyInBlackList reports which parameter names are
 * excluded.
 */
package com.lanrato.riversdk.core.net.encrypt

import android.net.Uri
import android.text.TextUtils
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.encrypt.processer.ProcesserCenter
import java.util.concurrent.ConcurrentHashMap

internal object NetEncryptManagerV3 : ProcesserCenter.ProcessersName {
    /**
     * A ConcurrentHashMap, while the URL, path, host and key sets below are plain HashSets.
     */
    private val aesKeys: MutableMap<String, String>

    /**
     * 请求加密配置(白名单URL)
     */
    private val whiteUrls: MutableSet<String>

    /**
     * 请求加密配置(黑名单URL)
     */
    private val blackUrls: MutableSet<String>

    /**
     * 请求加密的URL path白名单，path 不含开头的 /，如 bbb_cgi/get
     */
    private val whitePaths: MutableSet<String>

    /**
     * 请求加密的URL path黑名单
     */
    private val blackPaths: MutableSet<String>

    /**
     * 请求加密的URL Host白名单，host 只取域名的第一段
     */
    private val whiteHosts: MutableSet<String>

    /**
     * 请求加密的URL Host黑名单
     */
    private val blackHosts: MutableSet<String>

    /**
     * Parameter names that keyInBlackList reports as excluded.
     */
    private val blackKeys: MutableSet<String>

    private const val POST_METHOD = "POST"
    const val IV = "1234567890123456"

    init {
        whiteUrls = HashSet()
        blackUrls = HashSet()
        whiteHosts = HashSet()
        blackHosts = HashSet()
        whitePaths = HashSet()
        blackPaths = HashSet()
        blackKeys = HashSet()

        aesKeys = ConcurrentHashMap()
    }

    /**
     * Blank keys or values are ignored, and a repeated key overwrites the earlier value.
     */
    fun addAesKey(key: String, value: String) {
        if (StringVerifyUtil.isNotEmpty(key) && StringVerifyUtil.isNotEmpty(value)) {
            aesKeys[key] = value
        }
    }

    /**
     * 将某个参数的key加入黑名单
     */
    fun addBlackKey(paramsKey: String) {
        if (StringVerifyUtil.isNotEmpty(paramsKey)) {
            blackKeys.add(paramsKey)
        }
    }

    /**
     * 将某个路径加入黑名单
     * 黑名单请求路径不会进行加密
     */
    fun addBlackPath(path: String) {
        if (StringVerifyUtil.isNotEmpty(path)) {
            blackPaths.add(path)
        }
    }

    /**
     * 将URL加入黑名单
     */
    fun addBlackURL(url: String) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            blackUrls.add(url)
        }
    }

    /**
     * 将某个路径加入白名单
     */
    fun addWhitePath(path: String) {
        if (StringVerifyUtil.isNotEmpty(path)) {
            whitePaths.add(path)
        }
    }

    /**
     * 将URL加入白名单
     */
    fun addWhiteURL(url: String) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            whiteUrls.add(url)
        }
    }

    /**
     * Read-once: a found key is removed, so a second call for the same key returns an empty
     * string. Null, empty or unknown keys also return an empty string, never null.
     */
    fun getAesKey(key: String?): String? {
        return if (StringVerifyUtil.isNotEmpty(key) && aesKeys.containsKey(key)) {
            aesKeys.remove(key)
        } else ""
    }

    // 使用： 修改RSA_SECRETKEY即可
    val rSASecret: String
        get() = SDKInformation.getInstance().sdkConfigMap.getStringData("RSA_SECRETKEY")

    fun keyInBlackList(key: String): Boolean {
        // An empty key counts as blacklisted, the same as an explicitly added name.
        return TextUtils.isEmpty(key) || blackKeys.contains(key)
    }

    fun needEncrypt(url: String, method: String?, headers: Map<String, String>?): Boolean {
        // 只有POST请求进行参数加密
        if (!POST_METHOD.equals(method, ignoreCase = true)) {
            return false
        }

        try {
            val uri = Uri.parse(url)
            val url_temp = uri.path
            // Strips one leading slash to match the path list format; for example, /bbb_cgi/get
            // becomes bbb_cgi/get.
            val path = if (url_temp != null && url_temp.startsWith("/")) url_temp.substring(1) else url_temp
            var host_temp = uri.host

            // For an IP host, the real domain comes from the Host header; a missing or empty
            // header means no encryption.
            if (NetUtil.isIP(host_temp)) {
                host_temp = headers?.get("Host") ?: return false
                if (host_temp.isEmpty())
                    return false
            }

            // Keeps only the first label to match the host list format; for example,
            // api.example.com gives api.
            val host = if (host_temp?.contains(".") == true) host_temp.split(".")[0] else host_temp

            //  Host类型判断
            var isHostIn: Boolean
            // Starting point: encryption is on only when the host is white-listed and not
            // black-listed.
            isHostIn = if (!blackHosts.contains(host) && whiteHosts.contains(host))
                true
            else
                false

            // An empty list skips its step entirely. A non-empty white path list can only turn the
            // result on.
            if (!whitePaths.isEmpty()) {
                // 需要判断 host + path
                isHostIn = if (!isHostIn) {
                    if (whitePaths.contains(path)) {
                        true
                    } else {
                        false
                    }
                } else {
                    true
                }
            }

            // Black paths can only turn the result off, and they run after white paths, so a path
            // in both lists ends false at this step.
            if (!blackPaths.isEmpty()) {
                isHostIn = if (isHostIn) {
                    if (!blackPaths.contains(path)) {
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            // A full-URL white match turns encryption back on even after a black path turned it
            // off; for example, a URL in whiteUrls whose path is in blackPaths is true again here.
            if (!whiteUrls.isEmpty()) {
                isHostIn = if (!isHostIn) {
                    if (whiteUrls.contains(url)) {
                        true
                    } else {
                        false
                    }
                } else {
                    true
                }
            }

            // This is the last step, so a URL in blackUrls is never encrypted. The comparison uses
            // the exact url string, including any query.
            if (!blackUrls.isEmpty()) {
                isHostIn = if (isHostIn) {
                    if (!blackUrls.contains(url)) {
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            return isHostIn

        } catch (e: Exception) {
            // Any parse or lookup failure is treated as no encryption.
            return false
        }

    }
}
