/*
 * Names of the media codecs on the device.
 */
package com.lanrato.riversdk

interface CodecInfoProvider {
    fun codecs(): List<String>
}
