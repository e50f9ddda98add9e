package com.lanrato.riversdk.video

import android.net.Uri

/**
 * @param uris Input video uri list.
 * @param videoWidth The video output width.
 * @param videoHeight The video output height.
 * @param bitrate The video output bitrate in bps.
 */
data class ConfigOptions(
    val uris: List<Uri> = mutableListOf(),
    val videoWidth: Int,
    var videoHeight: Int,
    var bitrate: Int,
)
