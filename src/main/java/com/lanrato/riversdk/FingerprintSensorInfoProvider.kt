/*
 * State of the fingerprint sensor.
 */
package com.lanrato.riversdk

interface FingerprintSensorInfoProvider {
    fun getStatus(): Status

    class Status(val stringDescription: String)
}
