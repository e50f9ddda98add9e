/*
 * One named risk signal: a key and the value read for it. The value is read when value() is called.
 */
package com.lanrato.riversdk.riskdetect

class RiskSignal<T>(
    private val key: String,
    private val valueProvider: () -> T
) {
    fun key(): String = key

    fun value(): T = valueProvider()
}
