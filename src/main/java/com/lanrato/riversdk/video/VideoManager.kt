/*
 * Singleton entry point that probes a local video, derives the target width, height and bitrate
 * from it, and hands the job to a swappable IVideoLoaderStrategy, with LightVideoLoaderStrategy as
 * the default. The strategy field is shared state: setVideoLoaderStrategy replaces it for every
 * later init, transcodeVideo, clearCache and cancelTranscode call. A replacement strategy
 * therefore has to be set before init so that it is the one initialized.
 */
package com.lanrato.riversdk.video

import android.content.Context
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.utils.compressConfig
import com.lanrato.riversdk.video.utils.getVideoInfo

object VideoManager {
    private val TAG = VideoManager::class.simpleName
    private var strategy: IVideoLoaderStrategy = LightVideoLoaderStrategy()

    fun setVideoLoaderStrategy(strategy: IVideoLoaderStrategy){
        this.strategy = strategy
    }

    fun init(context: Context) {
        strategy.init(context)
    }

    /**
     * 压缩视频
     * @param uri 来源视频uri(本地)
     * @param resolutionLevel 分辨率等级
     * @param bitRateLevel 码率等级
     * @param bitRateInMbps 码率，单位为Mbps
     */
    fun transcodeVideo(
        context: Context,
        uri: Uri,
        resolutionLevel: Int,
        bitRateLevel: Int,
        bitRateInMbps: Int,
        listener: VideoCompressListener?
    ) {
        val videoInfo = getVideoInfo(context, uri)
        LogHelper.i(TAG, "originVideo uri:$uri,originWidth:${videoInfo.width},originHeight:${videoInfo.height},originBitrate:${videoInfo.bitrate},duration:${videoInfo.duration}")

        // A zero width, height, bitrate or duration is treated as a failed probe: the listener
        // gets onFailure and the strategy is never called.
        if (videoInfo.width == 0 || videoInfo.height == 0 || videoInfo.bitrate == 0 || videoInfo.duration == 0L) {
            listener?.onFailure("get origin video info failure")
            return
        }
        LogHelper.i(TAG, "compress config,resolutionLevel:$resolutionLevel,bitRateLevel:$bitRateLevel,bitRateInMbps:${bitRateInMbps}")
        // The return value of compressConfig is not kept; the values logged and passed on below
        // are read back from videoInfo.
        videoInfo.compressConfig(videoInfo.bitrate, resolutionLevel, bitRateLevel, bitRateInMbps)
        LogHelper.i(TAG, "destVideo destWidth:${videoInfo.width},destHeight:${videoInfo.height},destBitrate:${videoInfo.bitrate}")

        strategy.transcodeVideo(
            context = context,
            options = ConfigOptions(
                videoWidth = videoInfo.width,
                videoHeight = videoInfo.height,
                bitrate = videoInfo.bitrate,
                uris = mutableListOf(uri)
            ),
            listener = listener
        )
    }

    fun clearCache(context: Context) {
        strategy.clearVideoCache(context)
    }

    fun cancelTranscode() {
        strategy.cancelTranscode()
    }
}
