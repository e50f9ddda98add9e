/*
 * OS build values of the device.
 */
package com.lanrato.riversdk

interface OsBuildInfoProvider {
    fun manufacturerName(): String
    fun modelName(): String
    fun brand(): String
    fun model(): String
    fun board(): String
    fun release(): String
}
