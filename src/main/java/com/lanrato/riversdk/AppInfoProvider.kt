/*
 * Exposes the host app's package metadata and signing details through AppInfoSource, delegating
 * each lookup to PackageUtil. Every getter except libraryVersion goes through safeString, so a
 * failed lookup gives an empty string instead of an error. libraryVersion is a constant that never
 * touches the context.
 */
package com.lanrato.riversdk

import android.content.Context
import com.lanrato.riversdk.common.utils.PackageUtil
import com.lanrato.riversdk.runner.runTimed

/**
 * Application package and signing information provider.
 */
class AppInfoProvider(private val context: Context?) : AppInfoSource {

    override fun versionName(): String = safeString { PackageUtil.getVersionName(context) }

    override fun sha1(): String = safeString { PackageUtil.getSHA1(context) }

    override fun versionCode(): String = safeString { PackageUtil.getVersionCode(context) }

    override fun keyHash(): String = safeString { PackageUtil.getKeyHash(context) }

    override fun appInstallTime(): String = safeString { PackageUtil.getAppInstallTime(context) }

    override fun appInstallSource(): String = safeString { PackageUtil.getAppInstallSource(context) }

    override fun launcherActivity(): String = safeString { PackageUtil.getLauncherActivity(context) }

    override fun packageName(): String = safeString { PackageUtil.getPackageName(context) }

    override fun appName(): String = safeString { PackageUtil.getAppName(context) }

    override fun libraryVersion(): String = "1.1.3"

    /**
     * Whatever runTimed reports as a failure maps to "", so callers cannot tell a missing value
     * from a failed read.
     */
    private fun safeString(provider: () -> String): String = runTimed { provider() }
        .getOrElse { "" }
}
