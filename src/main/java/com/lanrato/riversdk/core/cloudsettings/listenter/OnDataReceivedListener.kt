/*
 * Callback interface that delivers one received value of type T.
 */
package com.lanrato.riversdk.core.cloudsettings.listenter

interface OnDataReceivedListener<T> {
    fun onDataReceived(data: T)
}
