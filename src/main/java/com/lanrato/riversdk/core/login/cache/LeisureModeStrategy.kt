/*
 * Keeps one login cache per login type in an in-memory map that FileCacheUtils backs with files.
 * Building the strategy starts a background load of every type's file into the map. Reads try the
 * map first and then fall back to a bounded disk read. Saves and deletes update the map and the
 * files together. A cache is only returned when it also passes the unique-id match.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.login.model.UserType
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 混合模式（休闲模式）的登录缓存逻辑
 * */
class LeisureModeStrategy(context: Context) : LoginStrategy {
    // 保存各登录类型的缓存信息
    private val cacheByType: ConcurrentMap<UserType, LoginCache> by lazy {
        ConcurrentHashMap<UserType, LoginCache>()
    }

    /**
     * The load runs on the executor, so the map may still be empty right after construction. Until
     * it finishes, map-only methods such as hasLoginRecord can report false even though a file
     * exists.
     */
    init {
        SDKExecutorService.getInstance().submit {
            loadCachesFromFile(context)
        }
    }

    private fun getCacheMap() = cacheByType

    override fun deleteCacheByLoginType(context: Context, loginType: UserType) {
        getCacheMap().remove(loginType)
        FileCacheUtils.deleteCacheByLoginType(context.applicationContext, loginType)
    }

    override fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        val appContext = context.applicationContext ?: return null
        val cache = getCacheMap()[loginType] ?: fetchLoginCache(appContext, loginType)
        // The disk fallback result is not put into the map, so later calls read the file again
        // until the background load or saveCache fills it.
        return cache?.takeIf { matchesUniqueId(it, appContext, loginType, uniqueId) }
    }

    override fun getUserTypeRecordListByUID(context: Context, userId: String): List<UserType> {
        val userTypes =  mutableListOf<UserType>()
        getCacheMap().keys.forEach {
            val loginCache = getCacheMap()[it]
            // A type is listed when its cache's login result carries this user id under data.UID.
            if (loginCache != null && loginCache.isValidUid(userId)) {
                userTypes.add(it)
            }
        }
        return userTypes.toList()
    }

    override fun hasLoginRecord(context: Context, loginType: UserType): Boolean {
        return getCacheMap().containsKey(loginType)
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        getCacheMap()[loginType] = currLoginCache
        FileCacheUtils.saveCacheInFileAsync(context.applicationContext, currLoginCache)
    }

    private fun loadCachesFromFile(context: Context) {
        UserType.values().forEach { loginType ->
            FileCacheUtils.getLoginCacheSync(context, loginType)?.let {
                getCacheMap().putIfAbsent(loginType, it)
            }
        }
    }

    // 内存中没有缓存时，从磁盘读取，最多等待3秒
    private fun fetchLoginCache(appContext: Context, loginType: UserType): LoginCache? {
        // Waits at most 3000 ms for the disk read. A null future, a timeout, a cancellation or any
        // other failure is logged where thrown and yields null.
        return try {
            SDKExecutorService.getInstance()
                .executeAsync({ FileCacheUtils.getLoginCacheSync(appContext, loginType) }, null)
                ?.let { it.get(3000, TimeUnit.MILLISECONDS) }
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
            null
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
            null
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
            null
        }
    }

    /**
     * An empty uniqueId accepts any cache; otherwise it must equal the cache's loginUniqueId, so
     * "a" against "b" logs both ids and rejects.
     */
    private fun matchesUniqueId(loginCache: LoginCache, appContext: Context, loginType: UserType, uniqueId: String) =
        if (!StringVerifyUtil.isNotEmpty(uniqueId) || uniqueId == loginCache.loginUniqueId) {
            true
        } else {
            LogHelper.d(TAG, "The cache login id does not match!! UniqueId=${loginCache.loginUniqueId}")
            LogHelper.d(TAG, "Current UniqueId=$uniqueId")
            false
        }

    companion object {
        private const val TAG = "LeisureModeStrategy"
    }
}
