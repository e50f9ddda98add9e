/*
 * Builds a HardwareInfoSnapshot by asking eight injected providers for hardware facts in one pass.
 * The class is itself a no-argument function, so it can be handed around as a () ->
 * HardwareInfoSnapshot and run whenever a snapshot is wanted. Each call queries every provider
 * afresh and keeps no state between calls.
 */
package com.lanrato.riversdk

internal class DeviceSnapshotLambda(
    private val osBuildInfoProvider: OsBuildInfoProvider,
    private val memInfoProvider: MemInfoProvider,
    private val cpuInfoProvider: CpuInfoProvider,
    private val sensorsDataSource: SensorsDataSource,
    private val inputDeviceDataSource: InputDeviceDataSource,
    private val batteryInfoProvider: BatteryInfoProvider,
    private val cameraInfoProvider: CameraInfoProvider,
    private val gpuInfoProvider: GpuInfoProvider
) : () -> HardwareInfoSnapshot {

    /**
     * Each invocation makes fourteen provider calls, four of them on the CPU provider. The results
     * are passed positionally, so their order must match the HardwareInfoSnapshot constructor.
     */
    override fun invoke(): HardwareInfoSnapshot {
        return HardwareInfoSnapshot(
            osBuildInfoProvider.manufacturerName(),
            osBuildInfoProvider.modelName(),
            memInfoProvider.totalMemory(),
            memInfoProvider.internalTotalBytes(),
            cpuInfoProvider.cpuInfo(),
            cpuInfoProvider.cpuInfoV2(),
            sensorsDataSource.sensors(),
            inputDeviceDataSource.inputDevices(),
            batteryInfoProvider.batteryHealth(),
            batteryInfoProvider.batteryCapacity(),
            cameraInfoProvider.cameraInfo(),
            gpuInfoProvider.glesVersion(),
            cpuInfoProvider.abiType(),
            cpuInfoProvider.coresCount()
        )
    }
}
