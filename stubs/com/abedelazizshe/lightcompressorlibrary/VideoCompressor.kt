// Stand-in for LightCompressor: not the real library; it does not transcode. start copies each
// video unchanged, on a worker thread, to <external files dir, else files dir>/<saveAt folder>/
// <subFolderName>/<videoNames[i]> (".mp4" added when the name lacks it), and tells the listener on
// the main thread: onStart, onProgress (by bytes copied, when the length is known, and 100 at the
// end), then onSuccess with the size and path of the copy, or onFailure with the error's message.
// cancel() stops the running copy: its partial file is deleted and the listener gets onCancelled.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import java.io.File
import java.io.FileOutputStream

object VideoCompressor {
    @Volatile
    private var cancelled = false

    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean,
        storageConfiguration: SharedStorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener,
    ) {
        cancelled = false
        val baseDir = context.getExternalFilesDir(null) ?: context.filesDir
        val outDir = File(File(baseDir, storageConfiguration.saveAt.folderName), storageConfiguration.subFolderName ?: "")
        Thread({
            for ((index, uri) in uris.withIndex()) {
                if (cancelled) {
                    onMain { listener.onCancelled(index) }
                    continue
                }
                onMain { listener.onStart(index) }
                val name = configureWith.videoNames.getOrNull(index) ?: uri.lastPathSegment ?: "video_$index"
                val outFile = File(outDir, if (name.endsWith(".mp4")) name else "$name.mp4")
                try {
                    outDir.mkdirs()
                    val total = runCatching {
                        context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
                    }.getOrNull() ?: -1L
                    var copied = 0L
                    val input = context.contentResolver.openInputStream(uri)
                        ?: throw IllegalStateException("cannot open $uri")
                    input.use { ins ->
                        FileOutputStream(outFile).use { out ->
                            val buffer = ByteArray(64 * 1024)
                            while (!cancelled) {
                                val read = ins.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                copied += read
                                if (total > 0) {
                                    val percent = copied * 100f / total
                                    onMain { listener.onProgress(index, percent) }
                                }
                            }
                        }
                    }
                    if (cancelled) {
                        outFile.delete()
                        onMain { listener.onCancelled(index) }
                        continue
                    }
                    val size = outFile.length()
                    onMain {
                        listener.onProgress(index, 100f)
                        listener.onSuccess(index, size, outFile.absolutePath)
                    }
                } catch (e: Exception) {
                    outFile.delete()
                    val message = e.message ?: e.toString()
                    onMain { listener.onFailure(index, message) }
                }
            }
        }, "VideoCompressor").start()
    }

    fun cancel() {
        cancelled = true
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
