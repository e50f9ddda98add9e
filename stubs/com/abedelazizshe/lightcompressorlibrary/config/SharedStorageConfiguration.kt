// Stand-in for LightCompressor: not the real library; where VideoCompressor writes its output:
// <external files dir, else files dir>/<saveAt folder>/<subFolderName>/.
package com.abedelazizshe.lightcompressorlibrary.config

class SharedStorageConfiguration(
    val saveAt: SaveLocation,
    val subFolderName: String?,
)
