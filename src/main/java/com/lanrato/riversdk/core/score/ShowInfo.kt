/*
 * Texts of a score / review prompt: title, content and the two button labels.
 */
package com.lanrato.riversdk.core.score

data class ShowInfo(
    val title: String?,
    val content: String?,
    val confirmText: String?,
    val cancelText: String?
)
