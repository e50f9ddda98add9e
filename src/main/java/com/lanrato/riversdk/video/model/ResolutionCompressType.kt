/*
 * Resolution levels of compressVideoConfig's presetLevel: type is the level number the web page
 * sends, value the longest side (pixels) a video is scaled down to at that level.
 */
package com.lanrato.riversdk.video.model

enum class ResolutionCompressType(val type: Int, val value: Int) {
    LOW(0, 960),
    MEDIUM(1, 1280),
    HIGH(2, 1920)
}
