/*
 * Entry point the sandbox checks use to run a check body: runSafely catches what the body throws,
 * runWithTimeout also stops waiting after the default timeout. Both give a Result.
 */
package com.lanrato.riversdk

import com.lanrato.riversdk.runner.runSafely as safely
import com.lanrato.riversdk.runner.runTimed

object TimedRunner {

    fun <T> runSafely(block: () -> T): Result<T> = safely(block)

    fun <T> runWithTimeout(block: () -> T): Result<T> = runTimed(block = block)
}
