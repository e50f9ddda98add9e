/*
 * Formats byte arrays as lowercase hexadecimal text and supplies a fixed default timeout value of
 * 3000.
 */
package com.lanrato.riversdk

import java.io.IOException

private const val keyA = -1301668207276963122L
private const val keyB = -6645017420763422227L

@Throws(IOException::class)
fun bytesToHex(bs: ByteArray): String = bs.toHexString()

fun defaultTimeout(): Long = 3_000

/**
 * Each byte becomes exactly two lowercase digits, e.g. 10 gives "0a" and -1 gives "ff", so output
 * is twice the input length.
 */
@Throws(IOException::class)
private fun ByteArray.toHexString(): String = joinToString(separator = "") { byte -> "%02x".format(byte) }
