/*
 * Names of the input devices attached.
 */
package com.lanrato.riversdk

interface InputDeviceDataSource {
    fun inputDevices(): List<String>
}
