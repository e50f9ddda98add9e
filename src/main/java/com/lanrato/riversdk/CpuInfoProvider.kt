/*
 * CPU description, ABI and core count.
 */
package com.lanrato.riversdk

interface CpuInfoProvider {
    fun cpuInfo(): String
    fun cpuInfoV2(): String
    fun abiType(): String
    fun coresCount(): Int
}
