/*
 * The six risk fields sent with a fingerprint: root (cr), emulator (ce), dual app (cda),
 * repacking (cgs), Magisk (cm) and Frida (cf).
 */
package com.lanrato.riversdk

data class SignalReport(
    val cr: String,
    val ce: String,
    val cda: String,
    val cgs: String,
    val cm: String,
    val cf: String,
)
