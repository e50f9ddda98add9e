/*
 * Output bitrate (bps) for a bitrate tier: the tier's standard value scaled by the tier.
 */
package com.lanrato.riversdk.video.model

fun getCompressBitRate(bitRateType: BitRateType): Int = when (bitRateType) {
    is BitRateType.VeryLow -> bitRateType.standard * 4 / 10
    is BitRateType.Low -> bitRateType.standard * 7 / 10
    is BitRateType.Normal -> bitRateType.standard
    is BitRateType.High -> bitRateType.standard * 13 / 10
    is BitRateType.VeryHigh -> bitRateType.standard * 16 / 10
}
