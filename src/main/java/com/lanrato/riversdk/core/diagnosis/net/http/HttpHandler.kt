/*
 * Runs HttpManager's probe in the chain's scope while later handlers proceed, collects its log
 * lines through the listener callback, and appends them to the chain's log once the probe
 * finishes.
 */
package com.lanrato.riversdk.core.diagnosis.net.http

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

/**
 * description：网络诊断中的HTTP诊断
 */
class HttpHandler : IHandlerInterface, HttpManager.OnHttpListener {

    private val logBuffer = StringBuilder()

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val deferred = chain.scope.async {
            HttpManager.setOnHttpListener(this@HttpHandler)
            HttpManager.detect(chain.applicationContext)
        }
        chain.proceed()
        deferred.await()
        chain.logInfo.append(logBuffer)
        // The buffer is emptied so a reused handler does not repeat earlier output.
        logBuffer.clear()
    }

    override fun onHttpLog(message: String?) {
        logBuffer.append(message)
    }

}
