/*
 * File <-> Uri helpers of the web file chooser: a file is shared to the camera through the app's
 * FileProvider; a picked Uri is copied into a file in the cache directory.
 */
package com.lanrato.riversdk.core.webveiew.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.lanrato.riversdk.common.utils.FileUtil
import java.io.File

fun File.fileToUri(activity: Activity): Uri =
    FileProvider.getUriForFile(activity, FileUtil.getFileProviderAuthority(activity), this)

/**
 * @return the copy, or null when the Uri cannot be read
 */
fun Uri.uriToFile(context: Context): File? {
    if (scheme == "file") {
        return path?.let { File(it) }
    }
    val resolver = context.contentResolver
    var name: String? = null
    resolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            name = cursor.getString(0)?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
        }
    }
    val target = File(context.cacheDir, name ?: "${System.currentTimeMillis()}")
    return try {
        resolver.openInputStream(this)?.use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        } ?: return null
        target
    } catch (e: Exception) {
        null
    }
}
