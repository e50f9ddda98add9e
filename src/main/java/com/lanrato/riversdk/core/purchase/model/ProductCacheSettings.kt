/*
 * Product cache settings in which each cache layer counts as enabled only when the master flag is
 * set and that layer's expiry time is positive.
 */
package com.lanrato.riversdk.core.purchase.model

data class ProductCacheSettings(val isOpenCache : Boolean = false, val memoryExpiredTime :Long = 0, val fileExpiredTime : Long = 0) {
    /**
     * With the defaults (false, 0, 0), this check and isOpenMemoCache both return false.
     */
    fun isOpenFileCache() = isOpenCache && fileExpiredTime > 0

    fun isOpenMemoCache() = isOpenCache && memoryExpiredTime > 0

    companion object{
        /**
         * 缓存有效时长 半个小时
         */
        const val MEMORY_EXPIRED_TIME :Long = (30 * 60 * 1000).toLong()

        /**
         * 缓存有效时长 一个小时
         */
        const val FILE_EXPIRED_TIME :Long = (60 * 60 * 1000 ).toLong()
    }

}
