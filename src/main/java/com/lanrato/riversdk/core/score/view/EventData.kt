/*
 * Immutable event name, value and action identifiers, each defaulting to null.
 */
package com.lanrato.riversdk.core.score.view

data class EventData(
    val eventName: String? = null,
    val eventValue: String? = null,
    val tcaActionId: String? = null,
    val actionCreateId: String? = null
)
