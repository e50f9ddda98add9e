/*
 * Supplies a new package snapshot on each call, reading the package name and version name from the
 * data source every time it is invoked.
 */
package com.lanrato.riversdk

internal class PackageInfoSupplier(
    private val packageManagerDataSource: PackageManagerDataSource,
) : () -> PackageInfoSnapshot {

    override fun invoke(): PackageInfoSnapshot {
        return PackageInfoSnapshot(
            packageName = packageManagerDataSource.packageName(),
            fullVersion = packageManagerDataSource.versionName(),
        )
    }
}
