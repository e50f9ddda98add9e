/*
 * Runs a block and hands its outcome back as a Result instead of throwing. runSafely runs the block
 * on the calling thread; runTimed runs it on a worker thread and gives up after the timeout
 * (defaultTimeout() unless told), so a hanging system call cannot stall the caller.
 */
package com.lanrato.riversdk.runner

import com.lanrato.riversdk.defaultTimeout
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

private val timedExecutor = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "river-timed-runner").apply { isDaemon = true }
}

fun <T> runSafely(block: () -> T): Result<T> = runCatching(block)

fun <T> runTimed(timeoutMs: Long = defaultTimeout(), block: () -> T): Result<T> {
    val future = timedExecutor.submit(Callable { block() })
    return try {
        Result.success(future.get(timeoutMs, TimeUnit.MILLISECONDS))
    } catch (e: ExecutionException) {
        Result.failure(e.cause ?: e)
    } catch (e: Exception) {
        // Timeout or interruption: the worker is cancelled and the caller gets a failure
        future.cancel(true)
        Result.failure(e)
    }
}
