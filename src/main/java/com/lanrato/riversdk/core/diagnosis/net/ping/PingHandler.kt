/*
 * Runs PingManager's diagnosis in the chain's scope alongside the rest of the chain, gathers each
 * reported line into a buffer, and appends the buffer to the chain log after the diagnosis
 * completes.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

/**
 * description：网络诊断中的ping诊断
 */
class PingHandler : IHandlerInterface, PingManager.OnPingListener {

    // 创建StringBuilder实例，初始容量为256
    private val logBuffer = StringBuilder(256)

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val deferred = chain.scope.async {
            PingManager.setOnPingListener(this@PingHandler)
            PingManager.detect(chain.applicationContext)
        }
        chain.proceed()
        deferred.await()
        chain.logInfo.append(logBuffer)
        logBuffer.clear()
    }

    override fun onPingLog(log: String) {
        // Every message gets its own newline, so an empty message becomes a blank line.
        logBuffer.append(log).append("\n")
    }

}
