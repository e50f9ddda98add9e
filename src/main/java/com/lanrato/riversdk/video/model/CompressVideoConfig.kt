/*
 * Compression settings; the body fields are mutable and, unlike constructor values, are left out
 * of equals, hashCode and copy.
 */
package com.lanrato.riversdk.video.model

data class CompressVideoConfig(
    val presetLevel: Int,
    val bitRateLevel: Int,
    val bitRateInMbps: Int, //单位为Mbps
) {
    var maxDuration = 2L //视频最大时长
    var maxSize = 400L //视频最大size
    var compressLoadingColor: String? = null// compress时的加载动画颜色
}
