/*
 * Reads battery charging state, status, design capacity and health for BatteryInfoProvider, always
 * returning strings. Charging and health come from the sticky ACTION_BATTERY_CHANGED broadcast,
 * status is delegated to DevicesUtil, and capacity is read by reflection from the internal
 * PowerProfile class. Each getter falls back to a fixed string when runTimed yields no result.
 */
package com.lanrato.riversdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.lanrato.riversdk.common.utils.DevicesUtil
import com.lanrato.riversdk.runner.runTimed

/**
 * Battery state provider that queries [BatteryManager] for live readings.
 */
class BatteryInfoProviderImpl(
    private val applicationContext: Context
) : BatteryInfoProvider {

    override fun isCharging(): String = runTimed {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the last sticky battery broadcast without
        // subscribing, so nothing has to be unregistered.
        val batteryStatus = applicationContext.registerReceiver(null, filter)
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // Full counts as charging, so a plugged-in full battery reports "1". A missing intent
        // gives status -1 and therefore "0".
        val isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL)
        if (isCharging) "1" else "0"
    }.getOrElse { "0" }

    override fun batteryStatus(): String = runTimed {
        DevicesUtil.getBatteryStatus(applicationContext)
    }.getOrElse { "-1" }

    @SuppressLint("PrivateApi")
    override fun batteryCapacity(): String = runTimed {
        val powerProfile = Class.forName("com.android.internal.os.PowerProfile")
            .getConstructor(Context::class.java)
            .newInstance(applicationContext)
        Class.forName("com.android.internal.os.PowerProfile")
            .getMethod("getBatteryCapacity")
            .invoke(powerProfile) as Double
    }
        .getOrDefault("").toString()

    override fun batteryHealth(): String = runTimed {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus = applicationContext.registerReceiver(null, intentFilter)
        // -1 marks a missing health extra and maps to "". Codes outside healthName's list map to
        // "unknown".
        val health = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
        if (health == -1) "" else healthName(health)
    }.getOrElse { "" }

    private fun healthName(health: Int): String = when (health) {
        BatteryManager.BATTERY_HEALTH_GOOD -> "good"
        BatteryManager.BATTERY_HEALTH_COLD -> "cold"
        BatteryManager.BATTERY_HEALTH_DEAD -> "dead"
        BatteryManager.BATTERY_HEALTH_OVERHEAT -> "overheat"
        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "unspecified_failure"
        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "over_voltage"
        else -> "unknown"
    }
}
