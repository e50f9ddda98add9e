/*
 * Walks a list of diagnosis handlers in order, giving each the shared context, scope and log
 * buffer plus a chain positioned at the next handler.
 */
package com.lanrato.riversdk.core.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * description: 游戏网络环境诊断处理链，依次调用各个handler
 */
class RealHandlerChain(override val applicationContext: Context,
                       private val handlers: List<IHandlerInterface>,
                       private val index: Int,
                       override val scope: CoroutineScope,
                       override val logInfo: StringBuilder) : IHandlerInterface.Chain {

    override suspend fun proceed() {
        // Past the last handler, proceed does nothing, which ends the chain.
        if (index >= handlers.size) return
        val next = RealHandlerChain(applicationContext, handlers, index + 1, scope, logInfo)
        handlers[index].handle(next)
    }

}
