/*
 * Carries params and optional headers, flagged as encrypted or not.
 */
package com.lanrato.riversdk.core.net.encrypt

data class EncryptedResult(val encrypted: Boolean = false, val params: Map<String, String>, val headers: Map<String, String>? = null)
