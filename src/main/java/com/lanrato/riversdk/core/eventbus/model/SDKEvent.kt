/*
 * Immutable event data with an integer code, a message and string params.
 */
package com.lanrato.riversdk.core.eventbus.model

data class SDKEvent(val code : Int,
                    val msg : String,
                    val params : Map<String, String>)
