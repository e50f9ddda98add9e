/*
 * A video transcoder VideoManager can use: compress the videos named in the options, cancel, and
 * clear the compressed files.
 */
package com.lanrato.riversdk.video

import android.content.Context

interface IVideoLoaderStrategy {
    fun init(context: Context)

    fun clearVideoCache(context: Context)

    fun transcodeVideo(context: Context, options: ConfigOptions, listener: VideoCompressListener?)

    fun cancelTranscode()
}
