// Stand-in for LightCompressor: not the real library; the folder under the app's external files
// dir (else its files dir) where VideoCompressor writes.
package com.abedelazizshe.lightcompressorlibrary.config

enum class SaveLocation(val folderName: String) {
    movies("Movies")
}
