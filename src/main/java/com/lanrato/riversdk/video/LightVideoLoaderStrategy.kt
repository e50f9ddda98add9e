/*
 * Implements the video loader strategy on top of the LightCompressor library's VideoCompressor.
 * transcodeVideo turns a ConfigOptions into the library's storage and quality configuration,
 * starts compression, and relays each library callback to an optional VideoCompressListener.
 * clearVideoCache removes compressed output through the deleteCompressVideo extension, and
 * cancelTranscode stops the running job. init does nothing, so no call order is needed before
 * transcoding.
 */
package com.lanrato.riversdk.video

import android.content.Context
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SaveLocation
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.utils.deleteCompressVideo

class LightVideoLoaderStrategy: IVideoLoaderStrategy {
    private val logTag = "LightVideoLoaderStrategy"
    override fun init(context: Context) {
    }

    override fun clearVideoCache(context: Context) {
        context.deleteCompressVideo()
    }

    override fun transcodeVideo(
        context: Context,
        options: ConfigOptions,
        listener: VideoCompressListener?
    ) {
        // Output goes to a videos subfolder under shared Movies storage. The LOW preset is used
        // with the minimum-bitrate check off, and the width, height and bitrate from options are
        // passed explicitly; a bitrate under 1 Mbps is left for the library to choose.
        VideoCompressor.start(
            context = context.applicationContext,
            uris = options.uris,
            isStreamable = false,
            storageConfiguration = SharedStorageConfiguration(
                saveAt = SaveLocation.movies,
                subFolderName = "videos",
            ),
            configureWith = Configuration(
                quality = VideoQuality.LOW,
                isMinBitrateCheckEnabled = false,
                videoNames = options.uris.map {
                    // Each output takes the last path segment of its input uri as its name, so the
                    // names stay in the same order as the uris.
                    it.pathSegments.last()
                },
                videoBitrateInMbps = (options.bitrate / 1000000).takeIf { it > 0 },
                videoHeight = options.videoHeight.toDouble(),
                videoWidth = options.videoWidth.toDouble(),
            ),
            listener = object : CompressionListener {
                // Each callback drops the library's index, because the outer listener takes none;
                // with a null listener, only the logging runs.
                override fun onCancelled(index: Int) {
                    listener?.onCancelled()
                    LogHelper.d(logTag, "compression has been cancelled")
                }

                override fun onFailure(index: Int, failureMessage: String) {
                    listener?.onFailure(failureMessage)
                    LogHelper.e(logTag, "failureMessage:$failureMessage")
                }

                override fun onProgress(index: Int, percent: Float) {
                    listener?.onProgress(percent)
                }

                override fun onStart(index: Int) {
                    listener?.onStart()
                    LogHelper.d(logTag, "compression onStart,index:$index")
                }

                override fun onSuccess(index: Int, size: Long, path: String?) {
                    listener?.onSuccess(size, path)
                    LogHelper.d(logTag, "compression onSuccess,index:$index,size:$size,path:$path")
                }
            },
        )
        // Converting bps to Mbps uses integer division and truncates, the same as in the
        // configuration above: 2,500,000 bps is logged and applied as 2.
        LogHelper.d(logTag, "videoBitrateInMbps:${options.bitrate / 1000000}")
    }

    override fun cancelTranscode() {
        // Any Throwable from cancelling is caught and logged, so this call never throws to its
        // caller.
        try{
            VideoCompressor.cancel()
        }catch (throwable: Throwable){
            LogHelper.e(logTag, "cancelTranscode error:${throwable.message}")
        }
    }
}
