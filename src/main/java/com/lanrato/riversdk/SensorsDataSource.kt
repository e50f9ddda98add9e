/*
 * Names of the sensors the device has.
 */
package com.lanrato.riversdk

interface SensorsDataSource {
    fun sensors(): List<String>
}
