/*
 * Description of the device cameras.
 */
package com.lanrato.riversdk

interface CameraInfoProvider {
    fun cameraInfo(): String
}
