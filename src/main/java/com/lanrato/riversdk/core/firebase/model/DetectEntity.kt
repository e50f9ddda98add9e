/*
 * Result of one push check as the web page gets it: the check's key, name and description, whether
 * it passed, and whether the SDK can guide the player to fix it.
 */
package com.lanrato.riversdk.core.firebase.model

data class DetectEntity(
    val type: String,
    val name: String,
    val description: String,
    val isSuccess: Boolean,
    val isGuide: Boolean
)
