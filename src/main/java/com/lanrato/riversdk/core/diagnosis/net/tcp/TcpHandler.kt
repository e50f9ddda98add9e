/*
 * Runs TCP detection as one step of a diagnosis chain, concurrently with later steps, and collects
 * the lines TcpManager reports through this listener.
 */
package com.lanrato.riversdk.core.diagnosis.net.tcp

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

class TcpHandler : IHandlerInterface, TcpManager.OnTcpListener {
    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val deferred = chain.scope.async {
            TcpManager.setOnTcpListener(this@TcpHandler)
            TcpManager.detect(chain.applicationContext)
        }
        chain.proceed()
        // Waits for detection to finish so the buffer is complete before it is appended and
        // cleared for the next run.
        deferred.await()
        chain.logInfo.append(logBuffer)
        logBuffer.clear()
    }

    private val logBuffer = StringBuilder(256)

    override fun onTcpLog(log: String) {
        logBuffer.append(log)
    }
}
