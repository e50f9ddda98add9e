/*
 * Holds one process-wide video compression config, which starts at medium resolution and normal
 * bit rate.
 */
package com.lanrato.riversdk.core.webveiew.manager

import com.lanrato.riversdk.video.model.BitRateCompressType
import com.lanrato.riversdk.video.model.CompressVideoConfig
import com.lanrato.riversdk.video.model.ResolutionCompressType

/**
 * 视频压缩配置管理
 */
object VideoCompressConfigManager {
    /**
     * 视频压缩全局配置
     */
    var videoConfig = CompressVideoConfig(
        ResolutionCompressType.MEDIUM.type, BitRateCompressType.NORMAL.type, 0
    )
        /**
         * The private setter means setConfig is the only way to replace it.
         */
        private set

    fun setConfig(videoConfigInfo: CompressVideoConfig) {
        videoConfig = videoConfigInfo
    }
}
