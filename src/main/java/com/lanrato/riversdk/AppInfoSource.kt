/*
 * Host app package and signing facts, each as text.
 */
package com.lanrato.riversdk

interface AppInfoSource {
    fun versionName(): String
    fun sha1(): String
    fun versionCode(): String
    fun keyHash(): String
    fun appInstallTime(): String
    fun appInstallSource(): String
    fun launcherActivity(): String
    fun packageName(): String
    fun appName(): String
    fun libraryVersion(): String
}
