/*
 * Holds one process-wide login strategy and application context, both chosen once by initialize,
 * and forwards every cache call to that strategy. Until initialize has set both, each call does
 * nothing or returns null, an empty list or false.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.constants.CallLoginType

object LoginCacheManager {
    // 当前的登录策略
    private var strategy: LoginStrategy? = null

    private var appContext: Context? = null

    /**
     * 删除指定登录类型的缓存
     */
    fun delCacheByLoginType(context: Context?, loginType: UserType?) {
        // The context argument is not used; deletion goes through the stored application context.
        loginType ?: return
        appContext?.let { appContext ->
            strategy?.deleteCacheByLoginType(appContext, loginType)
        }
    }

    /**
     * 获取指定登录类型的缓存（需要校验 loginUniqueId）
     */
    fun getCache(loginType: UserType?, uniqueId: String?): LoginCache? {
        if (loginType == null || uniqueId == null) return null
        return appContext?.let { appContext ->
            strategy?.getCache(appContext, loginType, uniqueId)
        }
    }

    /**
     * 获取指定用户ID的登录类型列表
     */
    fun getUserTypeRecordListByUID(userId: String): List<UserType> =
         appContext?.let { appContext ->
             strategy?.getUserTypeRecordListByUID(appContext, userId)
        } ?: emptyList()

    /**
     * 判断是否有指定登录类型的登录记录
     */
    fun hasLoginRecord(loginType: UserType?): Boolean =
        if (loginType == null) false else appContext?.let { appContext ->
            strategy?.hasLoginRecord(appContext, loginType)
        } ?: false

    fun initialize(context: Context?) {
        // The first non-null context wins, and an existing strategy is never replaced, so repeated
        // calls cannot switch mode.
        appContext = appContext ?: context?.applicationContext
        strategy = strategy ?: appContext?.let { appContext ->
            if (isOpenLeisureMode()) {
                LeisureModeStrategy(appContext)
            } else {
                NormalModeStrategy()
            }
        }
    }

    /**
     * 判断是否是开启混合模式（休闲模式）的登录缓存逻辑（SDK接入方未配置参数时，默认走普通模式）
     */
    fun isOpenLeisureMode() = SDKInformation.getInstance().metaDataBundle.getBoolData("RiverSDK.OpenLeisureMode", false)

    /**
     * 处理离线登录的事件埋点
     */
    fun reportEvent(uniqueId: String?, loginType: UserType?, error: String?, cache: LoginCache?) {
        loginType ?: return
        cache ?: return

        val params = HashMap<String, Any>()
        params["uid"] = uniqueId ?: ""
        params["cacheTime"] = cache.cacheTimestamp
        // A null error is sent as the text "null", and a null uniqueId is sent as an empty string.
        params["reason"] = error.toString()
        params["offlineLogin"] = "1"
        params["loginType"] = CallLoginType.get(loginType)
        RiverDataMonitor.getInstance().trackUseLoginCache("custom_login_cache", params)
    }

    /**
     * 保存登录缓存
     */
    fun saveCache(loginType: UserType?, currLoginCache: LoginCache?) {
        loginType ?: return
        currLoginCache ?: return
        appContext?.let { appContext ->
            strategy?.saveCache(appContext, loginType, currLoginCache)
        }
    }

    /**
     * Drops anonymous entries and joins the remaining enum names with commas, so A,
     * ANYNOMOUS_TYPE, B gives "A,B" and an empty list gives an empty string.
     */
    fun List<UserType>.toThirdPlatformLoginTypeString()
            = this.filter { it != UserType.ANYNOMOUS_TYPE }
        .joinToString(",") { it.name }
}
