/*
 * Look of a score prompt: the image shown at its top (bgUrl, may be empty).
 */
package com.lanrato.riversdk.core.score

data class UiConfig(
    val bgUrl: String?
)
