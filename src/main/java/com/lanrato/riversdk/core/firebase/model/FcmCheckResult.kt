/*
 * Pairs a check with its display name and description; only an error also carries an isGuide flag.
 */
package com.lanrato.riversdk.core.firebase.model

sealed class FcmCheckResult {
    data class Success(val check: FcmCheck, val name: String, val description: String): FcmCheckResult()
    data class Error(val check: FcmCheck, val name: String, val description: String, val isGuide: Boolean): FcmCheckResult()
}
