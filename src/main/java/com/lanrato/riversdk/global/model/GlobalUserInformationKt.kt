/*
 * Treats exactly "1" as true; any other text, "true" included, is false.
 */
package com.lanrato.riversdk.global.model

fun String.toBool() = this == "1"
