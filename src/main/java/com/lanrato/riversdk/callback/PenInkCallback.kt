/*
 * Result callback of the PenInk fingerprint client calls.
 */
package com.lanrato.riversdk.callback

interface PenInkCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(msg: String)
}
