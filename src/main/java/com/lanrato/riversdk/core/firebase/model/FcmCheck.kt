/*
 * Lists the push-notification checks as singleton subtypes and maps each check's string key to its
 * object. A lookup by key returns null for an unknown key. NotificationPermissions has no key, so
 * no string resolves to it.
 */
package com.lanrato.riversdk.core.firebase.model

sealed class FcmCheck {
    object Network: FcmCheck()
    object NotificationBarOpen : FcmCheck()
    object PushServiceConnection : FcmCheck()
    object BatteryOptimization : FcmCheck()
    object GmsSupport : FcmCheck()
    object NotificationPermissions : FcmCheck()

    companion object {
        private val checkByName: Map<String, FcmCheck> = mapOf(
            "network_env" to Network,
            "notice_switch" to NotificationBarOpen,
            "gms_service" to GmsSupport,
            "battery_optimized" to BatteryOptimization,
            "push_service" to PushServiceConnection,
        )

        fun getFcmCheckFromString(string: String) = getStringToFcmCheckMap()[string]
        fun getStringToFcmCheckMap(): Map<String, FcmCheck> = this.checkByName
    }
}
