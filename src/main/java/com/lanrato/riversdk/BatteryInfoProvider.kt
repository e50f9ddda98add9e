/*
 * Battery facts, each as text.
 */
package com.lanrato.riversdk

interface BatteryInfoProvider {
    fun isCharging(): String
    fun batteryStatus(): String
    fun batteryCapacity(): String
    fun batteryHealth(): String
}
