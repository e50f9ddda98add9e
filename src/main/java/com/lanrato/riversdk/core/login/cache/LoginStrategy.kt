/*
 * Defines the cache operations that each login mode implements, plus a shared user-id check on a
 * cache.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType

interface LoginStrategy {
    /**
     * 删除指定登录类型的缓存
     */
    fun deleteCacheByLoginType(context: Context, loginType: UserType)
    /**
     * 获取指定登录类型的缓存（需要校验 loginUniqueId）
     */
    fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache?
    /**
     * 获取指定用户ID的登录类型列表
     */
    fun getUserTypeRecordListByUID(context: Context, userId: String): List<UserType>
    /**
     * 判断是否有指定登录类型的登录记录
     */
    fun hasLoginRecord(context: Context, loginType: UserType): Boolean
    /**
     * 保存登录缓存
     */
    fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache)

    /**
     * A missing data object gives null and never matches. A missing UID reads as an empty string,
     * so it matches only an empty uid.
     */
    fun LoginCache.isValidUid(uid: String): Boolean =
        this.loginResult.optJSONObject("data")?.optString("UID") == uid
}
