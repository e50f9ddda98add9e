/*
 * Closed set of five bitrate tiers, each carrying its own standard value.
 */
package com.lanrato.riversdk.video.model

sealed class BitRateType {
    class VeryHigh(val standard: Int): BitRateType()
    class High(val standard: Int): BitRateType()
    class Normal(val standard: Int): BitRateType()
    class Low(val standard: Int): BitRateType()
    class VeryLow(val standard: Int): BitRateType()
}
