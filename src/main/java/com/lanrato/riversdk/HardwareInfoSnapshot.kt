/*
 * Hardware read-out built by DeviceSnapshotLambda; the fields are in the order it passes them.
 */
package com.lanrato.riversdk

data class HardwareInfoSnapshot(
    val manufacturerName: String,
    val modelName: String,
    val totalRam: Long,
    val totalInternalStorageSpace: Long,
    val cpuInfo: String,
    val cpuInfoV2: String,
    val sensors: List<String>,
    val inputDevices: List<String>,
    val batteryHealth: String,
    val batteryTotalCapacity: String,
    val cameraInfo: String,
    val glesVersion: String,
    val abiType: String,
    val coresCount: Int,
)
