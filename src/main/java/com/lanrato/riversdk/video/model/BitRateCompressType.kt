/*
 * Bitrate levels of compressVideoConfig's bitRateLevel; type is the level number the web page sends.
 */
package com.lanrato.riversdk.video.model

enum class BitRateCompressType(val type: Int) {
    VERY_LOW(1),
    LOW(2),
    NORMAL(3),
    HIGH(4),
    VERY_HIGH(5)
}
