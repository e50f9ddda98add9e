// Stand-in for LightCompressor: not the real library; the compression settings. The stand-in only
// reads videoNames (the output file names, in the order of the uris).
package com.abedelazizshe.lightcompressorlibrary.config

import com.abedelazizshe.lightcompressorlibrary.VideoQuality

class Configuration(
    val quality: VideoQuality,
    val isMinBitrateCheckEnabled: Boolean,
    val videoBitrateInMbps: Int?,
    val videoHeight: Double?,
    val videoWidth: Double?,
    val videoNames: List<String>,
)
