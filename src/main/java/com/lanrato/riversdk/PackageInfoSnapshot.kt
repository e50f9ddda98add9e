/*
 * Package name and full version name of the host app.
 */
package com.lanrato.riversdk

data class PackageInfoSnapshot(
    val packageName: String,
    val fullVersion: String,
)
