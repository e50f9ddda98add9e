/*
 * Package name and version name of the host app.
 */
package com.lanrato.riversdk

interface PackageManagerDataSource {
    fun packageName(): String
    fun versionName(): String
}
