/*
 * OpenGL ES version of the device.
 */
package com.lanrato.riversdk

interface GpuInfoProvider {
    fun glesVersion(): String
}
