// Stand-in for LightCompressor: not the real library; the quality asked for (the stand-in copies
// the video unchanged whatever the quality).
package com.abedelazizshe.lightcompressorlibrary

enum class VideoQuality {
    LOW
}
