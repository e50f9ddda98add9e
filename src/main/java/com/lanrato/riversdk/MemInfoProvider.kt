/*
 * Memory and storage sizes in bytes, and the id of the root filesystem.
 */
package com.lanrato.riversdk

interface MemInfoProvider {
    fun totalMemory(): Long
    fun externalTotalBytes(): Long
    fun fileSystemId(): String
    fun internalTotalBytes(): Long
    fun externalAvailableBytes(): Long
}
