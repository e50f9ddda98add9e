/*
 * Texts and keys of the push checks: toType is the key the web page uses for a check (the key of
 * FcmCheck's map; "notice_permission" for the permission check, which has none), toName and
 * toDescription the name and explanation shown for it, toDetectEntity the result as it is sent to
 * the page.
 */
package com.lanrato.riversdk.core.firebase.model

import android.content.Context

fun FcmCheck.toType(): String =
    FcmCheck.getStringToFcmCheckMap().entries.firstOrNull { it.value == this }?.key ?: "notice_permission"

@Suppress("UNUSED_PARAMETER")
fun FcmCheck.toName(context: Context): String = when (this) {
    FcmCheck.Network -> "Network"
    FcmCheck.NotificationBarOpen -> "Notification switch"
    FcmCheck.PushServiceConnection -> "Push service"
    FcmCheck.BatteryOptimization -> "Battery optimization"
    FcmCheck.GmsSupport -> "Google Play services"
    FcmCheck.NotificationPermissions -> "Notification permission"
}

@Suppress("UNUSED_PARAMETER")
fun FcmCheck.toDescription(context: Context): String = when (this) {
    FcmCheck.Network -> "The device must be connected to the internet."
    FcmCheck.NotificationBarOpen -> "Notifications of this app must be switched on."
    FcmCheck.PushServiceConnection -> "The app must hold a push token."
    FcmCheck.BatteryOptimization -> "Battery optimization must not restrict this app."
    FcmCheck.GmsSupport -> "Google Play services must be available."
    FcmCheck.NotificationPermissions -> "The app must be allowed to post notifications."
}

fun FcmCheckResult.toDetectEntity(): DetectEntity = when (this) {
    is FcmCheckResult.Success -> DetectEntity(check.toType(), name, description, true, false)
    is FcmCheckResult.Error -> DetectEntity(check.toType(), name, description, false, isGuide)
}
