/*
 * Progress and result of one video compression.
 */
package com.lanrato.riversdk.video

interface VideoCompressListener {
    fun onStart()

    fun onProgress(percent: Float)

    fun onSuccess(size: Long, path: String?)

    fun onFailure(failureMessage: String)

    fun onCancelled()
}
