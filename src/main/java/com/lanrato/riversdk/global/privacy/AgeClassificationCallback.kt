/*
 * Result of the age classification dialog: the player is old enough, or is not.
 */
package com.lanrato.riversdk.global.privacy

interface AgeClassificationCallback {
    fun satifyRequiredAge()

    fun underRequiredAge()
}
