/*
 * Compresses a video given by a Uri by handing it to VideoManager's transcoder and turning that
 * callback API into a suspend call that returns a Result holding the output File. compressVideo
 * switches to the IO dispatcher and wraps transcodeAwait, which suspends until the transcoder
 * reports success or failure and forwards every event to the caller's optional listener.
 * compressConfig fills in a VideoInfo's target bitrate from the level arguments, then shrinks its
 * width and height through compressResolution. getVideoInfo reads the source size, bitrate,
 * duration and mime type, using zero fallbacks, and the folder helpers build or delete the output
 * directory under app storage.
 */
package com.lanrato.riversdk.video.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.FileUtil
import com.lanrato.riversdk.video.VideoCompressListener
import com.lanrato.riversdk.video.VideoManager
import com.lanrato.riversdk.video.model.BitRateCompressType
import com.lanrato.riversdk.video.model.BitRateType
import com.lanrato.riversdk.video.model.ResolutionCompressType
import com.lanrato.riversdk.video.model.VideoInfo
import com.lanrato.riversdk.video.model.getCompressBitRate

import java.io.File

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

const val TAG = "VideoCompressUtils"

/**
 * Folder name appended under the app's files directory by generateVideoParentPath;
 * deleteCompressVideo removes this whole folder, not single files.
 */
const val COMPRESS_VIDEO_DIR = "/Movies/videos"

/**
 *
 * @receiver 压缩视频地址uri
 * @param resolutionLevel 分辨率压缩水平 [ResolutionCompressType]
 * @param bitRateLevel 码率压缩水平 [BitRateCompressType]
 * @param bitRateInMbps 直接设置的码率
 */
suspend fun Uri.compressVideo(
    context: Context, resolutionLevel: Int,
    bitRateLevel: Int, bitRateInMbps: Int,
    listener: VideoCompressListener?
): Result<File> {
    // Every Throwable thrown while waiting becomes Result.failure, so callers check the Result
    // instead of catching. This includes the Exception built from a transcoder failure message.
    return withContext(Dispatchers.IO) {
        try {
            Result.success(
                transcodeAwait(
                    context, this@compressVideo, resolutionLevel, bitRateLevel,
                    bitRateInMbps, listener
                )
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}

/**
 * The coroutine resumes from onSuccess, yielding the File for a non-null path or an Exception for
 * a null one, from onFailure, yielding an Exception, or is cancelled from onCancelled; onStart and
 * onProgress only log and forward.
 */
private suspend fun transcodeAwait(
    context: Context, uri: Uri, resolutionLevel: Int,
    bitRateLevel: Int, bitRateInMbps: Int,
    listener: VideoCompressListener?
): File = suspendCancellableCoroutine<File> {
    // The inner listener always forwards to the caller's listener after its own handling, so
    // callers still see progress while this call is suspended.
    VideoManager.transcodeVideo(
        context, uri, resolutionLevel, bitRateLevel,
        bitRateInMbps, object : VideoCompressListener {
            override fun onCancelled() {
                it.cancel()
                LogHelper.i(TAG, "onCancelled")
                listener?.onCancelled()
            }

            override fun onFailure(failureMessage: String) {
                // Resumes before logging and forwarding; the failure message becomes the message
                // of the Exception that compressVideo wraps in Result.failure.
                it.resumeWithException(Exception(failureMessage))
                LogHelper.e(TAG, "onFailure,failureMessage:${failureMessage}")
                listener?.onFailure(failureMessage)
            }

            override fun onProgress(percent: Float) {
                listener?.onProgress(percent)
            }

            override fun onStart() {
                LogHelper.i(TAG, "onStart")
                listener?.onStart()
            }

            override fun onSuccess(size: Long, path: String?) {
                // When path is null the call ends with an Exception, yet the size and the null path
                // are still passed on to the caller's listener.
                if (path != null) {
                    it.resume(File(path))
                } else {
                    it.resumeWithException(Exception("onSuccess without output path"))
                }
                LogHelper.i(TAG, "onSuccess filePath=${path}")
                listener?.onSuccess(size, path)
            }

        })
}

/**
 * Delegates to VideoManager; any coroutine still waiting in transcodeAwait only learns of this
 * through whatever callback the transcoder then sends.
 */
fun cancelCompressVideo() {
    VideoManager.cancelTranscode()
}

/**
 * 设置压缩参数
 */
fun VideoInfo.compressConfig(
    originBitrate: Int, resolutionLevel: Int,
    bitRateLevel: Int, bitRateInMbps: Int,
) {
    // A non-zero bitRateInMbps overrides both levels, for example 3 becomes 3,000,000. Otherwise
    // the resolution level picks a base of 6,000,000, 4,000,000 or 3,000,000 and the bitrate level
    // picks which BitRateType wraps it.
    bitrate = if (bitRateInMbps != 0) {
        bitRateInMbps * 1000 * 1000
    } else {
        when (resolutionLevel) {
            ResolutionCompressType.HIGH.type -> {
                // Each resolution branch maps the five bitrate levels onto the matching
                // BitRateType; an unknown bitrate level falls back to Normal with the same base.
                when (bitRateLevel) {
                    BitRateCompressType.VERY_LOW.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.VeryLow(
                                6000000
                            )
                        )
                    }
                    BitRateCompressType.LOW.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Low(
                                6000000
                            )
                        )
                    }
                    BitRateCompressType.NORMAL.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Normal(
                                6000000
                            )
                        )
                    }
                    BitRateCompressType.HIGH.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.High(
                                6000000
                            )
                        )
                    }
                    BitRateCompressType.VERY_HIGH.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.VeryHigh(
                                6000000
                            )
                        )
                    }
                    else -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Normal(
                                6000000
                            )
                        )
                    }
                }
            }
            ResolutionCompressType.MEDIUM.type -> {
                when (bitRateLevel) {
                    BitRateCompressType.VERY_LOW.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.VeryLow(
                                4000000
                            )
                        )
                    }
                    BitRateCompressType.LOW.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Low(
                                4000000
                            )
                        )
                    }
                    BitRateCompressType.NORMAL.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Normal(
                                4000000
                            )
                        )
                    }
                    BitRateCompressType.HIGH.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.High(
                                4000000
                            )
                        )
                    }
                    BitRateCompressType.VERY_HIGH.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.VeryHigh(
                                4000000
                            )
                        )
                    }
                    else -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Normal(
                                4000000
                            )
                        )
                    }
                }
            }
            ResolutionCompressType.LOW.type -> {
                when (bitRateLevel) {
                    BitRateCompressType.VERY_LOW.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.VeryLow(
                                3000000
                            )
                        )
                    }
                    BitRateCompressType.LOW.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Low(
                                3000000
                            )
                        )
                    }
                    BitRateCompressType.NORMAL.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Normal(
                                3000000
                            )
                        )
                    }
                    BitRateCompressType.HIGH.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.High(
                                3000000
                            )
                        )
                    }
                    BitRateCompressType.VERY_HIGH.type -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.VeryHigh(
                                3000000
                            )
                        )
                    }
                    else -> {
                        getCompressBitRate(
                            bitRateType = BitRateType.Normal(
                                3000000
                            )
                        )
                    }
                }
            }
            else -> {
                // An unknown resolution level uses Normal with the 4,000,000 base, whatever the
                // bitrate level.
                getCompressBitRate(
                    bitRateType = BitRateType.Normal(
                        4000000
                    )
                )
            }
        }
    }

    // The floor is applied first and the cap at the source bitrate last, so the source wins when
    // lower. Example: origin 1,500,000, computed 1,000,000, raised to 2,000,000, then capped to
    // 1,500,000. An origin of 0, as from the getVideoInfo fallback, yields 0.
    bitrate = bitrate.coerceAtLeast(2000000)
    bitrate = originBitrate.coerceAtMost(bitrate)
    LogHelper.i(TAG, "dest compress bitrate=${bitrate}")
    // Size changes only when either side reaches the chosen level's value; an unknown resolution
    // level leaves width and height unchanged even though a bitrate was still set above.
    if (resolutionLevel == ResolutionCompressType.HIGH.type) {
        if (width >= ResolutionCompressType.HIGH.value ||
            height >= ResolutionCompressType.HIGH.value
        ) {
            compressResolution(this, ResolutionCompressType.HIGH.value)
        }
    } else if (resolutionLevel == ResolutionCompressType.MEDIUM.type) {
        if (width >= ResolutionCompressType.MEDIUM.value ||
            height >= ResolutionCompressType.MEDIUM.value
        ) {
            compressResolution(this, ResolutionCompressType.MEDIUM.value)
        }
    } else if (resolutionLevel == ResolutionCompressType.LOW.type) {
        if (width >= ResolutionCompressType.LOW.value ||
            height >= ResolutionCompressType.LOW.value
        ) {
            compressResolution(this, ResolutionCompressType.LOW.value)
        }
    }
}

/**
 * Scales so the longer side equals largerSide and keeps the aspect ratio with integer division,
 * which truncates toward zero.
 */
fun compressResolution(videoInfo: VideoInfo, largerSide: Int) {
    // The short side is computed from the old long side before that side is overwritten; swapping
    // the two assignments would divide by largerSide instead. Example: 1920x1080 with 1280 gives
    // height 1080*1280/1920 = 720, so 1280x720; 1080x1920 gives 720x1280.
    if (videoInfo.width >= videoInfo.height) {
        //横屏
        videoInfo.height = videoInfo.height * largerSide / videoInfo.width
        videoInfo.width = largerSide
    } else {
        //竖屏或者长宽相等
        videoInfo.width = videoInfo.width * largerSide / videoInfo.height
        videoInfo.height = largerSide
    }
}

/**
 * Getting the path creates the folder if it is absent, right before it is deleted; errors are
 * printed and logged but never thrown to the caller.
 */
fun Context.deleteCompressVideo() {
    try {
        val parentPath = generateVideoParentPath(COMPRESS_VIDEO_DIR)
        FileUtil.deleteFile(parentPath)
    } catch (e: Exception) {
        e.printStackTrace()
        LogHelper.e(TAG, "deleteCompressVideo failed:${e.message}")
    }
}

fun Context.generateVideoParentPath(
    folderName: String,
): String {
    // getExternalFilesDir returns null when shared storage is unavailable, so the internal
    // filesDir is used instead.
    val downloadDir = getExternalFilesDir(null) ?: filesDir
    val parentPath = downloadDir?.absolutePath + File.separator + folderName

    val videoDir = File(parentPath)
    if (!videoDir.exists()) {
        videoDir.mkdirs()
    }

    return parentPath
}

/**
 * Opens a retriever on the Uri and reads each field through the prepare helpers; width, height and
 * bitrate are parsed as Double and truncated to Int.
 */
fun getVideoInfo(context: Context, videoPath: Uri): VideoInfo {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    // Any exception, from setDataSource or from parsing metadata text, is printed and falls
    // through to the zero result below; the finally block releases the retriever on both the
    // normal return and the fallback path.
    try {
        mediaMetadataRetriever.setDataSource(context, videoPath)
        val width = prepareVideoWidth(mediaMetadataRetriever).toInt()
        val height = prepareVideoHeight(mediaMetadataRetriever).toInt()
        val bitrate = prepareVideoBitRate(mediaMetadataRetriever).toInt()
        val duration = prepareVideoDuration(mediaMetadataRetriever)
        val mimeType = prepareVideoMimeType(mediaMetadataRetriever)
        return VideoInfo(
            width = width, height = height, bitrate = bitrate, duration = duration, mimeType = mimeType
        )
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        mediaMetadataRetriever.release()
    }

    // Fallback for unreadable sources; duration and mimeType are not passed, so they take
    // VideoInfo's defaults.
    return VideoInfo(
        width = 0, height = 0, bitrate = 0
    )
}

/**
 * Null or empty metadata gives 0.0; text that is not a number throws NumberFormatException, which
 * getVideoInfo catches. The value is in bits per second.
 */
fun prepareVideoBitRate(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val bitrateString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    return if (bitrateString.isNullOrEmpty()) {
        0.0
    } else {
        bitrateString.toDouble()
    }
}

/**
 * Duration is in milliseconds; toLong throws on decimal text, unlike the Double parsing used for
 * the other numeric fields.
 */
fun prepareVideoDuration(mediaMetadataRetriever: MediaMetadataRetriever): Long {
    val durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    return if (durationString.isNullOrEmpty()) {
        0
    } else {
        durationString.toLong()
    }
}

/**
 * Same null or empty to 0.0 rule as the bitrate helper.
 */
fun prepareVideoHeight(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val heightString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
    return if (heightString.isNullOrEmpty()) {
        0.0
    } else {
        heightString.toDouble()
    }
}

/**
 * Returns an empty string rather than null when the retriever has no mime type.
 */
fun prepareVideoMimeType(mediaMetadataRetriever: MediaMetadataRetriever): String {
    val mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
    return if (mimeType.isNullOrEmpty()) {
        ""
    } else {
        mimeType
    }
}

/**
 * Same null or empty to 0.0 rule as the height helper.
 */
fun prepareVideoWidth(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val widthString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
    return if (widthString.isNullOrEmpty()) {
        0.0
    } else {
        widthString.toDouble()
    }
}
