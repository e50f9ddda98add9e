/*
 * Loads, saves and deletes the single file-backed login cache through FileCacheUtils. Reads run on
 * SDKExecutorService and wait at most 3000 ms for the result. getCache then keeps the cache only
 * if isCacheUsable accepts it, and turns timeouts and errors into null. Saves and deletes run
 * asynchronously and return at once.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.login.model.UserType
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class NormalModeStrategy : LoginStrategy {

    companion object {
        private const val LOG_TAG = "NormalModeStrategy"
    }

    override fun getCache(
        context: Context,
        loginType: UserType,
        uniqueId: String
    ): LoginCache? {
        // Without an application context no read is attempted and null is returned.
        val appContext = context.applicationContext ?: return null
        val maxLatencyMs = 3000L
        var cache: LoginCache? = null
        try {
            val future = SDKExecutorService.getInstance().executeAsync(
                { FileCacheUtils.getLoginCacheSync(appContext, loginType) },
                null
            )
            // Blocks the caller for up to 3000 ms. A null result leaves cache null, and so does a
            // ClassCastException or ExecutionException, which the catches below handle.
            val loginCache = future.get(maxLatencyMs, TimeUnit.MILLISECONDS) as LoginCache?
            if (loginCache != null && isCacheUsable(loginCache, appContext, loginType, uniqueId)) {
                cache = loginCache
            }
        } catch (e: TimeoutException) {
            // Timeout is non-blocking degradation: continue login flow without cache.
            LogHelper.exception(LOG_TAG, e)
        } catch (e: CancellationException) {
            LogHelper.exception(LOG_TAG, e)
        } catch (e: Exception) {
            LogHelper.exception(LOG_TAG, e)
        }
        return cache
    }

    override fun getUserTypeRecordListByUID(
        context: Context,
        userId: String
    ): List<UserType> {
        // Always empty: this strategy keeps no per-user list of login types.
        return emptyList()
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        FileCacheUtils.saveCacheInFileAsync(context.applicationContext, currLoginCache)
    }

    override fun hasLoginRecord(context: Context, loginType: UserType): Boolean {
        val appContext = context.applicationContext ?: return false
        val maxLatencyMs = 3000L
        return try {
            val future = SDKExecutorService.getInstance().executeAsync(
                { FileCacheUtils.getLoginCacheSync(appContext, loginType) },
                null
            )
            // A timeout or failed read is logged and returns false.
            val loginCache = future.get(maxLatencyMs, TimeUnit.MILLISECONDS) as LoginCache?
            loginCache != null && loginCache.loginType == loginType
        } catch (e: Exception) {
            LogHelper.exception(LOG_TAG, e)
            false
        }
    }

    override fun deleteCacheByLoginType(context: Context, loginType: UserType) {
        FileCacheUtils.deleteCacheAsync(context.applicationContext, loginType)
    }

    private fun isCacheUsable(
        loginCache: LoginCache,
        appContext: Context,
        loginType: UserType,
        uniqueId: String
    ): Boolean {
        // An expired cache is rejected and also deleted in the background, so later reads stop
        // finding it.
        if (loginCache.isExpire) {
            LogHelper.d(LOG_TAG, "The cache is expired!! Timestamp=${loginCache.cacheTimestamp}")
            LogHelper.d(LOG_TAG, "Current timestamp=${System.currentTimeMillis().div(1000)}")
            FileCacheUtils.deleteCacheAsync(appContext, loginType)
            return false
        }
        // An empty uniqueId skips this check. Otherwise a mismatch, such as "a1" against a cached
        // "b2", rejects the cache without deleting it.
        if (StringVerifyUtil.isNotEmpty(uniqueId) && uniqueId != loginCache.loginUniqueId) {
            LogHelper.d(LOG_TAG, "The cache login id does not match!! UniqueId=${loginCache.loginUniqueId}")
            LogHelper.d(LOG_TAG, "Current UniqueId=${uniqueId}")
            return false
        }
        return true
    }
}
