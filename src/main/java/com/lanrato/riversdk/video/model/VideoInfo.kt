package com.lanrato.riversdk.video.model

/**
 * bitrate : 视频的比特率
 * height : 视频的高度（像素）
 * width : 视频的宽度（像素）
 * duration: 视频的时长
 * mimeType:视频的MIME类型
 */
data class VideoInfo(
    var width: Int,
    var height: Int,
    var bitrate: Int,
    val duration: Long = 0,
    val mimeType: String = ""
)
